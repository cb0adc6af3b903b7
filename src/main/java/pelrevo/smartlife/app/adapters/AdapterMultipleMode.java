package pelrevo.smartlife.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelrevo.smartlife.app.R;

/**
 * Checkbox list of shops. Like FilterAdapterMultipleMode, the selection is kept as Integer ids in
 * checkedIds, not in the views, so it survives row recycling.
 */
public class AdapterMultipleMode extends ArrayAdapter<AdapterMultipleMode.AdapterMultipleModeItem> {

    private ArrayList<Integer> checkedIds = new ArrayList<>();

    public AdapterMultipleMode(Context context) {
        super(context, 0);
    }

    /**
     * Ids of the checked shops, in the order they were checked.
     */
    public ArrayList<Integer> getChecked() {
        return checkedIds;
    }

    /**
     * Adds one row per shop object {id, title, ...}.
     */
    public void add(JSONArray jsonArray) throws JSONException {
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            add(new AdapterMultipleModeItem(jsonArray.getJSONObject(i)));
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AdapterMultipleModeItem item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.partners_item_checkbox, parent, false);
        }
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.partners_item_checkbox);
        checkBox.setText(item.title);
        // Restored on every bind because recycled rows keep the previous state.
        checkBox.setChecked(checkedIds.contains(item.id));
        checkBox.setOnClickListener(v -> {
            if (((CheckBox) v).isChecked()) {
                checkedIds.add(item.id);
            } else {
                // Integer.valueOf selects remove(Object), so the id is removed, not a position.
                checkedIds.remove(Integer.valueOf(item.id));
            }
        });
        return convertView;
    }

    public static class AdapterMultipleModeItem {
        public int id;
        public String title;

        public AdapterMultipleModeItem(JSONObject jsonObject) throws JSONException {
            this.id = jsonObject.getInt("id");
            this.title = jsonObject.getString("title");
        }
    }
}
