/*
 * Connects the header holder's ten view fields to the views of its inflated layout. bind looks up
 * each view by resource ID in the source view, casts it to the field's type and stores it on the
 * target. unbind later sets every one of those fields back to null. bind has to run before the
 * holder touches any field, which the holder's constructor ensures by calling ButterKnife.bind.
 */
package pelrevo.smartlife.app.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class PromoAdapter$HeaderViewHolder$$ViewBinder<T extends PromoAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
	/**
	 * Every field follows the same two steps. First, findRequiredView fails with the given
	 * description if the layout lacks the ID, so a renamed or removed view shows up at bind time
	 * rather than as a later null. Then castView narrows the plain View to the field's declared
	 * type, such as TextView, ImageView or FrameLayout.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.promoNameTV, "field 'promoName'");
		target.promoName = finder.castView(view, R.id.promoNameTV, "field 'promoName'");
		view = finder.findRequiredView(source, R.id.promoViewsTV, "field 'views'");
		target.views = finder.castView(view, R.id.promoViewsTV, "field 'views'");
		view = finder.findRequiredView(source, R.id.brandPercent, "field 'brandPercent'");
		target.brandPercent = finder.castView(view, R.id.brandPercent, "field 'brandPercent'");
		view = finder.findRequiredView(source, R.id.partnerButtonTV, "field 'partnerButtonTV'");
		target.partnerButtonTV = finder.castView(view, R.id.partnerButtonTV, "field 'partnerButtonTV'");
		view = finder.findRequiredView(source, R.id.promoLikesTV, "field 'likes'");
		target.likes = finder.castView(view, R.id.promoLikesTV, "field 'likes'");
		view = finder.findRequiredView(source, R.id.promoPurchasesTV, "field 'purchases'");
		target.purchases = finder.castView(view, R.id.promoPurchasesTV, "field 'purchases'");
		view = finder.findRequiredView(source, R.id.promoHeaderIV, "field 'promoImage'");
		target.promoImage = finder.castView(view, R.id.promoHeaderIV, "field 'promoImage'");
		view = finder.findRequiredView(source, R.id.promoCategoryIV, "field 'promoCategory'");
		target.promoCategory = finder.castView(view, R.id.promoCategoryIV, "field 'promoCategory'");
		view = finder.findRequiredView(source, R.id.top_good_item_discount_or_icon_new, "field 'discountOrIconNew'");
		target.discountOrIconNew = finder.castView(view, R.id.top_good_item_discount_or_icon_new, "field 'discountOrIconNew'");
		view = finder.findRequiredView(source, R.id.insurance_order_button, "field 'insuranceOrderButton'");
		target.insuranceOrderButton = finder.castView(view, R.id.insurance_order_button, "field 'insuranceOrderButton'");
	}

	/**
	 * Drops the references so the holder no longer keeps those views reachable; any later use of
	 * these fields on this target sees null.
	 */
	@Override public void unbind(T target) {
		target.promoName = null;
		target.views = null;
		target.brandPercent = null;
		target.partnerButtonTV = null;
		target.likes = null;
		target.purchases = null;
		target.promoImage = null;
		target.promoCategory = null;
		target.discountOrIconNew = null;
		target.insuranceOrderButton = null;
	}
}
