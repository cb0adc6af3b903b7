/*
 * Binds InsuranceServices' insuranceList field to the RecyclerView with id
 * insurance_services_list, failing when that id is absent, and clears the field on unbind.
 */
package pelrevo.smartlife.app.specialpartners.insurance;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class InsuranceServices$$ViewBinder<T extends InsuranceServices> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.insurance_services_list, "field 'insuranceList'");
    target.insuranceList = finder.castView(view, R.id.insurance_services_list, "field 'insuranceList'");
  }

  @Override public void unbind(T target) {
    target.insuranceList = null;
  }
}
