package pelrevo.smartlife.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelrevo.smartlife.app.R;

/**
 * List of user cards. Items are stored as Object, but getView casts them to AdapterCardsItem, so
 * any other type throws ClassCastException when shown.
 */
public class AdapterCards extends ArrayAdapter<Object> implements Filterable {

	private ArrayList<Object> originalItems;
	private ArrayList<Object> displayedItems;
	private int resource = R.layout.adapter_item_user_card;

	private Context context;
	private OnClickListener onClickListener;

	//<editor-fold desc="Constructors">
	public AdapterCards(Context context) {
		super(context, 0);
		this.context = context;
		this.resource = resource;
		this.displayedItems = new ArrayList<>();
	}
	//</editor-fold>

	//<editor-fold desc="Overriden methods">
	@Override
	public int getCount() {
		return displayedItems.size();
	}

	@Override
	public boolean isEmpty() {
		return displayedItems.size() == 0;
	}

	@Override
	public void addAll(Collection<?> collection) {
		if (collection != null) {
			for (Object object : collection) {
				add(object);
			}

			notifyDataSetChanged();
		}
	}

	@Override
	public void add(Object object) {
		displayedItems.add(object);
		// Once a filter has made its own snapshot, the card goes there too, so it stays when the
		// filter is cleared.
		if (originalItems != null && originalItems != displayedItems)
			originalItems.add(object);
	}

	@Override
	public void clear() {
		displayedItems.clear();
		if (originalItems != null)
			originalItems.clear();
	}

	@Override
	public Object getItem(int position) {
		return displayedItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AdapterCardsItem cardsItem = (AdapterCardsItem) getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(resource, null);
			holder.adapterItemUserCardBonus = (TextView) convertView.findViewById(R.id.adapterItemUserCardBonus);
			holder.adapterItemUserCardNumber = (TextView) convertView.findViewById(R.id.adapterItemUserCardNumber);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.adapterItemUserCardNumber.setText("Номер: "+cardsItem.card_number);
		holder.adapterItemUserCardBonus.setText("Бонус: "+cardsItem.bonus);

		// The listener is set again on every bind so a recycled row reports its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) onClickListener.onClick(cardsItem);
			}
		});

		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults(); //Holds the results of a filtering operation in values.
				ArrayList<Object> FilteredArrList = new ArrayList<>();

				// The snapshot is taken only on the first filtering. Items added or cleared later
				// change displayedItems and this copy alike.
				if (originalItems == null)
					originalItems = new ArrayList<>(displayedItems); //saves the original data in originalItems

				/********
				 *
				 *  If constraint(CharSequence that is received) is null returns the originalItems(Original) values
				 *  else returns FilteredArrList, which no item is added to
				 *
				 ********/
				if (constraint == null || constraint.length() == 0) {
					// set the Original result to return
					results.count = originalItems.size();
					// After an empty constraint, displayedItems becomes this same list object.
					// From then on add and addAll also change the snapshot.
					results.values = originalItems;
				} else {
					constraint = constraint.toString().toLowerCase();
					for (Object object : originalItems) {
					}
					// set the Filtered result to return
					results.count = FilteredArrList.size();
					results.values = FilteredArrList;
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// This replaces the list reference; it does not copy the items.
				displayedItems = (ArrayList<Object>) results.values; // has the filtered values
				notifyDataSetChanged();  // notifies the data with new filtered values
			}
		};
	}
	//</editor-fold>

	//<editor-fold desc="Support methods">
	/**
	 * Convenient method to get view from list or gridview.
	 */
	public static View getViewByPosition(int pos, AbsListView parent) {
		// Visible rows come from the parent's children. Off-screen positions get a new view from
		// the adapter with no convertView. Example: if the first visible position is 5 and there
		// are 4 children, positions 5 to 8 are visible and pos 7 maps to child index 2.
		final int firstListItemPosition = parent.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + parent.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return parent.getAdapter().getView(pos, null, parent);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return parent.getChildAt(childIndex);
		}
	}

	public void addClear(JSONArray jsonArray) throws JSONException {
		// Clears without notifying, then add(JSONArray) notifies once at the end.
		clear();
		add(jsonArray);
	}

	/**
	 * A null array adds nothing and does not notify.
	 */
	public void add(JSONArray jsonArray) throws JSONException {
		if (jsonArray != null) {
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				add(new AdapterCardsItem(jsonArray.getJSONObject(i)));
			}

			notifyDataSetChanged();
		}
	}
	//</editor-fold>

	//<editor-fold desc="Getters, setters">
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public interface OnClickListener {
		void onClick(AdapterCardsItem cardsItem);
	}
	//</editor-fold>

	//<editor-fold desc="Item classes">
	private class ViewHolder {
		public TextView adapterItemUserCardNumber;
		public TextView adapterItemUserCardBonus;
	}

	public static class AdapterCardsItem {
		public String card_number;
		public String bonus;

		public AdapterCardsItem(JSONObject JSONObject) throws JSONException {
			// A missing key throws JSONException. That stops add(JSONArray) part way, with earlier
			// items already added but not yet notified.
			this.card_number = JSONObject.getString("card_number");
			this.bonus = JSONObject.getString("bonus");

		}
	}
	//</editor-fold>
}
