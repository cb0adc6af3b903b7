/*
 * Shows the promotions of one brand. On create it fetches the brand whose id came in the
 * arguments, then adds a brand header above the list, requests that brand's promos and sets the
 * toolbar title. The brand request runs through an Rx subscription that forwards to a
 * RetrofitCallback, while the promo request hands responseCallbackPromos straight to
 * NetworkHelper. The fetched brand is kept in partner, which gates later promo requests and
 * supplies the header and the title. The list, refresh spinner, header container and adapter are
 * inherited fields, and the callbacks post their view changes to the UI thread with runOnUiThread.
 */
package pelrevo.smartlife.app.fragments.brandspromos_fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.adapters.PromoactionsAdapter;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

/**
 * AndroidAnnotations generates the PromosOfBrandFragment_ subclass from this annotation, and
 * newInstance builds that subclass.
 */
@EFragment
public class PromosOfBrandFragment extends BasePromosFragment implements Titleable{

    /**
     * Bundle key under which newInstance stores the brand id and onCreate reads it back.
     */
    private static final String PARTNER_ID ="partner_id";
    private static final String TAG = "BRANDS_FRAGMENT";

    Brand partner;

    /**
     * The id goes in the arguments Bundle rather than a field, so it is still there if the system
     * recreates the fragment.
     */
    public static PromosOfBrandFragment newInstance(String partnerId){
        PromosOfBrandFragment brandsFragment = new PromosOfBrandFragment_();

        Bundle bundle = new Bundle();
        bundle.putString(PARTNER_ID, partnerId);
        brandsFragment.setArguments(bundle);

        return brandsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The brand request starts before the view exists; the header is only inserted when the
        // response arrives, into the inherited searchHeaderContainer.
        getPartnerInfo(getArguments().getString(PARTNER_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void getPartnerInfo(String partnerId){

        RetrofitCallback responceCallbackGetBrand = new RetrofitCallback() {
            @Override
            public void complete(Response response) {
                // partner must be set before loadPromoactions and updateToolbar run below, because
                // both read it.
                partner = (Brand)response.getData();
                // Order on the UI thread: header first, then the promo request for this brand,
                // then the toolbar title.
                getActivity().runOnUiThread( () -> {
                    View partnerHeaderBunner = inflater.inflate(R.layout.brand_header, null);
                    addPartnerBunnerView(searchHeaderContainer, partnerHeaderBunner);
                    loadPromoactions();
                    updateToolbar();
                });

            }

            // A failed brand lookup leaves partner null. No header is added and no promos are
            // requested; the connection error is shown.
            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show());
                }
            }
        };

        // Errors that are not a RetrofitError are dropped here, so only Retrofit failures reach
        // the toast.
        NetworkHelper.getBrandInfo(partnerId).subscribe((Response brandResponse) -> {
            responceCallbackGetBrand.complete(brandResponse);
        }, throwable -> {
            if (throwable instanceof RetrofitError) {
                responceCallbackGetBrand.failure( (RetrofitError) throwable);
            }
        });

    }

    /**
     * The header is added to the container before it is filled, so with a null partner it stays
     * attached but empty and not clickable. A click opens FragmentBrand for this brand.
     */
    final void addPartnerBunnerView(LinearLayout rootView, View partnerHeaderBunner){

        rootView.addView(partnerHeaderBunner);

        ImageView partnerImage = (ImageView) partnerHeaderBunner.findViewById(R.id.brandHeaderIV);
        ImageView subcategoryImageView =  (ImageView) partnerHeaderBunner.findViewById(R.id.partner_subcategory_imageview);
        TextView partnerName =  (TextView) partnerHeaderBunner.findViewById(R.id.partner_title);
        TextView partnerViews =  (TextView) partnerHeaderBunner.findViewById(R.id.partner_views);
        TextView partnerLikes =  (TextView) partnerHeaderBunner.findViewById(R.id.partner_likes);
        TextView partnerPurchases =  (TextView) partnerHeaderBunner.findViewById(R.id.partner_purchases);
        TextView partnerDiscount =  (TextView) partnerHeaderBunner.findViewById(R.id.brandDiscount);

        if (partner != null) {

            // Null or empty image paths skip Glide, leaving the layout's default image in place.
            if (partner.getImg_url() != null && !partner.getImg_url().isEmpty()) {
                Glide.with(this).load(partner.getImg_url()).centerCrop().into(partnerImage);
            }

            if (partner.getSubcategoryIconPath() != null && !partner.getSubcategoryIconPath().isEmpty()) {
                Glide.with(this).load(partner.getSubcategoryIconPath()).into(subcategoryImageView);
            }

            partnerName.setText(partner.getTitle());
            partnerViews.setText(partner.getViews());
            partnerLikes.setText(partner.getLikes());
            partnerPurchases.setText(partner.getPurchases());
            partnerDiscount.setText(partner.getPercent());

            // The listener reads partner.getId() when clicked, not when attached.
            partnerHeaderBunner.setOnClickListener( v -> ((FragmentHolderActivity) getActivity()).addFragment(FragmentBrand.newInstance(partner.getId())) );

        }

    }

    /**
     * Used when a promo response fails validation: a new adapter over an empty list replaces the
     * old one, so promos shown earlier are cleared.
     */
    final void setEmptyAdapter(){

        List<PromoData> brandPromos = new ArrayList<>();

        promoactionsAdapter = new PromoactionsAdapter(getActivity(), (ArrayList<PromoData>)brandPromos);

        getActivity().runOnUiThread( () -> listView.setAdapter(promoactionsAdapter));
    }

    /**
     * Promo results are ignored once the fragment has no activity. A valid response is cast to a
     * PromoData list and wrapped in a new adapter whose product clicks open FragmentPromo; an
     * invalid one installs the empty adapter. Both paths stop the spinner.
     */
    private RetrofitCallback responseCallbackPromos = new RetrofitCallback() {
        @Override
        public void complete(Response response) {

            if(getActivity() != null) {

                if (((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                    List<PromoData> brandPromos = (List<PromoData>) response.getData();

                    promoactionsAdapter = new PromoactionsAdapter(getActivity(), (ArrayList<PromoData>) brandPromos);

                    promoactionsAdapter.setProductClickListener( productId -> ((FragmentHolderActivity) getActivity()).addFragment(FragmentPromo.newInstance(productId)));

                    getActivity().runOnUiThread( () -> listView.setAdapter(promoactionsAdapter));
                    Log.e(TAG, "GetBrand`sPromos success");
                } else {
                    setEmptyAdapter();
                }

                // Runs after either branch, so a pull-to-refresh ends whether or not the data was
                // valid.
                getActivity().runOnUiThread( () -> refreshLayout.setRefreshing(false));
            }
        }

        @Override
        public void failure(RetrofitError error) {

            if(getActivity() != null) {

                getActivity().runOnUiThread( () -> {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                });

                Log.e(TAG, "GetBrands failure");
            }

        }
    };

    /**
     * Turns the action bar's custom view back off before the fragment stops.
     */
    @Override
    public void onStop() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        super.onStop();
    }


    @Override
    public void loadPromoactions() {
        // partner stays null until the brand info arrives. A refresh before that sends no request
        // and stops the spinner at once.
        if (partner != null) {
            // The answer arrives in responseCallbackPromos, which replaces the adapter rather than
            // appending.
            NetworkHelper.getPromosByBrandId(responseCallbackPromos, partner.getId());
        } else {
            refreshLayout.setRefreshing(false);
        }
    }


    /**
     * The title comes from the loaded brand, so this is called only after partner is set;
     * updateMessageCounter is inherited.
     */
    @Override
    public void updateToolbar() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(partner.getTitle());
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);

        updateMessageCounter();
    }

}
