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
public class CategoryFragment extends BaseBrandsFragment implements SwipeRefreshLayout.OnRefreshListener, Titleable {
    private static final String TAG = "CATEGORY_FRAGMENT";
    private static final String CATEGORY_ID = "category_id";
    private static final String CATEGORY_TITLE = "category_title";
    private String categoryId;

    private String categoryTitle = "";

    @ViewById(R.id.refresh_top_layout)
    protected SwipeRefreshLayout refreshLayout;

    @Pref
    public SharedPrefs_ sharedPrefs;

    private String token;

    public static CategoryFragment newInstance(String categoryId, String categoryTitle){
        CategoryFragment fragment = new CategoryFragment_();
        // Kept in the arguments, so a fragment the system recreates asks for the same category.
        Bundle args = new Bundle();
        args.putString(CATEGORY_ID, categoryId);
        args.putString(CATEGORY_TITLE, categoryTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @AfterViews
    public void initRefresh() {
        refreshLayout.setOnRefreshListener(this);
    }

    @AfterInject
    protected void initSharedPrefs() {
        token = sharedPrefs.getToken().get();
        categoryId = getArguments().getString(CATEGORY_ID);
        categoryTitle = getArguments().getString(CATEGORY_TITLE);
        init(categoryId);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void init(String categoryId) {
        NetworkHelper.getPromosByBrandCategory(responseCallbackBrands, token, categoryId);
    }

    private RetrofitCallback responseCallbackBrands = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() != null) {
                if (((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                    final List<Brand> brands = (List<Brand>) response.getData();
                    containerAdapter = new CategoryFragment.BrandsAdapter(getActivity(), (ArrayList) brands);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            containerList.setAdapter(containerAdapter);
                        }
                    });
                    Log.e(TAG, "Get category promos success!");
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
        init(categoryId);
    }

    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(categoryTitle);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        updateMessageCounter();
    }
}
