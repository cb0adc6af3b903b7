/*
 * Wires PacketOrderingFragment to its layout. bind finds six required views and casts them into
 * the banner, requirements, phone, cost, bonus and submit fields. It also attaches a click
 * listener to the submit view that calls submitOrder. unbind nulls the six fields but leaves the
 * listener on the view.
 */
package pelrevo.smartlife.app.specialpartners.kcell;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pelrevo.smartlife.app.R;

public class PacketOrderingFragment$$ViewBinder<T extends PacketOrderingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.insurance_type_bunner, "field 'insuranceTypeBanner'");
    target.insuranceTypeBanner = finder.castView(view, R.id.insurance_type_bunner, "field 'insuranceTypeBanner'");
    view = finder.findRequiredView(source, R.id.insurance_requirements, "field 'insuranceRequirements'");
    target.insuranceRequirements = finder.castView(view, R.id.insurance_requirements, "field 'insuranceRequirements'");
    view = finder.findRequiredView(source, R.id.user_phone, "field 'userPhone'");
    target.userPhone = finder.castView(view, R.id.user_phone, "field 'userPhone'");
    view = finder.findRequiredView(source, R.id.package_cost, "field 'packageCost'");
    target.packageCost = finder.castView(view, R.id.package_cost, "field 'packageCost'");
    view = finder.findRequiredView(source, R.id.bonuses_spend, "field 'bonusesSpend'");
    target.bonusesSpend = finder.castView(view, R.id.bonuses_spend, "field 'bonusesSpend'");
    // The description names both the field and the method, so an error for a missing
    // submit_ordering id mentions both.
    view = finder.findRequiredView(source, R.id.submit_ordering, "field 'submitButton' and method 'submitOrder'");
    target.submitButton = finder.castView(view, R.id.submit_ordering, "field 'submitButton'");
    // DebouncingOnClickListener ignores clicks that follow another handled click in quick
    // succession, so a fast double tap runs submitOrder once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.submitOrder();
        }
      });
  }

  @Override public void unbind(T target) {
    target.insuranceTypeBanner = null;
    target.insuranceRequirements = null;
    target.userPhone = null;
    target.packageCost = null;
    target.bonusesSpend = null;
    target.submitButton = null;
  }
}
