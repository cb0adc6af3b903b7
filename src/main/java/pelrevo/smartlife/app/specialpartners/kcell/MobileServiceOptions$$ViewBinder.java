/*
 * Binds and releases the RecyclerView of MobileServiceOptions: bind finds the required view with
 * the list id and casts it into insuranceList, and unbind sets the field back to null.
 */
package pelrevo.smartlife.app.specialpartners.kcell;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class MobileServiceOptions$$ViewBinder<T extends MobileServiceOptions> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.insurance_services_list, "field 'insuranceList'");
    target.insuranceList = finder.castView(view, R.id.insurance_services_list, "field 'insuranceList'");
  }

  @Override public void unbind(T target) {
    target.insuranceList = null;
  }
}
