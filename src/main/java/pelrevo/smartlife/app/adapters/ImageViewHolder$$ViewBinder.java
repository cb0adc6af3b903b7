/*
 * Binds the promo slider view from the holder's layout into ImageViewHolder.blockSlider, failing
 * if the view is missing, and clears that field again on unbind.
 */
package pelrevo.smartlife.app.adapters;

import android.view.View;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class ImageViewHolder$$ViewBinder<T extends ImageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.promo_block_slider_view, "field 'blockSlider'");
    target.blockSlider = finder.castView(view, R.id.promo_block_slider_view, "field 'blockSlider'");
  }

  @Override
  public void unbind(T target) {
    target.blockSlider = null;
  }
}
