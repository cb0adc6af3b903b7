/*
 * Shows a single brand. onViewCreated fetches the brand by the id given to newInstance, keeps it
 * and its stores, and hands it to a PartnerInfoAdapter that fills the recycler list. The bound
 * buttons open comments, contacts and the stores map, or send like and favorite requests. Answers
 * to those requests arrive in the two RetrofitCallback fields, which close the shared
 * progressDialog and show a toast or a full-registration prompt. Most screens opened from here go
 * through a cast to FragmentHolderActivity, so the host activity must be of that type.
 */
package pelrevo.smartlife.app.fragments.brandspromos_fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.activity.ImagesPreviewActivity;
import pelrevo.smartlife.app.adapters.PartnerInfoAdapter;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.BaseFragment;
import pelrevo.smartlife.app.fragments.FragmentBrandComments;
import pelrevo.smartlife.app.fragments.FragmentStoresInMap;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.fragments.contacts_fragment.FragmentAllContacts;
import pelrevo.smartlife.app.fragments.profile_fragment.FragmentProfile;
import pelrevo.smartlife.app.instructions.usage_tips.InstructionListener;
import pelrevo.smartlife.app.instructions.usage_tips.PartnerPanelTipsFrag;
import pelrevo.smartlife.app.model.BlockData;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.LikeData;
import pelrevo.smartlife.app.model.MobileService;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.model.Store;
import pelrevo.smartlife.app.model.Stores;
import pelrevo.smartlife.app.specialpartners.insurance.InsuranceServices;
import pelrevo.smartlife.app.specialpartners.kcell.MobileServiceOptions;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.SharedPreferencesHelper;
import pelrevo.smartlife.app.view.AlertDialogFullRegistration;
import pelrevo.smartlife.app.view.DialogFullRegistration;

import retrofit.RetrofitError;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Fragment which shows all available information about brand on the screen
 */
public class FragmentBrand extends BaseFragment implements DialogFullRegistration.FullRegister, Titleable,
        PartnerInfoAdapter.ContentInteractionListener {
    /**
     * Argument key under which newInstance stores the brand id; onCreate and onViewCreated read it
     * back.
     */
    private static final String PARTNER_ID = "brandId";
    private static final String TAG = "BrandInfo";
    @Bind(R.id.partner_info_recycler)
    protected RecyclerView contentRecyclerView;
    @Bind(R.id.image_view_comments_back)
    protected ImageView commentsBack;
    @Bind(R.id.textview_comment_counter)
    protected TextView textviewCommentCounter;
    /**
     * The loaded brand, null until the brand request succeeds; shopsInfo and sharing do nothing
     * while it is null.
     */
    private Brand mPartner;
    /**
     * Id sent with the comment, like and favorite actions; it stays "0" when the fragment was
     * created without arguments.
     */
    private String brandId = "0";
    /**
     * Taken from the brand's stores on load; storesOnMap treats null or empty as having no
     * addresses.
     */
    private List<Store> brandStores;
    /**
     * Shared by the like and favorite requests: progressDialogInit replaces it, and either
     * callback cancels whatever dialog it holds.
     */
    ProgressDialog progressDialog;
    /**
     * The brand request, unsubscribed in onDestroyView so an answer landing after the view is gone
     * is dropped.
     */
    private Subscription brandSubscription;
    /**
     * Handles the like answer. Success passes the response to showLikePressResult, and an error
     * with code PARTIAL_REGISTRATION opens the full-registration alert with the stored token. Any
     * other status only closes the dialog.
     */
    private RetrofitCallback responseCallbackLikeBrand = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            // The answer can arrive after the fragment has left its activity; without this check
            // the getActivity calls below would work on null.
            if (getActivity() == null) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            Response<LikeData> likePromoResponse = response;
            if (likePromoResponse.getStatus().equals("success")) {
                showLikePressResult(likePromoResponse);
            } else if (response.getStatus().equals("error")) {
                if (response.getStatus_code().equals("PARTIAL_REGISTRATION")) {
                    final String token = SharedPreferencesHelper.getToken(getActivity());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialogFullRegistration(getActivity(), token).show();
                        }
                    });
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // The dialog cancel and error toast run on the UI thread, and are skipped entirely
            // once the fragment is detached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        }
    };
    /**
     * Handles the favorite answer. Success and ALREADY_FAVORITED each show a plain toast, and
     * PARTIAL_REGISTRATION opens the full-registration alert. Other error codes only close the
     * dialog.
     */
    private RetrofitCallback responseCallbackFavorite = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() == null) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            if (response.getStatus().equals("success")) {
                showToast(getString(R.string.added_to_favorites));
            } else if (response.getStatus().equals("error")) {
                if (response.getStatus_code().equals("ALREADY_FAVORITED")) {
                    showToast(getString(R.string.already_favorited));
                }
                if (response.getStatus_code().equals("PARTIAL_REGISTRATION")) {
                    final String token = SharedPreferencesHelper.getToken(getActivity());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialogFullRegistration(getActivity(), token).show();
                        }
                    });
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        }
    };

    @Override
    public int getContentView() {
        return R.layout.fragment_brand;
    }

    /**
     * Loads the brand each time the view is created. showProgress is matched by hideProgress in
     * both the success and error branches. On success the brand and its stores are kept for the
     * buttons before the list is built, and results are observed on the main thread because they
     * touch views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProgress();
        brandSubscription = NetworkHelper.getBrandInfo(getArguments().getString(PARTNER_ID))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        Response partnerResponse = (Response) o;
                        hideProgress();
                        mPartner = (Brand) partnerResponse.getData();
                        brandStores = mPartner.getStores();
                        showPartnerContent((Brand) partnerResponse.getData());
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        hideProgress();
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        brandSubscription.unsubscribe();
        super.onDestroyView();
    }

    /**
     * Builds a fresh adapter per load, with the brand as the header row and its blocks as the rows
     * below it. The list's clicks come back to this fragment through the listener.
     */
    private void showPartnerContent(Brand partner) {
        PartnerInfoAdapter adapter = new PartnerInfoAdapter();
        List<BlockData> blocks = partner.getBlocks();
        adapter.setHeader(partner);
        adapter.setItems(blocks);
        adapter.setContentInteractionListener(this);
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        contentRecyclerView.setAdapter(adapter);
    }

    /**
     * Creates the fragment with the brand id in its arguments, which onCreate and onViewCreated
     * read. Arguments are kept by the framework when the fragment is recreated, so the id survives
     * that.
     */
    public static FragmentBrand newInstance(String brand_id) {
        FragmentBrand fragment = new FragmentBrand();
        Bundle args = new Bundle();
        args.putString(PARTNER_ID, brand_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This click is added by ButterKnife in ViewBinder
     */
    @OnClick(R.id.button_comments)
    protected void showComment() {
        ((FragmentHolderActivity) getActivity())
                .addFragment(FragmentBrandComments.newInstance(brandId));
    }

    /**
     * This click is added by ButterKnife in ViewBinder
     */
    @OnClick(R.id.button_favorite)
    protected void addBrandToFavorites() {
        // The dialog is shown before the request is sent; responseCallbackFavorite closes it when
        // an answer arrives while the fragment is attached.
        progressDialogInit();
        String token = SharedPreferencesHelper.getToken(getActivity());
        NetworkHelper.addBrandToFavorites(responseCallbackFavorite, token, brandId);
    }

    /**
     * This click is added by ButterKnife in ViewBinder
     */
    @OnClick(R.id.button_like)
    protected void likePromo() {
        // Same pattern as the favorite button, but the answer goes to responseCallbackLikeBrand.
        progressDialogInit();
        String token = SharedPreferencesHelper.getToken(getActivity());
        NetworkHelper.likeBrand(responseCallbackLikeBrand, token, brandId);
    }

    /**
     * This click is added by ButterKnife in ViewBinder
     */
    @OnClick(R.id.button_shops_info)
    protected void shopsInfo() {
        // Nothing happens before the brand has loaded or when it has no contacts info.
        if ((mPartner != null) && (mPartner.getContactsInfo() != null)) {
            ((FragmentHolderActivity) getActivity())
                    .addFragment(FragmentAllContacts.newInstance(mPartner.getContactsInfo()));
        }

    }

    /**
     * This click is added by ButterKnife in ViewBinder
     */
    @OnClick(R.id.button_map)
    protected void storesOnMap() {
        if ((brandStores != null) && (brandStores.size() > 0)) {
            // The stores travel as a sticky event because FragmentStoresInMap.newInstance takes no
            // arguments. A sticky post stays stored, so a subscriber that registers later, such as
            // the new map fragment, can still receive it.
            EventBus.getDefault().postSticky(new Stores(brandStores));
            ((FragmentHolderActivity) getActivity())
                    .addFragment(FragmentStoresInMap.newInstance());
        } else {
            // Covers both a brand not yet loaded (null list) and a brand with zero stores.
            Toast.makeText(getActivity(), getString(R.string.address_list_is_empty), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Reads the brand id early so the button handlers can use it; without arguments brandId keeps
     * its default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            brandId = getArguments().getString(PARTNER_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting through the recycler's handler with a 10 ms delay runs the check after onResume
        // returns. getView is read inside the runnable, at the time it runs.
        contentRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPanelTipsIfFirst(getView().findViewById(R.id.container_buttons));
            }
        }, 10);

    }

    /**
     * Shows the panel tips overlay only while the stored preference flag is unset. The overlay is
     * added over android.R.id.content, with the five panel buttons as anchors. The flag is saved
     * right after the add is committed, so later resumes skip it. Reading the tips removes the
     * overlay fragment again.
     */
    private void showPanelTipsIfFirst(View panelView) {
        final PartnerPanelTipsFrag partnerPanelTipsFrag = new PartnerPanelTipsFrag();
        if ((panelView != null) && (!SharedPreferencesHelper.isPromoPanelInstructionsShowed(getActivity()))) {
            partnerPanelTipsFrag.setContactsIcon(panelView.findViewById(R.id.button_shops_info));
            partnerPanelTipsFrag.setMapIcon(panelView.findViewById(R.id.button_map));
            partnerPanelTipsFrag.setLikeIcon(panelView.findViewById(R.id.button_like));
            partnerPanelTipsFrag.setCommentsIcon(panelView.findViewById(R.id.button_comments));
            partnerPanelTipsFrag.setFavouriteIcon(panelView.findViewById(R.id.button_favorite));
            partnerPanelTipsFrag.addInstructionListener(new InstructionListener() {
                @Override
                public void onInstructionScroll() {

                }

                @Override
                public void onInstructionRead() {
                    if (partnerPanelTipsFrag != null) {
                        getFragmentManager().beginTransaction().remove(partnerPanelTipsFrag).commit();
                    }
                }
            });
            getFragmentManager().beginTransaction().add(android.R.id.content, partnerPanelTipsFrag,
                    PartnerPanelTipsFrag.TAG).commit();
            SharedPreferencesHelper.setPromoPanelInstructionShowed(getActivity());
        }

    }


    /**
     * Sends the brand title as subject and its image URL as text. It is called from the toolbar
     * share button, where a brand that has not loaded yet makes the tap do nothing.
     */
    private void sharePartner(Brand brand) {
        if (brand != null) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_SUBJECT, brand.getTitle());
            intent.putExtra(android.content.Intent.EXTRA_TEXT, brand.getImg_url());
            startActivity(Intent.createChooser(intent, getString(R.string.share_content_intent_title)));
        }
    }

    /**
     * The keys "uris" and "selected" carry the image array and the index to open first; for
     * example, position 2 opens the third image.
     */
    private void showImagesPreviewActivity(String[] promoImages, int currentPosition) {
        Intent imagePreviewIntent = new Intent(getActivity(), ImagesPreviewActivity.class);
        imagePreviewIntent.putExtra("uris", promoImages);
        imagePreviewIntent.putExtra("selected", currentPosition);
        getActivity().startActivity(imagePreviewIntent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * An action value of "1" shows the like toast; any other value, including null, shows the
     * dislike toast.
     */
    public void showLikePressResult(final Response<LikeData> likePromoResponse) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("1".equals(likePromoResponse.getData().getAction())) {
                        showLikeToast();
                    } else {
                        showDislikeToast();
                    }
                }
            });
        }
    }

    /**
     * Uses an inflated custom layout as the toast view instead of text, centred vertically.
     */
    protected void showLikeToast() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View layout = getActivity().getLayoutInflater().inflate(R.layout.custom_toast, null);
                Toast toast = new Toast(getActivity());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        });
    }

    protected void showDislikeToast() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View layout = getActivity().getLayoutInflater().inflate(R.layout.dislike_toast, null);
                Toast toast = new Toast(getActivity());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        });
    }

    /**
     * Called from the favorite callback; posting to the UI thread keeps the toast work there
     * whichever thread makes the call.
     */
    protected void showToast(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates a new dialog for each request and keeps it in progressDialog, where the callbacks
     * find it to cancel.
     */
    protected void progressDialogInit() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435...");
        progressDialog.show();
    }

    /**
     * Callback from the full-registration dialog: once registration completes, the profile screen
     * is opened.
     */
    @Override
    public void complete() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((FragmentHolderActivity) getActivity()).addFragment(FragmentProfile.newInstance());
            }
        });

    }

    /**
     * Sets the title and puts a right-aligned share button into the action bar as a custom view.
     * The click reads mPartner at tap time, so it shares whichever brand has loaded by then.
     */
    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.brand));
        View view = getActivity().getLayoutInflater().inflate(R.layout.share_button_right_layout, null);
        RelativeLayout shareButtonLayout = (RelativeLayout) view.findViewById(R.id.shareButtonLayout);
        shareButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePartner(mPartner);
            }
        });
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.RIGHT;
        ((ActionBarActivity) getActivity()).getSupportActionBar().setCustomView(view, layout);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
    }


    /**
     * partnerId must be a decimal number; Long.parseLong throws NumberFormatException otherwise.
     */
    @Override
    public void onInsuranceServiceClick(String partnerId) {
        ((FragmentHolderActivity) getActivity()).addFragment(InsuranceServices.newInstance(Long.parseLong(partnerId)));
    }

    @Override
    public void onMobileServiceClick(MobileService mobileService) {
        ((FragmentHolderActivity) getActivity()).addFragment(MobileServiceOptions.newInstance(mobileService));
    }

    /**
     * Forwards image taps from the list to the full-screen preview.
     */
    @Override
    public void onImageSlideClick(String[] promoImages, int currentPosition) {
        showImagesPreviewActivity(promoImages, currentPosition);
    }


}
