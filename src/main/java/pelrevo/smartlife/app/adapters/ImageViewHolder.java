/*
 * Fills an image slider from a list of image URLs, with one center-cropped slide per URL, and
 * reports slide taps to an optional listener along with the whole list and the tapped slide's
 * position. bindData stores the new list and removes old slides first, so a recycled holder shows
 * only the latest block.
 */
package pelrevo.smartlife.app.adapters;

import android.view.View;

import butterknife.Bind;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.util.List;

import pelrevo.smartlife.app.R;

public class ImageViewHolder extends BlockViewHolder {
    @Bind(R.id.promo_block_slider_view)
    protected SliderLayout blockSlider;

    /**
     * This listener is optional, and taps are ignored while it is null. It is read at tap time, so
     * it may be set before or after bindData.
     */
    private OnImageClickListener imageClickListener;
    private List<String> imageUrls;

    public ImageViewHolder(View itemView) {
        super(itemView);
    }

    public void bindData(List<String> blockData) {
        imageUrls = blockData;
        blockSlider.removeAllSliders();
        for (int i = 0; i < blockData.size(); i++) {
            DefaultSliderView textSliderView = new DefaultSliderView(itemView.getContext());

            textSliderView
                    .image(blockData.get(i))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            // The URL is copied into the slide's bundle under "extra" only when the slide has a
            // bundle.
            if (textSliderView.getBundle() != null) {
                textSliderView.getBundle().putString("extra", blockData.get(i));
            }

            final int finalI = i;
            textSliderView.setOnSliderClickListener(slider -> {
                // The position is looked up by URL in the stored list rather than taken from
                // finalI, so for [a, b, a] a tap on the third slide reports 0.
                if (imageClickListener != null)
                    imageClickListener.onImageClick(imageUrls, imageUrls.indexOf(blockData.get(finalI)));
            });

            blockSlider.addSlider(textSliderView);
        }
    }

    public void setImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * Receives the list last passed to bindData and the index of the tapped URL within it.
     */
    public interface OnImageClickListener {
        void onImageClick(List<String> imageUrls, int currentPosition);
    }
}
