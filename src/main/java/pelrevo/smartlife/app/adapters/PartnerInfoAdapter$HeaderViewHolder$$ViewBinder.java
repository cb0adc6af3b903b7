/*
 * Binds the eight views of the partner header layout into the fields of
 * PartnerInfoAdapter.HeaderViewHolder and sets them to null again on unbind. Every lookup is
 * required, so a layout missing any of these ids makes binding fail instead of leaving a field
 * null.
 */
package pelrevo.smartlife.app.adapters;

import android.view.View;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class PartnerInfoAdapter$HeaderViewHolder$$ViewBinder<T extends PartnerInfoAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair finds the view by id and casts it to the field's declared type. The quoted text
    // names the field in the error raised when the view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.brandHeaderIV, "field 'brandImage'");
    target.brandImage = finder.castView(view, R.id.brandHeaderIV, "field 'brandImage'");
    view = finder.findRequiredView(source, R.id.partner_subcategory_imageview, "field 'subcategoryImageView'");
    target.subcategoryImageView = finder.castView(view, R.id.partner_subcategory_imageview, "field 'subcategoryImageView'");
    view = finder.findRequiredView(source, R.id.partner_title, "field 'brandName'");
    target.brandName = finder.castView(view, R.id.partner_title, "field 'brandName'");
    view = finder.findRequiredView(source, R.id.partner_views, "field 'partnerViews'");
    target.partnerViews = finder.castView(view, R.id.partner_views, "field 'partnerViews'");
    view = finder.findRequiredView(source, R.id.partner_likes, "field 'likes'");
    target.likes = finder.castView(view, R.id.partner_likes, "field 'likes'");
    view = finder.findRequiredView(source, R.id.partner_purchases, "field 'partnerPurchases'");
    target.partnerPurchases = finder.castView(view, R.id.partner_purchases, "field 'partnerPurchases'");
    view = finder.findRequiredView(source, R.id.brandDiscount, "field 'partnerDiscount'");
    target.partnerDiscount = finder.castView(view, R.id.brandDiscount, "field 'partnerDiscount'");
    view = finder.findRequiredView(source, R.id.order_buttons_container, "field 'orderButtonsContainer'");
    target.orderButtonsContainer = finder.castView(view, R.id.order_buttons_container, "field 'orderButtonsContainer'");
  }

  @Override
  public void unbind(T target) {
    // Clears every field bound above, so the holder no longer references the views.
    target.brandImage = null;
    target.subcategoryImageView = null;
    target.brandName = null;
    target.partnerViews = null;
    target.likes = null;
    target.partnerPurchases = null;
    target.partnerDiscount = null;
    target.orderButtonsContainer = null;
  }
}
