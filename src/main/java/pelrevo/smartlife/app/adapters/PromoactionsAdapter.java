/*
 * Feeds a list view of promotions and supports searching them through a filter. Two lists are
 * kept: displayedItems is what getCount, getItem and getView read, and originalItems is a snapshot
 * made on the first filtering run, which later searches filter and an empty query restores. Each
 * row borrows a slider view for its promotion from ViewsCacheHolder, keyed by the promotion id
 * parsed as an int, and moves that slider into the row's frame. getView also asks the cache to
 * prepare sliders for the rows that follow. getStoreList gathers the stores of the currently shown
 * promotions.
 */
package pelrevo.smartlife.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;

import java.util.ArrayList;
import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.fragments.top_fragment.ViewsCacheHolder;
import pelrevo.smartlife.app.model.Category;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.model.Store;
import pelrevo.smartlife.app.utils.ProductClickListener;

public class PromoactionsAdapter extends ArrayAdapter<PromoData> implements Filterable {


    /**
     * Null until the filter's first performFiltering; from then on it holds the full set that
     * searches run over.
     */
    private ArrayList<PromoData> originalItems;
    /**
     * Starts as the very list passed in, which is also ArrayAdapter's own backing list.
     * publishResults replaces it with the filter's result list.
     */
    private ArrayList<PromoData> displayedItems;
    private Context context;
    private ViewsCacheHolder cacheHolder;
    private ProductClickListener productClickListener;

    public PromoactionsAdapter(Context context, ArrayList<PromoData> data) {
        super(context, 0, data);
        this.displayedItems = data;
        this.context = context;
        cacheHolder = ViewsCacheHolder.getInstance(context);
    }

    public void setProductClickListener(ProductClickListener listener) {
        this.productClickListener = listener;
        // The cache gets the same listener, since the slider views it builds are the ones placed
        // in rows.
        cacheHolder.setProductClickListener(listener);
    }

    @Override
    public void add(PromoData element) {
        // Adds to the shown list and, once a filter has made its own snapshot, to the snapshot too,
        // so clearing the search keeps the new promotion.
        displayedItems.add(element);
        // The identity check avoids adding the element twice when both fields point at the same
        // list, for example after an empty-query filter published originalItems itself.
        if (originalItems != null && originalItems != displayedItems) {
            originalItems.add(element);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return displayedItems == null || displayedItems.isEmpty();
    }

    @Override
    public int getCount() {
        return displayedItems.size();
    }

    @Override
    public PromoData getItem(int position) {
        return displayedItems.get(position);
    }

    @Override
    public void clear() {
        // super.clear empties ArrayAdapter's own list, and then the snapshot and the shown list
        // are emptied too. When these fields are the same object, the later clears find it already
        // empty.
        super.clear();
        if (originalItems != null) {
            originalItems.clear();
        }
        displayedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        PromoData rowItem = getItem(position);

        // The promotion id must parse as an int, because it is the cache key for both prepareView
        // and getView below.
        cacheHolder.prepareView(getCount(), Integer.parseInt(rowItem.getId()), rowItem, true);

        // prepare slider views for the following items in advance
        for(int i = 0; i < ViewsCacheHolder.ITEM_PREPARE_LIMIT; i++){
            int topIndex = position + i;
            if(topIndex < getCount()){
                cacheHolder.prepareView(getCount(), Integer.parseInt(getItem(position + i).getId()), getItem
                        (position + i), true);
            }
        }

        // A fresh row is inflated and its views are stored in a ViewHolder tag; a recycled row
        // reuses that tag instead.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.top_good_item, null);
            holder = new ViewHolder();
            holder.infoContainer = (LinearLayout) convertView.findViewById(R.id.container_info);
            holder.title = (TextView) convertView.findViewById(R.id.top_good_item_title);
            holder.category = (TextView) convertView.findViewById(R.id.top_good_item_category);
            holder.views = (TextView) convertView.findViewById(R.id.top_good_item_views);
            holder.likes = (TextView) convertView.findViewById(R.id.textview_like_count);
            holder.purchases = (TextView) convertView.findViewById(R.id.top_good_item_purchases);
            holder.discountOrIconNew = (TextView) convertView.findViewById(R.id.top_good_item_discount_or_icon_new);
            holder.categoryImage = (ImageView) convertView.findViewById(R.id.top_good_item_category_imageview);
            holder.sliderFrameLayout = (FrameLayout) convertView.findViewById(R.id.sliderFrame);
            holder.brandPercent = (TextView) convertView.findViewById(R.id.brandPercent);
            holder.customIndicator = (PagerIndicator) convertView.findViewById(R.id.custom_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //SetInfo
        holder.title.setText(rowItem.getBrand() != null ? context.getString(R.string.peace_of_news_from) + rowItem.getBrand().getTitle() : "");
        holder.category.setText(rowItem.getTitle());
        holder.views.setText(rowItem.getViews());
        holder.likes.setText(rowItem.getLikes());
        holder.purchases.setText(rowItem.getPurchases());

        // A recycled row may still hold the previous slider, so the frame is emptied before the
        // new one is added.
        if(holder.sliderFrameLayout.getChildCount() > 0){
            holder.sliderFrameLayout.removeAllViews();
        }
        SliderLayout sliderLayout = cacheHolder.getView(Integer.parseInt(getItem(position).getId()));


        // The cached slider may still be attached to another row's frame. A View can have only one
        // parent, so it is detached first; otherwise addView would throw.
        sliderLayout.stopAutoCycle();
        if (sliderLayout.getParent() != null) {
            ((ViewGroup) sliderLayout.getParent()).removeView(sliderLayout);
        }

        holder.sliderFrameLayout.addView(sliderLayout, 0);


        // Any exception from attaching the row's indicator is printed, and the row is still
        // returned.
        try {
            sliderLayout.setCustomIndicator(holder.customIndicator);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Redraws the row's indicator for the slider that is now attached.
        holder.customIndicator.redraw();

        if(rowItem.getBrand() != null){
            holder.brandPercent.setText(rowItem.getBrand().getPercent() + "%");
        }

        // Only the first category's icon is shown, and only when the promotion has at least one
        // category.
        if(rowItem.getCategories().size() > 0){
            Glide.with(context)
                    .load(rowItem.getCategories().get(0).getImg_url())
                    .into(holder.categoryImage);
        }

        // A discount of 0 shows the new-promo label; a discount of 20 shows "-20%".
        if(Integer.valueOf(rowItem.getDiscount()) == 0){
            holder.discountOrIconNew.setText(context.getResources().getString(R.string.new_promo));
        } else {
            holder.discountOrIconNew.setText("-"+rowItem.getDiscount()+"%");
        }

        return convertView;
    }

    /**
     * Holds a row's looked-up views so that a recycled row skips the findViewById calls.
     */
    private class ViewHolder {
        LinearLayout infoContainer;
        TextView title;
        TextView category;
        TextView views;
        TextView likes;
        TextView purchases;
        TextView discountOrIconNew;
        TextView brandPercent;
        ImageView categoryImage;
        FrameLayout sliderFrameLayout;
        PagerIndicator customIndicator;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final ArrayList<PromoData> filteredCollection = new ArrayList<PromoData>();
                if (originalItems == null) {
                    originalItems = new ArrayList<PromoData>(displayedItems);
                }
                // A null or empty query returns the snapshot list itself, not a copy, so
                // afterwards displayedItems and originalItems are one object.
                if (constraint == null || constraint.length() == 0) {
                    results.count = originalItems.size();
                    results.values = originalItems;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (PromoData data : originalItems) {
                        String dataText = data.getTitle();
                        // A promotion with no brand can match only on its title.
                        String brandText = data.getBrand() != null ? data.getBrand().getTitle() : "";
                        if (dataText.toLowerCase().contains(constraint.toString())
                                || brandText.toLowerCase().contains(constraint.toString())) {
                            filteredCollection.add(data);
                        }
                    }
                    results.count = filteredCollection.size();
                    results.values = filteredCollection;
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only displayedItems is replaced; ArrayAdapter's backing list keeps its contents.
                displayedItems = (ArrayList<PromoData>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Collects the stores of all displayed promotions, tagged with their brand's name and icon.
     */
    public List<Store> getStoreList() {
        // Stores are changed in place: their name and brand icon are overwritten with the
        // promotion's brand values, if it has a brand. An empty shown list gives an empty result.
        List<Store> allStoreList = new ArrayList<>();
        // Every store of each shown promotion is added, so a store object listed under two
        // promotions appears twice, carrying the name of whichever branded promotion came last.
        if(displayedItems != null && displayedItems.size() > 0){
            for (PromoData promo : displayedItems) {
                List<Store> promoStoreList = promo.getStores();
                for(int i = 0;i < promoStoreList.size(); i++) {
                    Store store = promo.getStores().get(i);
                    if (promo.getBrand() != null) {
                        store.setName(promo.getBrand().getTitle());
                        store.setBrandIconUrl(promo.getBrand().getImg_url());
                    }
                    allStoreList.add(store);
                }
            }
        }
        return allStoreList;
    }
}
