package pelrevo.smartlife.app.fragments.brandspromos_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import pelrevo.smartlife.app.fragments.FragmentHelper;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

@EFragment
public class BrandsFragment extends BaseBrandsFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "BRANDS_FRAGMENT";

    @ViewById(R.id.refresh_top_layout)
    protected SwipeRefreshLayout refreshLayout;

    @Pref
    public SharedPrefs_ sharedPrefs;
    private String token;

    public static BrandsFragment newInstance(){
        return new BrandsFragment_();
    }

    @AfterViews
    public void setTitle() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.brands));
        refreshLayout.setOnRefreshListener(this);
    }

    private final FragmentManager.OnBackStackChangedListener titleOnReturn = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment visiableFragment = FragmentHelper.getVisibleFragment(getFragmentManager());
                if (visiableFragment instanceof BrandsFragment) {
                    ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.brands));
                    updateMessageCounter();
                }
            }
        };

    @Override
    public void onResume() {
        super.onResume();
        getFragmentManager().addOnBackStackChangedListener(titleOnReturn);
    }

    @Override
    public void onPause() {
        getFragmentManager().removeOnBackStackChangedListener(titleOnReturn);
        super.onPause();
    }

    @AfterInject
    protected void initSharedPrefs() {
        token = sharedPrefs.getToken().get();
        init();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void init() {
        NetworkHelper.getBrands(responseCallbackBrands, token, false);
    }

    private RetrofitCallback responseCallbackBrands = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() != null) {
                if (((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                    final List<Brand> brands = (List<Brand>) response.getData();
                    containerAdapter = new BrandsFragment.BrandsAdapter(getActivity(), (ArrayList) brands);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            containerList.setAdapter(containerAdapter);
                        }
                    });
                    Log.e(TAG, "GetBrands success");
                }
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
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            Log.e(TAG, "GetBrands failure");
        }
    };

    @Override
    public void onRefresh() {
        if (searchEditText != null) {
            searchEditText.setText("");
        }
        init();
    }
}
