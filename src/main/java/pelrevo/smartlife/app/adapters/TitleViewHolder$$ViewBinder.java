/*
 * Binds TitleViewHolder's only field, titleTextView, to the view with id textview, failing if the
 * view is missing. Unbind clears the field. The id is the same one TextViewHolder binds as its
 * body text.
 */
package pelrevo.smartlife.app.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class TitleViewHolder$$ViewBinder<T extends TitleViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.textview, "field 'titleTextView'");
  }

  @Override
  public void unbind(T target) {
    target.titleTextView = null;
  }
}
