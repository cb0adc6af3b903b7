package pelrevo.smartlife.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelrevo.smartlife.app.MapView;
import pelrevo.smartlife.app.model.Store;
import pelrevo.smartlife.app.model.Stores;

/**
 * Takes the stores of the sticky Stores event and shows them in the MapView activity. The fragment
 * has no view: it leaves the back stack right away, so Back returns to the screen that opened it.
 */
public class FragmentStoresInMap extends Fragment {

    public static FragmentStoresInMap newInstance() {
        return new FragmentStoresInMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sticky event posted before this call reaches onEvent during registerSticky.
        EventBus.getDefault().registerSticky(this);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(Stores stores) {
        EventBus.getDefault().removeStickyEvent(stores);
        // MapView reads a JSON array of {id, title, lat, lng}
        JSONArray shops = new JSONArray();
        try {
            if (stores.getStores() != null) {
                for (Store store : stores.getStores()) {
                    JSONObject shop = new JSONObject();
                    shop.put("id", store.getId());
                    shop.put("title", store.getName() != null ? store.getName() : store.getAddress());
                    shop.put("lat", store.getLat());
                    shop.put("lng", store.getLng());
                    shops.put(shop);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Intent intent = new Intent(getActivity(), MapView.class);
        intent.putExtra(MapView.SHOPS_KEY, shops.toString());
        startActivity(intent);
    }
}
