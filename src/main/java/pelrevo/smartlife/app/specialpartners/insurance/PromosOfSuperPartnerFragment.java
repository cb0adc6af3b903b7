/*
 * Shows one partner's promotions list under a header describing that partner. newInstance stores
 * the partner id in the arguments. onCreate then starts two independent requests: the promotions
 * go through a Retrofit callback, and the partner info comes through a subscription. When the
 * partner arrives it is kept in a field. A header is then inflated and filled, and the toolbar
 * title is set. The promotions callback installs a filled or empty adapter and stops the refresh
 * indicator. Both paths post their view changes through runOnUiThread and check again inside for a
 * detached fragment.
 */
package pelrevo.smartlife.app.specialpartners.insurance;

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
import pelrevo.smartlife.app.fragments.brandspromos_fragments.BasePromosFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentBrand;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentPromo;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.ProductClickListener;

import retrofit.RetrofitError;

/**
 * Фрагмент - отображает акции партнёра с шапкой информации о нём
 */
@EFragment
public class PromosOfSuperPartnerFragment
        extends BasePromosFragment
        implements Titleable {

    /**
     * Used only as the tag for the log lines in the promotions callback.
     */
    private static final String TAG = "BRANDS_FRAGMENT";
    /**
     * Key under which newInstance stores the partner id in the fragment arguments.
     */
    private static final String PARTNER_ID = "partner_id";
    private String partnerId;
    /**
     * Null until the partner info response arrives. It is set even if the fragment has detached by
     * then.
     */
    private Brand partner;

    /**
     * Метод создания фмнрмента
     *
     * @return объект фрагмента
     */
    public static PromosOfSuperPartnerFragment newInstance(String partnerId) {

        // The AndroidAnnotations subclass is created because @EFragment requires it. partnerId is
        // kept in the arguments, so a recreated fragment has it too; onCreate reads it before both
        // requests.
        PromosOfSuperPartnerFragment fragment = new PromosOfSuperPartnerFragment_();

        Bundle args = new Bundle();
        args.putString(PARTNER_ID, partnerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment created any other way has no
        // arguments here.
        partnerId = getArguments().getString(PARTNER_ID);

        // The promotions request is sent before the partner request. Their replies may arrive in
        // either order, since the list and the header use separate views.
        loadPromoactions();

        NetworkHelper.getBrandInfo(partnerId)
                .subscribe(partnerResponse -> {
                            partner = partnerResponse.getData();

                            // Checked before posting, because runOnUiThread needs the activity.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(() -> {
                                // Checked again, as the fragment may detach while this waits:
                                // a recreated activity pops its restored screens before they
                                // have a view.
                                if (getActivity() == null) {
                                    return;
                                }
                                // Inflated with no parent and then added to the search header
                                // container inherited from the base class.
                                View partnerHeaderBunner = inflater.inflate(R.layout.brand_header, null);
                                addPartnerBunnerView(searchHeaderContainer, partnerHeaderBunner);

                                // Called only after partner is set, since updateToolbar reads the
                                // partner's title.
                                updateToolbar();
                            });
                        },
                        throwable -> {
                        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Adds the header before filling it. With a null partner the header stays in place with its
     * layout defaults and no click handler.
     */
    private void addPartnerBunnerView(LinearLayout rootView, View partnerHeaderBunner) {
        rootView.addView(partnerHeaderBunner);

        ImageView partnerImage = (ImageView) partnerHeaderBunner.findViewById(R.id.brandHeaderIV);
        ImageView subcategoryImageView = (ImageView) partnerHeaderBunner.findViewById(R.id.partner_subcategory_imageview);
        TextView partnerName = (TextView) partnerHeaderBunner.findViewById(R.id.partner_title);
        TextView partnerViews = (TextView) partnerHeaderBunner.findViewById(R.id.partner_views);
        TextView partnerLikes = (TextView) partnerHeaderBunner.findViewById(R.id.partner_likes);
        TextView partnerPurchases = (TextView) partnerHeaderBunner.findViewById(R.id.partner_purchases);
        TextView partnerDiscount = (TextView) partnerHeaderBunner.findViewById(R.id.brandDiscount);
        LinearLayout partnerInfoContainer = (LinearLayout) partnerHeaderBunner.findViewById(R.id.container_info);

        if (partner != null) {

            // Mobile partners get a distinct background color on the info strip; others keep the
            // layout's color.
            if (partner.isMobilePartner()) {
                partnerInfoContainer.setBackgroundColor(getResources().getColor(R.color.kcell_normall));
            }

            // Image loads are skipped for null or empty URLs, so those image views keep whatever
            // the layout gives them.
            if (partner.getImg_url() != null && !partner.getImg_url().isEmpty()) {
                Glide.with(this)
                        .load(partner.getImg_url())
                        .centerCrop()
                        .into(partnerImage);
            }

            if (partner.getSubcategoryIconPath() != null && !partner.getSubcategoryIconPath().isEmpty()) {
                Glide.with(this)
                        .load(partner.getSubcategoryIconPath())
                        .into(subcategoryImageView);
            }

            partnerName.setText(partner.getTitle());
            partnerViews.setText(partner.getViews());
            partnerLikes.setText(partner.getLikes());
            partnerPurchases.setText(partner.getPurchases());
            partnerDiscount.setText(partner.getPercent());

            // Tapping the header opens the partner's full brand screen. The cast needs a
            // FragmentHolderActivity host.
            partnerHeaderBunner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FragmentHolderActivity)getActivity()).addFragment(FragmentBrand.newInstance(partner.getId()));
                }
            });
        }

    }

    /**
     * Replaces any earlier adapter with an empty list, so a rejected response clears the previous
     * promotions.
     */
    private void setEmptyAdapter() {

        // The adapter is built on the calling thread; only setting it on the list is posted to the
        // UI thread.
        promoactionsAdapter = new PromoactionsAdapter(getActivity(), new ArrayList<PromoData>());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dropped when the fragment was detached meanwhile (see onCreate).
                if (getActivity() == null) {
                    return;
                }
                listView.setAdapter(promoactionsAdapter);
            }
        });
    }


    @Override
    public void onStop() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        super.onStop();
    }

    @Override
    public void loadPromoactions() {
        // The callback field is initialized when the object is built, so it already exists when
        // onCreate runs this.
        NetworkHelper.getPromosByBrandId(responseCallbackPromos, partnerId);
    }

    @Override
    public void updateToolbar() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(partner.getTitle());
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        // Refreshes the message counter through the inherited helper, after the title is set.
        updateMessageCounter();
    }

    /**
     * Handles the promotions reply. A valid response installs a clickable list of promotions, and
     * a rejected one installs an empty list. Both paths then stop the pull-to-refresh indicator.
     */
    private RetrofitCallback responseCallbackPromos = new RetrofitCallback() {
        @Override
        public void complete(Response response) {

            // When the fragment is detached the response is dropped entirely, including the
            // refresh reset.
            if(getActivity() != null) {
                // The host activity decides whether the response counts as valid; if not, the list
                // is emptied.
                if (((FragmentHolderActivity)getActivity()).validateResponse(response)) {

                    // The response data is cast first to a List and then to an ArrayList of
                    // PromoData. Any other list type throws ClassCastException.
                    List<PromoData> brandPromos = (List<PromoData>) response.getData();
                    promoactionsAdapter = new PromoactionsAdapter(getActivity(), (ArrayList<PromoData>) brandPromos);
                    // Tapping a promotion opens its detail screen, using the product id the
                    // adapter passes back.
                    promoactionsAdapter.setProductClickListener(new ProductClickListener() {
                        @Override
                        public void productClick(String productId) {
                            ((FragmentHolderActivity)getActivity()).addFragment(FragmentPromo.newInstance(productId));
                        }
                    });

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dropped when the fragment was detached meanwhile (see onCreate).
                            if (getActivity() == null) {
                                return;
                            }
                            listView.setAdapter(promoactionsAdapter);
                        }
                    });

                    Log.e(TAG, "GetBrand`sPromos success");
                } else {
                    setEmptyAdapter();
                }

                // Posted on both the valid and rejected paths, so the refresh spinner always stops
                // once a response is handled.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped when the fragment was detached meanwhile (see onCreate).
                        if (getActivity() == null) {
                            return;
                        }
                        refreshLayout.setRefreshing(false);
                    }
                });
            }

        }

        @Override
        public void failure(RetrofitError error) {
            // A failure that arrives after detaching leaves no toast and no log line.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped when the fragment was detached meanwhile (see onCreate).
                        if (getActivity() == null) {
                            return;
                        }
                        refreshLayout.setRefreshing(false);
                        // Tells the user the server could not be reached, after the spinner has
                        // stopped.
                        Toast.makeText(getActivity(),
                                getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });

                Log.e(TAG, "GetBrands failure");
            }

        }
    };


}
