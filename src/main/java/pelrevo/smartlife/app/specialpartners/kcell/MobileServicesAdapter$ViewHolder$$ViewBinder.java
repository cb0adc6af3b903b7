/*
 * Finds the three required views of a plan row: title TextView, icon ImageView and button
 * RelativeLayout. It casts them into the ViewHolder's fields, and unbind clears all three.
 * findRequiredView fails with the given field description when an id is missing from the row
 * layout.
 */
package pelrevo.smartlife.app.specialpartners.kcell;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class MobileServicesAdapter$ViewHolder$$ViewBinder<T extends MobileServicesAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.insurance_type_title, "field 'packageOptionTitle'");
    target.packageOptionTitle = finder.castView(view, R.id.insurance_type_title, "field 'packageOptionTitle'");
    view = finder.findRequiredView(source, R.id.insurance_type_icon, "field 'packageOptionIcon'");
    target.packageOptionIcon = finder.castView(view, R.id.insurance_type_icon, "field 'packageOptionIcon'");
    view = finder.findRequiredView(source, R.id.button_layout, "field 'buttonLayout'");
    target.buttonLayout = finder.castView(view, R.id.button_layout, "field 'buttonLayout'");
  }

  @Override public void unbind(T target) {
    target.packageOptionTitle = null;
    target.packageOptionIcon = null;
    target.buttonLayout = null;
  }
}
