/*
 * Shows the user's favourite brands in the list and adapter inherited from BaseBrandsFragment, and
 * reloads them on pull-to-refresh. After view binding, init updates the message counter and
 * requests the favourites with the stored token. A refresh clears the search field and calls init
 * again. responseCallbackBrands replaces containerAdapter with the new brands and stops the
 * refresh spinner on success, on rejection and on failure.
 */
package pelrevo.smartlife.app.fragments.brandspromos_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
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
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

@EFragment
public class FavouriesFragment extends BaseBrandsFragment implements  SwipeRefreshLayout.OnRefreshListener, Titleable {

    /**
     * Log tag for this fragment's request results.
     */
    private static final String TAG = "FAVOURIES_FRAGMENT";

    /**
     * Read once after injection and reused for every refresh.
     */
    private String token;
    @Pref
    public SharedPrefs_ sharedPrefs;

    @ViewById(R.id.refresh_top_layout)
    protected SwipeRefreshLayout refreshLayout;

    public static FavouriesFragment newInstance(){
        return new FavouriesFragment_();
    }

    @AfterInject
    protected void initSharedPrefs(){
        token = sharedPrefs.getToken().get();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @AfterViews
    protected void init() {
        // Also rerun on each pull-to-refresh, since onRefresh calls init.
        updateMessageCounter();
        // The reply lands in responseCallbackBrands, which swaps the adapter and ends the spinner.
        NetworkHelper.getFavories(responseCallbackBrands, token, true);
        // Set again on every refresh because init is reused; setting the same listener again has
        // no extra effect.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // The search field may not exist, so it is only cleared when present, before the list is
        // refetched.
        if (searchEditText!=null){
            searchEditText.setText("");
        }
        init();
    }

    @Override
    public void updateToolbar() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.action_favorite));
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
    }



    private RetrofitCallback responseCallbackBrands = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity()!=null) {
                if (((FragmentHolderActivity)getActivity()).validateResponse(response)) {
                    List<Brand> brands = (List<Brand>) response.getData();
                    // The raw cast needs the response data to really be an ArrayList; any other
                    // List type would throw ClassCastException here.
                    containerAdapter = new BrandsAdapter(getActivity(), (ArrayList) brands);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            containerList.setAdapter(containerAdapter);
                        }
                    });
                    Log.e(TAG, "Get category promos success!");
                } else {
                    // Only an "error" status with code RESULT_EMPTY shows the empty-favourites
                    // toast; other rejections are just logged.
                    if (response.getStatus().equals("error")) {
                        if (response.getStatus_code().equals("RESULT_EMPTY")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), getString(R.string.empty_favouries_message), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        Log.e(TAG, "Error");
                    }
                }
                // Placed outside the success and error branches so the spinner stops after any
                // reply while attached.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }

        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure also ends the spinner, so the refresh gesture is not
                        // left spinning.
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Log.e(TAG, "GetFavouries failure");
        }
    };
}
