/*
 * Adapts a list of partner items for an Android list view. Each partner's title is shown in a
 * recycled row, row taps go to an optional listener, and titles can be searched without regard to
 * case. The constructor's list is both the base adapter's storage and the list displayed at first.
 * getFilter's results replace displayedItems, and getCount, getItem and getView read only
 * displayedItems.
 */
package pelrevo.smartlife.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pelrevo.smartlife.app.R;

public class PartnerAdapter extends ArrayAdapter<PartnerItem> implements Filterable {
    private Context context;
    /**
     * Rows are read from this list. It starts as the constructor's list and, after filtering, is
     * the filter's result list.
     */
    private ArrayList<PartnerItem> displayedItems;
    /**
     * This is null until the first filter run. After that it holds the full list that every query
     * searches.
     */
    private ArrayList<PartnerItem> originalItems;

    private OnPartnerItemClickListener onPartnerItemClickListener;

    public PartnerAdapter(Context context, ArrayList<PartnerItem> objects) {
        super(context, 0, objects);
        this.context = context;
        displayedItems = objects;
    }

    public PartnerAdapter(Context context) {
        // The list is handed to the base adapter too, so partners added through add() are shown.
        this(context, new ArrayList<PartnerItem>());
    }

    /**
     * Parses each JSON object into a PartnerItem and appends it through the base adapter's add. A
     * JSONException from a bad element stops the loop, and the elements before it stay added.
     */
    public void add(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            add(new PartnerItem(jsonArray.getJSONObject(i)));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayedItems.size();
    }

    @Override
    public PartnerItem getItem(int position) {
        return displayedItems.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final PartnerItem partnerItem = getItem(position);
        // A row is inflated and its title view cached in the tag only when no convertView is
        // given. Otherwise the cached holder is read back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.partners_item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.partners_item_title);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.title.setText(partnerItem.title);

        // The listener is set on every bind, not only on inflation, so a reused row reports the
        // partner at its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPartnerItemClickListener != null)
                    onPartnerItemClickListener.click(partnerItem);
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<PartnerItem> filteredCollection = new ArrayList<>();
                String data;
                // keep the unfiltered list on first use so later queries start from all items; it is
                // the base adapter's own list, so partners added later are searched too
                if (originalItems == null)
                    originalItems = displayedItems;
                // Both the query and the title are lowercased and tested for containment, so
                // "Bank" matches "Green Bank Ltd" and "banking". A null or empty query returns the
                // whole original list.
                if (constraint != null && constraint.length() != 0) {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < originalItems.size(); i++) {
                        data = originalItems.get(i).title;
                        if (data.toLowerCase().contains(constraint.toString())) {
                            filteredCollection.add(originalItems.get(i));
                        }
                    }
                    filterResults.count = filteredCollection.size();
                    filterResults.values = filteredCollection;
                } else {
                    filterResults.count = originalItems.size();
                    filterResults.values = originalItems;
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The result list itself becomes the displayed list. For an empty query that is
                // the original list again.
                displayedItems = (ArrayList<PartnerItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private class ViewHolder {
        TextView title;
    }

    public void setOnPartnerItemClickListener(OnPartnerItemClickListener onPartnerItemClickListener) {
        this.onPartnerItemClickListener = onPartnerItemClickListener;
    }

    /**
     * Called with the partner of the tapped row.
     */
    public interface OnPartnerItemClickListener {
        void click(PartnerItem item);
    }
}
