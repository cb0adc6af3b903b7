/*
 * Drives a recycler list for one partner page: a header built from a Brand, followed by content
 * blocks, each a title, an image slider or a text block. The base adapter handles header and
 * footer positions. For other positions, getItemViewType returns the block's own type,
 * onCreateItemViewHolder picks the holder by that type, and onBindItemViewHolder picks how to bind
 * by the holder's class. Slider taps and order-button taps are passed to one optional
 * ContentInteractionListener, whose field is read when each click happens.
 */
package pelrevo.smartlife.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.model.BlockData;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.MobileService;
import pelrevo.smartlife.app.utils.ViewUtils;

public class PartnerInfoAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Brand, BlockData, BlockData> implements
        ImageViewHolder.OnImageClickListener {

    /**
     * This listener is optional. Every click path checks it for null at click time, so it can be
     * set after holders exist.
     */
    private ContentInteractionListener contentInteractionListener;

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.brand_header, parent, false));
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        ((HeaderViewHolder) recyclerViewHolder).bindData(getHeader());

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BlockViewHolder result = null;
        View view;
        // view type is the block type: 0 title, 1 image slider, 2 text
        switch (viewType) {
            case BlockData.TYPE_TITLE:
                view = inflater.inflate(R.layout.title_block_layout, null);
                result = new TitleViewHolder(view);
                break;
            case BlockData.TYPE_IMAGE:
                view = inflater.inflate(R.layout.promo_block_slider, parent, false);
                ImageViewHolder imageViewHolder = new ImageViewHolder(view);
                // Making this adapter the slider's click listener routes slide taps through
                // onImageClick.
                imageViewHolder.setImageClickListener(this);
                result = imageViewHolder;
                break;
            case BlockData.TYPE_TEXT:
                view = inflater.inflate(R.layout.text_block_layout, null);
                result = new TextViewHolder(view);
                break;
        }
        return result;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {

        // Title and text blocks show only the first entry of the block's data, so that data must
        // not be empty. The slider gets the whole list.
        if (recyclerViewHolder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) recyclerViewHolder;
            titleViewHolder.bindData(getItem(position).getData().get(0));
        } else if (recyclerViewHolder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) recyclerViewHolder;
            imageViewHolder.bindData(getItem(position).getData());
        } else if (recyclerViewHolder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) recyclerViewHolder;
            textViewHolder.bindData(getItem(position).getData().get(0));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer positions keep the base adapter's type. Every other position uses its
        // block's type, which matches the cases in onCreateItemViewHolder.
        return isHeaderPosition(position) || isFooterPosition(position) ?
                super.getItemViewType(position) :
                getItem(position).getType();
    }

    public void setContentInteractionListener(ContentInteractionListener contentInteractionListener) {
        this.contentInteractionListener = contentInteractionListener;
    }

    /**
     * Copies the list into an array in the same order, so currentPosition stays a valid index into
     * it. For example, 3 URLs with position 1 pass a 3-element array and 1. Nothing is built when
     * no listener is set.
     */
    @Override
    public void onImageClick(List<String> imageUrls, int currentPosition) {
        if (contentInteractionListener != null) {
            String[] imageUrlArr = new String[imageUrls.size()];

            for (int i = 0; i < imageUrls.size(); i++) {
                imageUrlArr[i] = imageUrls.get(i);
            }

            contentInteractionListener.onImageSlideClick(imageUrlArr, currentPosition);
        }
    }

    /**
     * Callbacks for the page's taps: a mobile service order button, the insurance order button,
     * and an image slide together with all slide URLs.
     */
    public interface ContentInteractionListener {
        void onMobileServiceClick(MobileService service);
        void onInsuranceServiceClick(String partnerId);
        void onImageSlideClick(String[] imageUrls, int currentPosition);
    }

    /**
     * The header row. Its fields are filled by the generated binder, which the constructor calls
     * through ButterKnife.bind.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.brandHeaderIV)
        protected ImageView brandImage;

        @Bind(R.id.partner_subcategory_imageview)
        protected ImageView subcategoryImageView;

        @Bind(R.id.partner_title)
        protected TextView brandName;

        @Bind(R.id.partner_views)
        protected TextView partnerViews;

        @Bind(R.id.partner_likes)
        protected TextView likes;

        @Bind(R.id.partner_purchases)
        protected TextView partnerPurchases;

        @Bind(R.id.brandDiscount)
        protected TextView partnerDiscount;

        @Bind(R.id.order_buttons_container)
        protected LinearLayout orderButtonsContainer;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Loads both images with Glide and fills the text fields, then shows at most one kind of
         * order button. Insurance wins over mobile, mobile needs a non-empty service list, and
         * otherwise the container is hidden.
         */
        public void bindData(Brand partner) {
            Glide.with(brandImage.getContext()).load(partner.getImg_url()).centerCrop().into(brandImage);
            Glide.with(subcategoryImageView.getContext()).load(partner.getSubcategoryIconPath()).into(subcategoryImageView);

            brandName.setText(partner.getTitle());
            partnerViews.setText(partner.getViews());
            likes.setText(partner.getLikes());
            partnerPurchases.setText(partner.getPurchases());
            partnerDiscount.setText(partner.getPercent());

            if (partner.isInsurancePartner()) {
                initInsuranceServiceButton(partner.getId(), orderButtonsContainer);
            } else if (partner.isMobilePartner() && partner.getServices() != null && partner.getServices().size() > 0) {
                initMobileServiceButtons(partner, orderButtonsContainer);
            } else {
                orderButtonsContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Builds a button only for the first service, and only when that service is non-null and
         * valid. Later services in the list get no button.
         */
        private void initMobileServiceButtons(Brand partner, LinearLayout orderButtonsContainer) {
            final Context context = orderButtonsContainer.getContext();
            final List<MobileService> mobileServices = partner.getServices();

            if (mobileServices != null && mobileServices.size() > 0) {
                // Old buttons are removed first, so rebinding a recycled header does not stack
                // buttons.
                orderButtonsContainer.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(context);

                // Visibility is set back to visible because a recycled header may have been hidden
                // for a previous partner.
                orderButtonsContainer.setVisibility(View.VISIBLE);
                MobileService service = mobileServices.get(0);
                if (service != null && service.isValid()) {
                    FrameLayout orderButton = (FrameLayout) inflater.inflate(R.layout.order_button_layout, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(context, 40)
                    );
                    orderButtonsContainer.addView(orderButton, layoutParams);

                    TextView orderButtonLabel = (TextView) orderButton.findViewById(R.id.order_button_text);
                    orderButtonLabel.setText(context.getString(R.string.get_unlimited_package));

                    // The click reports the service captured when the button was built.
                    orderButton.setOnClickListener(view -> {
                        if (contentInteractionListener != null) contentInteractionListener.onMobileServiceClick(service);
                    });
                }
            }
        }

        /**
         * Clears the container, then adds one button that keeps the layout's own label and reports
         * the partner id when tapped.
         */
        private void initInsuranceServiceButton(String partnerId, LinearLayout orderButtonsContainer) {
            orderButtonsContainer.removeAllViews();
            Context context = orderButtonsContainer.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            FrameLayout orderButton = (FrameLayout) inflater.inflate(R.layout.order_button_layout, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(context, 40)
            );
            orderButtonsContainer.addView(orderButton, layoutParams);

            orderButton.setOnClickListener(view -> {
                if (contentInteractionListener != null)
                    contentInteractionListener.onInsuranceServiceClick(partnerId);
            });
        }
    }
}
