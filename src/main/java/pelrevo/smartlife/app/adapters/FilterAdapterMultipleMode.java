/*
 * Lists partner items as checkboxes for picking several brands at once, tracking the picks as
 * integer ids in checkedIds rather than on the views. getView derives each checkbox state from
 * that list, and a click toggles the id in it; selectAll fills it with every shown item.
 * submitChanges joins the picked ids with commas and hands the string to the
 * OnBrandsSubmitListener, or only logs when none is set.
 */
package pelrevo.smartlife.app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filterable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pelrevo.smartlife.app.R;

public class FilterAdapterMultipleMode extends ArrayAdapter<PartnerItem> implements Filterable {

	private ArrayList<PartnerItem> displayedItems;

	private OnPartnerItemClickListener onPartnerItemClickListener;

	private OnBrandsSubmitListener onBrandsSubmitListener;

	private ArrayList<Integer> checkedIds;

	public void setOnPartnerItemClickListener(OnPartnerItemClickListener onPartnerItemClickListener) {
		this.onPartnerItemClickListener = onPartnerItemClickListener;
	}

	private Context context;

	public OnBrandsSubmitListener getOnBrandsSubmitListener() {
		return onBrandsSubmitListener;
	}

	public void setOnBrandsSubmitListener(OnBrandsSubmitListener onBrandsSubmitListener) {
		this.onBrandsSubmitListener = onBrandsSubmitListener;
	}

	//<editor-fold desc="Constructors">
	public FilterAdapterMultipleMode(Context context, ArrayList<PartnerItem> objects) {
		super(context, 0, objects);
		this.context = context;
		// With this constructor the adapter's list and the caller's list are one object, so add()
		// and add(JSONArray) grow the caller's list.
		this.displayedItems = objects;
		checkedIds = new ArrayList<>();
	}

	public FilterAdapterMultipleMode(Context context) {
		super(context, 0);
		this.context = context;
		this.displayedItems = new ArrayList<>();
		checkedIds = new ArrayList<>();
	}
	//</editor-fold>

	//<editor-fold desc="Business logic">
	public ArrayList<Integer> getCheckedIds() {
		return checkedIds;
	}

	public void submitChanges() throws UnsupportedEncodingException {
		if(onBrandsSubmitListener!=null)
			onBrandsSubmitListener.submitChanges(getCheckedIdsAsStringUrlEncode());
		else Log.i("", "FilterAdapterMultipleMode onBrandsSubmitListener is null");
	}

	public void selectAll(){
		// Clearing first keeps ids from piling up when selectAll is called twice. Ids are parsed
		// from the items' string id, so a non-numeric id throws NumberFormatException.
		checkedIds.clear();
		for(PartnerItem partnerItem : displayedItems){
			checkedIds.add(Integer.valueOf(partnerItem.id));
		}
		notifyDataSetChanged();
	}
	//</editor-fold>

	//<editor-fold desc="Overriden methods">
	@Override
	public void add(PartnerItem object) {
		// Does not notify the view; add(JSONArray) calls notifyDataSetChanged once after its whole
		// loop.
		displayedItems.add(object);
	}

	@Override
	public int getCount() {
		return displayedItems.size();
	}

	public void add(JSONArray jsonArray) throws JSONException {
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			add(new PartnerItem(jsonArray.getJSONObject(i)));
		}

		notifyDataSetChanged();
	}

	@Override
	public PartnerItem getItem(int position) {
		return displayedItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PartnerItem partnerItem = getItem(position);
		final ViewHolder holder;
		final ViewHolder holderRef;

		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.partners_item_checkbox, null);

			holder.titleCheckBox = (CheckBox) convertView.findViewById(R.id.partners_item_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleCheckBox.setText(partnerItem.title);

		// Set on both paths because a recycled checkbox still holds the state of the item it
		// showed before.
		if (contains(partnerItem.id)) {
			holder.titleCheckBox.setChecked(true);
		} else {
			holder.titleCheckBox.setChecked(false);
		}

		holderRef = holder;
		// A new listener is set on each bind, so a recycled checkbox toggles the item now at this
		// position, not the one it was created for.
		holder.titleCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contains(partnerItem.id)) {
					// Boxing with Integer.valueOf makes this remove(Object), dropping the id
					// itself; an int argument would remove by index instead.
					checkedIds.remove(Integer.valueOf(partnerItem.id));
					holderRef.titleCheckBox.setChecked(false);
				} else {
					checkedIds.add(Integer.valueOf(partnerItem.id));
					holderRef.titleCheckBox.setChecked(true);
				}
			}
		});

		return convertView;
	}
	//</editor-fold>

	//<editor-fold desc="Support methods">
	private boolean contains(String id) {
		return this.checkedIds.contains(Integer.valueOf(id));
	}


	private String getCheckedIdsAsStringUrlEncode() throws UnsupportedEncodingException {
		// Example: a list holding 3, 7 and 12 prints as "[3, 7, 12]" and becomes "3,7,12"; an
		// empty list gives an empty string.
		String base = checkedIds.toString();
		base = base.replace("[", "");
		base = base.replace("]", "");
		base = base.replace(" ", "");

		return base;
	}
	//</editor-fold>

	//<editor-fold desc="Item classes">
	private class ViewHolder {
		CheckBox titleCheckBox;
	}

	public interface OnPartnerItemClickListener {
		public void click(PartnerItem spinnerDropDownListItem);
	}

	public interface OnBrandsSubmitListener{
		public void submitChanges(String ids);
	}

	//</editor-fold>
}
