/*
 * Binds a TextViewHolder's body text view and its expand/collapse toggle to views found by
 * resource id. Both lookups are required, so a layout missing either id fails at bind time. Unbind
 * nulls both fields so the holder stops referencing the views.
 */
package pelrevo.smartlife.app.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class TextViewHolder$$ViewBinder<T extends TextViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview, "field 'textView'");
    target.textView = finder.castView(view, R.id.textview, "field 'textView'");
    view = finder.findRequiredView(source, R.id.expand_collapse_tv, "field 'expandCollapseView'");
    target.expandCollapseView = finder.castView(view, R.id.expand_collapse_tv, "field 'expandCollapseView'");
  }

  @Override
  public void unbind(T target) {
    target.textView = null;
    target.expandCollapseView = null;
  }
}
