/*
 * Builds the brand list screen once and reuses it: a list with a search header, the
 * unread-messages badge and the bottom panel buttons. Typing in the header filters
 * containerAdapter by title. updateMessageCounter asks the server for the unread count, and its
 * callback shows or hides the badge. The panel buttons open their screens through
 * FragmentHolderActivity, but only for users with a QR code. The map button gathers the stores of
 * the brands currently listed, posts them as a sticky Stores event and then adds
 * FragmentStoresInMap, which picks them up.
 */
package pelrevo.smartlife.app.fragments.brandspromos_fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.FragmentQrCode;
import pelrevo.smartlife.app.fragments.FragmentStoresInMap;
import pelrevo.smartlife.app.fragments.history_fragment.HistoryFragment;
import pelrevo.smartlife.app.fragments.messages_fragment.MessagesFragment;
import pelrevo.smartlife.app.fragments.profile_fragment.FragmentProfile;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.model.Store;
import pelrevo.smartlife.app.model.Stores;
import pelrevo.smartlife.app.model.UnreadNotificationCounter;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.view.AlertDialogFullRegistration;

import retrofit.RetrofitError;

/**
 * Brand list screen with a search header, pull-to-refresh, the unread-messages badge and the
 * bottom panel (layout top_goods). Subclasses load the brands and set containerAdapter.
 */
@EFragment
public class BaseBrandsFragment extends Fragment {
    private static final String TAG = "BASE_BRANDS_FRAGMENT";

    protected ListView containerList;
    /**
     * Null until a subclass sets it; the search watcher and the map button both check for null.
     */
    protected BrandsAdapter containerAdapter;
    protected EditText searchEditText;
    protected FrameLayout clearSearchFrame;
    protected ImageView unreadNotifBack;
    protected TextView textviewNotifCounter;
    /**
     * Kept across onCreateView calls so the view is inflated and set up only once per fragment
     * instance.
     */
    private View rootView;

    @Pref
    public SharedPrefs_ prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept, so the list and its search header survive a return to this screen
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.top_goods, container, false);
            containerList = (ListView) rootView.findViewById(R.id.top_goods_list_view);
            unreadNotifBack = (ImageView) rootView.findViewById(R.id.unread_messages_back);
            textviewNotifCounter = (TextView) rootView.findViewById(R.id.unread_messages_text);

            // Inflated without a parent because addHeaderView attaches it; the header then takes
            // the list's first row.
            View searchHeaderView = inflater.inflate(R.layout.search_header_layout, null);
            searchEditText = (EditText) searchHeaderView.findViewById(R.id.search_header_edit_text);
            clearSearchFrame = (FrameLayout) searchHeaderView.findViewById(R.id.clearSearchFrame);
            // Setting empty text fires the watcher below, which shows all brands again and hides
            // this button.
            clearSearchFrame.setOnClickListener(v -> searchEditText.setText(""));
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (containerAdapter != null) {
                        // Each keystroke starts a new filter run on the full brand list.
                        containerAdapter.getFilter().filter(s.toString());
                    }
                    clearSearchFrame.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Done only inside the first-inflation branch, so the header is added to the list
            // exactly once.
            containerList.addHeaderView(searchHeaderView);
        }
        return rootView;
    }

    protected void updateMessageCounter() {
        // Sends both the user token and the GCM token; the result goes to
        // retrofitCallbackUnreadNotif.
        NetworkHelper.getUnreadNotifications(retrofitCallbackUnreadNotif, prefs.getToken().get(), prefs.getGCMToken().get());
    }

    private RetrofitCallback retrofitCallbackUnreadNotif = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() != null && ((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                // The count arrives as a string and is shown as it is: "3" shows the badge with
                // "3", while "0" hides the badge and clears its text.
                final String unread = ((UnreadNotificationCounter) response.getData()).getUnread();
                getActivity().runOnUiThread(() -> {
                    if (Integer.parseInt(unread) > 0) {
                        unreadNotifBack.setVisibility(View.VISIBLE);
                        textviewNotifCounter.setText(unread);
                    } else {
                        unreadNotifBack.setVisibility(View.GONE);
                        textviewNotifCounter.setText("");
                    }
                });
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show());
            }
            // Logged even when the fragment has no activity and no toast was shown.
            Log.e(TAG, "retrofitCallbackUnreadNotif failure");
        }
    };

    /**
     * Screens of the bottom panel are open only to fully registered users (with a QR code).
     */
    private void showIfRegistered(Fragment fragment) {
        // An empty stored QR code means the user is not fully registered, so the registration
        // prompt opens instead of the screen.
        if (!prefs.getQr().get().isEmpty()) {
            ((FragmentHolderActivity) getActivity()).addFragment(fragment);
        } else {
            new AlertDialogFullRegistration(getActivity(), prefs.getToken().get()).show();
        }
    }

    @Click(R.id.unread_messages_view)
    protected void showMessages() {
        showIfRegistered(MessagesFragment.newInstance());
    }

    @Click(R.id.history_view)
    protected void showHistory() {
        showIfRegistered(HistoryFragment.newInstance());
    }

    @Click(R.id.qr_view)
    protected void showQr() {
        showIfRegistered(FragmentQrCode.newInstance());
    }

    @Click(R.id.profile_view)
    protected void showProfile() {
        showIfRegistered(FragmentProfile.newInstance());
    }

    /**
     * Shows the stores of the listed brands on the map, each named after its brand.
     */
    @Click(R.id.map_view)
    protected void showAllOnMap() {
        // getCount and getItem read the filtered list, so only brands matching the current search
        // are included.
        List<Store> storeList = new ArrayList<>();
        if (containerAdapter != null) {
            for (int i = 0; i < containerAdapter.getCount(); i++) {
                Brand brand = containerAdapter.getItem(i);
                if (brand.getStores() != null) {
                    for (Store store : brand.getStores()) {
                        // Overwrites the name of the Store objects held by the brand, because
                        // FragmentStoresInMap uses the name as the map title.
                        store.setName(brand.getTitle());
                        storeList.add(store);
                    }
                }
            }
        }
        // For example, brands with two and zero stores give two stores and open the map; if no
        // brand has stores, a toast is shown instead.
        if (storeList.size() > 0) {
            // Posted sticky before the fragment is added, so FragmentStoresInMap receives the
            // stores when it registers in onCreate.
            EventBus.getDefault().postSticky(new Stores(storeList));
            ((FragmentHolderActivity) getActivity()).addFragment(FragmentStoresInMap.newInstance());
        } else {
            Toast.makeText(getActivity(), getString(R.string.address_list_is_empty), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Brand rows (logo and title), filtered by title. A row opens the brand's promotions.
     */
    public static class BrandsAdapter extends BaseAdapter implements Filterable {
        private final Context context;
        private final List<Brand> brands;
        /**
         * Starts as the same list as brands and is replaced by each filter result; brands itself
         * is never changed, and the list passed in is kept, not copied.
         */
        private List<Brand> shownBrands;

        public BrandsAdapter(Context context, ArrayList<Brand> brands) {
            this.context = context;
            this.brands = brands;
            this.shownBrands = brands;
        }

        @Override
        public int getCount() {
            return shownBrands.size();
        }

        @Override
        public Brand getItem(int position) {
            return shownBrands.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every field and the click listener below are set again for the
            // brand now at this position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.brand_item, parent, false);
            }
            final Brand brand = getItem(position);
            Glide.with(context).load(brand.getImg_url()).into((ImageView) convertView.findViewById(R.id.brandItemIcon));
            ((TextView) convertView.findViewById(R.id.brand_item_title)).setText(brand.getTitle());
            convertView.setOnClickListener(v -> ((FragmentHolderActivity) context)
                    .addFragment(PromosOfBrandFragment.newInstance(brand.getId())));
            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Each call returns a new Filter, so each keystroke uses a fresh one.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Matching is a case-insensitive substring test over all brands, not just the
                    // shown ones, so deleting characters widens the list again. For example "co"
                    // matches "Coffee" and "Tacos"; an empty query matches every brand.
                    String query = constraint.toString().toLowerCase();
                    List<Brand> found = new ArrayList<>();
                    for (Brand brand : brands) {
                        if (brand.getTitle().toLowerCase().contains(query)) {
                            found.add(brand);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread, where the list reads shownBrands through getCount and
                    // getItem.
                    shownBrands = (List<Brand>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
    }
}
