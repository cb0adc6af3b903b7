/*
 * Drives a RecyclerView for a single promotion. One header row shows the promotion's details and
 * an order button, and the rows after it are content blocks of title, image slider or text type.
 * The base adapter splits positions into header, items and footer; this class reports each block's
 * own type so that onCreateItemViewHolder picks the matching holder and onBindItemViewHolder feeds
 * it the block's data. Clicks from the header buttons and the slider travel back through one
 * ContentInteractionListener field, which every click path checks for null, so clicks before
 * setContentInteractionListener do nothing.
 */
package pelrevo.smartlife.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.model.BlockData;
import pelrevo.smartlife.app.model.Category;
import pelrevo.smartlife.app.model.MobileService;
import pelrevo.smartlife.app.model.PromoData;

/**
 * The generic arguments give the header as PromoData and both item and footer data as BlockData.
 * The adapter itself is the image-click listener handed to each slider holder.
 */
public class PromoAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, PromoData, BlockData,
        BlockData> implements ImageViewHolder.OnImageClickListener {

    /**
     * Read by the header holder's click handlers and by onImageClick at click time; it may stay
     * null, in which case those clicks are ignored.
     */
    private ContentInteractionListener contentInteractionListener;

    public PromoAdapter() {
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent without attaching, so the header row gets the RecyclerView's
        // layout params while RecyclerView adds the view itself.
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.promoaction_header, parent, false));
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HeaderViewHolder) holder).bindData(getHeader());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type not matched by the switch below.
        BlockViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case BlockData.TYPE_TITLE:
                View titleView = inflater.inflate(R.layout.title_block_layout, null);
                holder = new TitleViewHolder(titleView);
                break;
            case BlockData.TYPE_IMAGE:
                View sliderView = inflater.inflate(R.layout.promo_block_slider, parent, false);
                // The adapter listens to each slider so that a tap can be turned into an
                // onImageSlideClick call on the listener.
                holder = new ImageViewHolder(sliderView);
                ((ImageViewHolder) holder).setImageClickListener(this);
                break;
            case BlockData.TYPE_TEXT:
                View textView = inflater.inflate(R.layout.text_block_layout, null);
                holder = new TextViewHolder(textView);
                break;
        }
        return holder;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Title and text rows use only the first element of getData(). The slider
        // row takes the whole list.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).bindData(getItem(position).getData().get(0));
        } else if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bindData(getItem(position).getData());
        } else if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).bindData(getItem(position).getData().get(0));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer positions keep the base class's types. Any other position uses the
        // block's getType value, which is the value onCreateItemViewHolder switches on.
        return (isHeaderPosition(position) || isFooterPosition(position)) ? super.getItemViewType(position) : getItem
                (position).getType();
    }

    public void setContentInteractionListener(ContentInteractionListener contentInteractionListener) {
        this.contentInteractionListener = contentInteractionListener;
    }


    /**
     * Copies the list into an array in the same order, so current still indexes the clicked image
     * in urlArray; for example, three URLs with current 1 point at the second URL.
     */
    @Override
    public void onImageClick(List<String> images, int current) {
        if (contentInteractionListener != null) {
            String[] urlArray = new String[images.size()];
            for (int i = 0; i < images.size(); i++) {
                urlArray[i] = images.get(i);
            }
            contentInteractionListener.onImageSlideClick(urlArray, current);
        }
    }

    /**
     * An inner, not static, class, so its click handlers read the adapter's current
     * contentInteractionListener when clicked rather than when bound.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.promoNameTV)
        protected TextView promoName;
        @Bind(R.id.promoViewsTV)
        protected TextView views;
        @Bind(R.id.brandPercent)
        protected TextView brandPercent;
        @Bind(R.id.partnerButtonTV)
        protected TextView partnerButtonTV;
        @Bind(R.id.promoLikesTV)
        protected TextView likes;
        @Bind(R.id.promoPurchasesTV)
        protected TextView purchases;
        @Bind(R.id.promoHeaderIV)
        protected ImageView promoImage;
        @Bind(R.id.promoCategoryIV)
        protected ImageView promoCategory;
        @Bind(R.id.top_good_item_discount_or_icon_new)
        protected TextView discountOrIconNew;
        @Bind(R.id.insurance_order_button)
        protected FrameLayout insuranceOrderButton;

        public HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Runs on every bind, so each click listener is replaced rather than added. The partner
         * listener captures this promoData and reads its brand only when clicked.
         */
        public void bindData(final PromoData promoData) {
            final Context context = itemView.getContext();
            partnerButtonTV.setOnClickListener(v -> {
                if (contentInteractionListener != null && promoData.getBrand() != null) {
                    contentInteractionListener.onPartnerButtonClick(promoData.getBrand().getId());
                }
            });
            promoName.setText(promoData.getTitle());
            views.setText(promoData.getViews());
            purchases.setText(promoData.getPurchases());
            likes.setText(promoData.getLikes());
            // Only the first top image is loaded, and only when the list exists and is non-empty;
            // otherwise promoImage is left unchanged.
            if (promoData.getImg_top_url() != null && !promoData.getImg_top_url().isEmpty()) {
                Glide.with(context)
                        .load(promoData.getImg_top_url().get(0))
                        .centerCrop()
                        .into(promoImage);
            }
            // The icon of the first category is loaded only when its URL is non-empty.
            if (!promoData.getCategories().get(0).getImg_url().isEmpty()) {
                Glide.with(context)
                        .load(promoData.getCategories().get(0).getImg_url())
                        .into(promoCategory);
            }
            if (promoData.getBrand() != null) {
                brandPercent.setText(promoData.getBrand().getPercent() + "%");
            }
            // A discount of 0 shows the new-promo label instead of a percentage; a discount of 15
            // shows "-15%".
            if (Integer.valueOf(promoData.getDiscount()) == 0) {
                discountOrIconNew.setText(context.getResources().getString(R.string.new_promo));
            } else {
                discountOrIconNew.setText("-" + promoData.getDiscount() + "%");
            }
            //init insurance button
            if (promoData.isInsurancePartner() && promoData.getBrand() != null) {
                // Insurance takes precedence over a mobile partner. With neither, or an insurance
                // promo without its brand, the order button is hidden.
                initInsuranceServiceButton(promoData.getBrand().getId(), insuranceOrderButton);
            } else if (promoData.isMobilePartner()) {
                initMobileServiceButtons(promoData, insuranceOrderButton);
            } else {
                insuranceOrderButton.setVisibility(View.GONE);
            }
        }

        /**
         * Returns without touching the button's visibility when there is no first service or it is
         * not valid. Only the first service in the list is used.
         */
        private void initMobileServiceButtons(PromoData promo, FrameLayout llMobileServiceButton) {
            final List<MobileService> mobileServices = promo.getServices();
            if (mobileServices == null || mobileServices.size() <= 0) {
                return;
            }
            final MobileService mobileService = mobileServices.get(0);
            if (mobileService == null || !mobileService.isValid()) {
                return;
            }

            llMobileServiceButton.setVisibility(View.VISIBLE);
            // The label child of the shared order button is reused for the service, showing a
            // fixed prefix followed by the service title.
            TextView mobileServiceButton = (TextView) llMobileServiceButton.findViewById(R.id.order_button_text);
            mobileServiceButton.setText("Получить " + mobileService.getTitle());
            llMobileServiceButton.setOnClickListener(v -> {
                if (contentInteractionListener != null) {
                    contentInteractionListener.onMobileServiceClick(mobileService);
                }
            });

        }

        /**
         * Shows the shared order button; the click handler captures brandId at bind time.
         */
        private void initInsuranceServiceButton(String brandId, FrameLayout llInsuranceButton) {
            llInsuranceButton.setVisibility(View.VISIBLE);
            llInsuranceButton.setOnClickListener(view -> {
                if (contentInteractionListener != null) {
                    contentInteractionListener.onInsuranceServiceClick(brandId);
                }
            });
        }

    }

    /**
     * Callbacks from the header button, slider images and service buttons. currentPosition carries the
     * index of the clicked image.
     */
    public interface ContentInteractionListener {
        /**
         * Receives the brand id of the header promotion.
         */
        void onPartnerButtonClick(String id);

        void onImageSlideClick(String[] urlList, int currentPosition);

        /**
         * Receives the brand id captured when the insurance button was bound.
         */
        void onInsuranceServiceClick(String brandId);

        /**
         * Receives the first valid service of the promotion.
         */
        void onMobileServiceClick(MobileService mobileService);
    }
}
