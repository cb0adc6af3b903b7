package pelrevo.smartlife.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of cities, one text row each. A tap on a row goes to the OnClickListener with its city.
 */
public class CityArrayAdapter extends ArrayAdapter<CityArrayAdapter.CityArrayAdapterItem> {

    private OnClickListener onClickListener;

    public CityArrayAdapter(Context context) {
        // The framework row shows each item's toString(), which is the city title.
        super(context, android.R.layout.simple_list_item_1);
    }

    /**
     * Adds one row per city object {id, title}.
     */
    public void add(JSONArray jsonArray) throws JSONException {
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            add(new CityArrayAdapterItem(jsonArray.getJSONObject(i)));
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final CityArrayAdapterItem item = getItem(position);
        // Set again on every bind so a recycled row reports its current city.
        view.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(item);
            }
        });
        return view;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(CityArrayAdapterItem item);
    }

    public static class CityArrayAdapterItem {
        public String id;
        public String title;

        public CityArrayAdapterItem(JSONObject jsonObject) throws JSONException {
            this.id = jsonObject.getString("id");
            this.title = jsonObject.getString("title");
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
