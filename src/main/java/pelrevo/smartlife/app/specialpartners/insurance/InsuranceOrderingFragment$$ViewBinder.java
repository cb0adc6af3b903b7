/*
 * Connects InsuranceOrderingFragment's annotated fields to views inside the given source. bind
 * looks up each view by id, casts it into its field, and attaches a click handler that calls
 * submitOrder. unbind clears the fields afterwards. findRequiredView fails with the quoted
 * description when an id is absent from the layout.
 */
package pelrevo.smartlife.app.specialpartners.insurance;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pelrevo.smartlife.app.R;

public class InsuranceOrderingFragment$$ViewBinder<T extends InsuranceOrderingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description strings name the target field or method, so a failed lookup says which
    // binding broke.
    view = finder.findRequiredView(source, R.id.insurance_type_bunner, "field 'insuranceTypeBanner'");
    target.insuranceTypeBanner = finder.castView(view, R.id.insurance_type_bunner, "field 'insuranceTypeBanner'");
    view = finder.findRequiredView(source, R.id.insurance_requirements, "field 'insuranceRequirements'");
    target.insuranceRequirements = finder.castView(view, R.id.insurance_requirements, "field 'insuranceRequirements'");
    view = finder.findRequiredView(source, R.id.user_phone, "field 'userPhone'");
    target.userPhone = finder.castView(view, R.id.user_phone, "field 'userPhone'");
    view = finder.findRequiredView(source, R.id.user_fist_name, "field 'userFirstName'");
    target.userFirstName = finder.castView(view, R.id.user_fist_name, "field 'userFirstName'");
    view = finder.findRequiredView(source, R.id.user_last_name, "field 'userLastName'");
    target.userLastName = finder.castView(view, R.id.user_last_name, "field 'userLastName'");
    view = finder.findRequiredView(source, R.id.submit_ordering, "method 'submitOrder'");
    // ButterKnife's debouncing listener drops further taps until the current one has been
    // dispatched, which keeps a double tap from submitting the order twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.submitOrder();
      }
    });
  }

  /**
   * Only the five fields are nulled, and the click listener stays attached to the submit view.
   */
  @Override public void unbind(T target) {
    target.insuranceTypeBanner = null;
    target.insuranceRequirements = null;
    target.userPhone = null;
    target.userFirstName = null;
    target.userLastName = null;
  }
}
