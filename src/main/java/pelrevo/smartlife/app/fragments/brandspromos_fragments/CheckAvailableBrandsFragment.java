/*
 * Fetches the available brands from the server, shows them as a checkable list, and puts a Save
 * button in the action bar. Injection reads the token first, then view binding starts the brand
 * request, and retrofitCallbackBrands builds the adapter and posts it to the list on the UI
 * thread. When Save is tapped, the checked ids go to the callback given to newInstance and the
 * back stack is popped. If there is no callback, the ids are sent to the server as new favourites
 * instead, and that result is handled in addToFavouriesRetrofitCallback. onDestroyView turns off
 * the custom action bar view that updateToolbar installs.
 */
package pelrevo.smartlife.app.fragments.brandspromos_fragments;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.HistoryFilterCriteries;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

@EFragment(R.layout.check_from_available_brands)
public class CheckAvailableBrandsFragment extends Fragment implements Titleable {

    @ViewById(R.id.availableBrandsList)
    protected ListView availableBrandList;

    @Pref
    public SharedPrefs_ sharedPrefs;
    /**
     * Read once, in initSharedPrefs, and reused for both the brand request and the favourites
     * request; a token changed later in prefs is not picked up by this instance.
     */
    private String token;
    /**
     * Stays null until the brand request succeeds, so Save must cope with no adapter.
     */
    private SimpleBrandsAdapter availableBrandsAdapter;
    /**
     * Set only by newInstance; null switches Save from returning ids to adding favourites on the
     * server.
     */
    private CollectBrandIdCallback callback;

    public static final String TAG = "AVAILABLE_BRANDS";

    /**
     * Runs after injection and before view binding, so token is ready by the time initFragment
     * sends the request.
     */
    @AfterInject
    protected void initSharedPrefs(){
        token = sharedPrefs.getToken().get();
    }

    @AfterViews
    protected void initFragment(){
        // The reply is handled by retrofitCallbackBrands, which fills availableBrandList.
        NetworkHelper.getBrands(retrofitCallbackBrands, token, false);
    }

    /**
     * Factory method, making and returning instance of this fragment
     *
     * @return instance of this fragment
     */
    public static CheckAvailableBrandsFragment newInstance(CollectBrandIdCallback callback) {
        CheckAvailableBrandsFragment checkFragment = new CheckAvailableBrandsFragment_();
        // A null callback is allowed here and selects the add-to-favourites path in the Save
        // handler.
        checkFragment.callback = callback;
        return checkFragment;
    }

    @Override
    public void onDestroyView() {
        // Hides the Save view installed by updateToolbar so it does not stay in the shared action
        // bar after this screen goes away.
        super.onDestroyView();
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
    }

    @Override
    public void updateToolbar() {
        LayoutInflater inflator = getActivity().getLayoutInflater();
        // Inflated with no parent, so the size and right alignment come from the
        // ActionBar.LayoutParams passed to setCustomView.
        View view = inflator.inflate(R.layout.toolbar_right_button_layout, null);
        TextView actionTextView = (TextView) view.findViewById(R.id.textViewAction);
        actionTextView.setText(getResources().getString(R.string.save));
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        layout.gravity=Gravity.RIGHT;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to an empty array, so a Save tap before the list has loaded sends zero
                // ids rather than null.
                String[] checkedIds = new String [0];
                if (availableBrandsAdapter!=null){
                    checkedIds = availableBrandsAdapter.getChechedBrandIds();
                }
                if(callback != null){
                    // The ids go back to the caller, then this fragment is popped; nothing is sent
                    // to the server in this mode.
                    callback.setCollectedBrandIds(checkedIds);
                    getFragmentManager().popBackStack();
                }else{
                    // The checked ids are joined into one string for the request; popping happens
                    // later, only when the server confirms success.
                    NetworkHelper.addBrandToFavorites(addToFavouriesRetrofitCallback, token, HistoryFilterCriteries.joinStringArray(checkedIds));
                }



            }
        });
        ((ActionBarActivity)getActivity()).getSupportActionBar().setCustomView(view, layout);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    private RetrofitCallback retrofitCallbackBrands = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            // A reply can arrive after the fragment is detached; with no activity the reply is
            // dropped.
            if (getActivity()!=null) {
                if (((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                    List<Brand> brands = (List<Brand>) response.getData();
                    // The adapter is built here in the callback, and only setAdapter is posted to
                    // the UI thread.
                    availableBrandsAdapter = new SimpleBrandsAdapter(getActivity(), brands);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            availableBrandList.setAdapter(availableBrandsAdapter);
                        }
                    });

                    Log.e(TAG, "Success");
                } else {
                    // Only an "error" status with code RESULT_EMPTY shows a toast; other rejected
                    // replies are just logged.
                    if (response.getStatus().equals("error")) {
                        if (response.getStatus_code().equals("RESULT_EMPTY")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), getString(R.string.empty_brands_message), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        Log.e(TAG, "Error");
                    }
                }
            }

        }

        @Override
        public void failure(RetrofitError error) {
            // The log line below still runs when detached; only the toast needs the activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Log.e(TAG, "Failure");
        }
    };
    private RetrofitCallback addToFavouriesRetrofitCallback = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity()!=null) {
                if (((FragmentHolderActivity)getActivity()).validateResponse(response)){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getResources().getString(R.string.brand_successfully_favouried), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Runs after a confirmed add, returning to the previous screen.
                    getFragmentManager().popBackStack();
                    Log.e(TAG, "Success");
                } else {
                    if (response.getStatus().equals("error")) {
                        // A brand that is already a favourite gets its own message; any other
                        // error code is only logged.
                        if (response.getStatus_code().equals("ALREADY_FAVORITED")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.brand_allready_favourided), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        Log.e(TAG, "Error");
                    }
                }
            }

        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Log.e(TAG, "Failure");
        }
    };
}
