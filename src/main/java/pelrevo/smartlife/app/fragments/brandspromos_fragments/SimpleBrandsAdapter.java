/*
 * Lists brands with a checkmark that each row toggles on click, and collects the ids of the
 * checked brands. Selection is held in selectedMap keyed by adapter position rather than by brand,
 * so getView, the click toggle, getChechedBrandIds and remove all index availableBrands by the
 * same positions. remove keeps those keys aligned by shifting them when a row disappears. Row
 * views are reused through a ViewHolder kept in each view's tag.
 */
package pelrevo.smartlife.app.fragments.brandspromos_fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.model.Brand;

public class SimpleBrandsAdapter extends ArrayAdapter<Brand> {

    /**
     * Values stored in selectedMap; a position missing from the map counts as unselected, the same
     * as UNSELECTED.
     */
    private static final String SELECTED = "selected";
    private static final String UNSELECTED = "unselected";

    private Context context;
    /**
     * The same list handed to super, read by position in getView and getChechedBrandIds.
     */
    private List<Brand> availableBrands;

    // adapter position -> selection state
    private HashMap<Integer, String> selectedMap;


    public SimpleBrandsAdapter(Context context, List<Brand> brands) {
        super(context, 0, brands);
        this.context = context;
        availableBrands = brands;

        // The size is only an initial capacity; the map starts empty, so every row starts
        // unchecked.
        selectedMap = new HashMap<>(brands.size());

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Brand brandItem = availableBrands.get(position);

        ViewHolder holder;

        // Inflation and view lookup happen only for a new row; a recycled row reuses the holder
        // from its tag.
        if ( convertView == null ) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.brand_item, null);

            holder =  new ViewHolder();
            holder.brandItemIcon = (ImageView) convertView.findViewById(R.id.brandItemIcon);
            holder.brandItemTitle = (TextView) convertView.findViewById(R.id.brand_item_title);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.imageViewChecked);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        Glide.with(context).load(brandItem.getImg_url()).into(holder.brandItemIcon);
        holder.brandItemTitle.setText( brandItem.getTitle() );
        // The checkmark is set from the map on every bind, so a recycled view does not keep
        // another row's state.
        holder.checkIcon.setVisibility( isItemChecked(position)? View.VISIBLE : View.INVISIBLE );

        final ViewHolder clickHolder = holder;

        // The listener is replaced on each bind so it toggles the row's current position, and it
        // updates the icon in place instead of refreshing the whole list.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelection(position);
                clickHolder.checkIcon.setVisibility( isItemChecked(position)? View.VISIBLE : View.INVISIBLE );
            }
        });

        return convertView;
    }

    private void changeSelection(int position){

        // First click on an untouched position: get returns null, so it is unchecked and becomes
        // SELECTED; a second click stores UNSELECTED.
        if(isItemChecked(position)){
            selectedMap.put(position, UNSELECTED);
        } else {
            selectedMap.put(position, SELECTED);
        }

    }

    private boolean isItemChecked(int position){
        return selectedMap.get(position) != null && selectedMap.get(position).equals(SELECTED);
    }

    public String[] getChechedBrandIds(){

        List<String> idList = new ArrayList<>();

        // Ids come out in HashMap iteration order, not list order; with nothing checked the result
        // is an empty array.
        for(Map.Entry<Integer, String>entry : selectedMap.entrySet() ){
            if( isItemChecked(entry.getKey()) ){
                idList.add( availableBrands.get(entry.getKey()).getId() );
            }
        }

        return idList.toArray( new String[ idList.size() ] );
    }

    /**
     * Removes the brand and moves the selections of the rows below it up by one, then refreshes
     * the list.
     */
    @Override
    public void remove(Brand brand){
        // Trace: checked positions 0, 2 and 3, removing the brand at 2 gives {0, 2}: 0 is kept, 2
        // dropped, 3 moves to 2. If the brand is absent, indexOf returns -1 and the map is copied
        // unchanged.
        int removed = availableBrands.indexOf(brand);
        HashMap<Integer, String> shifted = new HashMap<>();
        for (Map.Entry<Integer, String> entry : selectedMap.entrySet()) {
            int position = entry.getKey();
            if (removed < 0 || position < removed) shifted.put(position, entry.getValue());
            else if (position > removed) shifted.put(position - 1, entry.getValue());
        }
        selectedMap = shifted;
        // The map is rebuilt before super.remove so that positions already match the shortened
        // list when it redraws.
        super.remove(brand);
    }


    /**
     * Holds the three row views found once at inflation, so rebinding skips findViewById.
     */
    public class ViewHolder{
        ImageView brandItemIcon;
        TextView brandItemTitle;
        ImageView checkIcon;
    }
}
