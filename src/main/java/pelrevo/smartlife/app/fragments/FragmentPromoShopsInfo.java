/*
 * Shows a promo's contacts in one container, switched by a segmented control between store phones,
 * emails and links. onCreate requests the promo info, and retrofitCallbackPromo stores the result
 * in promoData and shows the phones. promoData is shared between that callback and
 * onCheckedChanged, which rebuilds the container from it on each segment change. The fill methods
 * run on the UI thread, so a network callback can call them directly.
 */
package pelrevo.smartlife.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.model.Store;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

@EFragment(R.layout.fragment_promo_shops_info)
public class FragmentPromoShopsInfo extends Fragment
        implements RadioGroup.OnCheckedChangeListener {

    @Pref
    public SharedPrefs_ sharedPref;

    @ViewById(R.id.segmented_shop_info)
    protected SegmentedGroup segmentedShopInfo;

    @ViewById(R.id.container_shops_info)
    protected LinearLayout containerShopsInfo;
    /**
     * Read from the arguments in onCreate, and null when none were set.
     */
    private String promoId;

    private static final String PROMO_ID = "promo_id";
    /**
     * Null until the first response arrives. It is then set even if validateResponse rejects that
     * response.
     */
    private PromoData promoData;

    public FragmentPromoShopsInfo() {
        // Required empty public constructor
    }

    public static FragmentPromoShopsInfo newInstance(String promoId) {
        FragmentPromoShopsInfo fragment = new FragmentPromoShopsInfo_();
        Bundle args = new Bundle();
        args.putString(PROMO_ID, promoId);
        fragment.setArguments(args);
        return fragment;
    }

    @AfterViews
    protected void init(){
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Контактная информация");
        // The listener is registered only after the views are injected, so segment taps before
        // that are not seen.
        segmentedShopInfo.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            promoId = getArguments().getString(PROMO_ID);
        }
		// The request starts in onCreate, before the views exist. Only RetrofitError failures
		// reach the callback, and other errors are dropped without a message.
		NetworkHelper.getPromoInfo(promoId).subscribe(response -> retrofitCallbackPromo.complete(response), throwable -> {
			if (throwable instanceof RetrofitError) {
				retrofitCallbackPromo.failure((RetrofitError) throwable);
			}
		});
    }

    @UiThread
    protected void fillPhones(List<Store> storeList){
        // Each fill method clears the container first, so switching segments replaces the content
        // instead of appending to it.
        containerShopsInfo.removeAllViews();

        for (Store store : storeList){
            LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent leaves the root's layout params unset, so addView
            // applies the container's defaults.
            // The root of textview_store must be a TextView, or this cast throws.
            TextView textViewStore = (TextView) layoutInflater.inflate(R.layout.textview_store, null);
            textViewStore.setText(store.getAddress());
            containerShopsInfo.addView(textViewStore);

            // Each store adds its address line followed by one row per phone number.
            List<String> phones = store.getPhones();
            for (String phone : phones) {
                // Each phone row is a whole container layout, and the number goes into its
                // textview_phone child.
                View containerView = layoutInflater.inflate(R.layout.textview_phone_container, null);
                TextView textViewPhone = (TextView) containerView.findViewById(R.id.textview_phone);
                textViewPhone.setText(phone);
                containerShopsInfo.addView(containerView);
            }
        }
    }

    @UiThread
    protected void fillEmails(List<String> emails){
        containerShopsInfo.removeAllViews();
        for (String email : emails){
            // Emails and links are plain TextViews created in code, with default styling.
            TextView textView = new TextView(getActivity());
            textView.setText(email);
            containerShopsInfo.addView(textView);
        }
    }

    @UiThread
    protected void fillLinks(List<String> links){
        containerShopsInfo.removeAllViews();
        for (String link : links){
            TextView textView = new TextView(getActivity());
            textView.setText(link);
            containerShopsInfo.addView(textView);
        }
    }

    /**
     * The case ids must match the segmented buttons. Any other id, or a tap before the promo has
     * loaded, leaves the container unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (promoData == null) {
            return;
        }

        switch (checkedId){
            case R.id.button_phones:
                fillPhones(promoData.getStores());
                break;
            case R.id.button_emails:
                fillEmails(promoData.getEmails());
                break;
            case R.id.button_links:
                fillLinks(promoData.getLinks());
                break;
        }

    }

    private RetrofitCallback retrofitCallbackPromo = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if(getActivity() != null) {
                Response<PromoData> promoDataResponse = response;

                // Stored before validation, so a later segment tap can render data from a rejected
                // response.
                promoData = promoDataResponse.getData();

                if (((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                    // Phones are shown after loading, whichever segment is currently checked.
                    fillPhones(promoData.getStores());
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if(getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };
}
