/*
 * Links the title and icon views of an insurance service row to the fields of
 * InsuranceServicesAdapter.ViewHolder, and clears those fields again on unbind.
 */
package pelrevo.smartlife.app.specialpartners.insurance;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class InsuranceServicesAdapter$ViewHolder$$ViewBinder<T extends InsuranceServicesAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Looks up each view by id in the row and casts it to the field's type. A layout without
     * either id makes findRequiredView fail, naming the field it was looking for.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.insurance_type_title, "field 'insuranceTypeTitle'");
        target.insuranceTypeTitle = finder.castView(view, R.id.insurance_type_title, "field 'insuranceTypeTitle'");
        view = finder.findRequiredView(source, R.id.insurance_type_icon, "field 'insuranceTypeIcon'");
        target.insuranceTypeIcon = finder.castView(view, R.id.insurance_type_icon, "field 'insuranceTypeIcon'");
    }

    /**
     * Drops both view references so the holder no longer points at the row's views.
     */
    @Override public void unbind(T target) {
        target.insuranceTypeTitle = null;
        target.insuranceTypeIcon = null;
    }
}
