/*
 * Shows a single promo whose id comes from the newInstance arguments. onViewCreated fetches it,
 * and showPromoContent stores the result in promoData and fills the RecyclerView through
 * PromoAdapter. The map, contacts, favorite and share actions read that promoData. A TimerTask
 * writes the remaining time into a toolbar TextView once a second. showPromoContent, updateToolbar
 * and onResume restart it, and onPause and most navigation handlers cancel it. Like and favorite
 * requests report through RetrofitCallbacks that hide progress and then show a toast or a
 * full-registration dialog.
 */
package pelrevo.smartlife.app.fragments.brandspromos_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.activity.ImagesPreviewActivity;
import pelrevo.smartlife.app.adapters.PromoAdapter;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.BaseFragment;
import pelrevo.smartlife.app.fragments.FragmentComments;
import pelrevo.smartlife.app.fragments.FragmentStoresInMap;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.fragments.contacts_fragment.FragmentAllContacts;
import pelrevo.smartlife.app.fragments.profile_fragment.FragmentProfile;
import pelrevo.smartlife.app.helper.Utils;
import pelrevo.smartlife.app.instructions.usage_tips.InstructionListener;
import pelrevo.smartlife.app.instructions.usage_tips.PartnerPanelTipsFrag;
import pelrevo.smartlife.app.model.BlockData;
import pelrevo.smartlife.app.model.LikeData;
import pelrevo.smartlife.app.model.MobileService;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.model.Response;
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

public class FragmentPromo extends BaseFragment implements DialogFullRegistration.FullRegister, Titleable,
        PromoAdapter.ContentInteractionListener {

    /**
     * Bundle key for the promo id. newInstance writes it, and onViewCreated, showComment and
     * likePromo read it.
     */
    private static final String PROMO_ID = "promoId";

    /**
     * Assigned in updateToolbar. A timer tick that runs before then throws NullPointerException,
     * which the task's catch absorbs.
     */
    public TextView timerTV;

    @Bind(R.id.content_recycler_view)
    protected RecyclerView contentRecyclerView;

    @Bind(R.id.image_view_comments_back)
    protected ImageView commentsBack;

    @Bind(R.id.textview_comment_counter)
    protected TextView textViewCommentCounter;

    /**
     * Stays null until the promo request succeeds. Handlers that depend on it check for null
     * first.
     */
    public PromoData promoData;
    public SharedPreferencesHelper sharedPrefs;
    /**
     * The promo request, unsubscribed in onDestroyView so an answer landing after the view is gone
     * is dropped.
     */
    private Subscription promoSubscription;

    /**
     * For example, newInstance("42") stores "42" under PROMO_ID, and onViewCreated then requests
     * that promo.
     */
    public static FragmentPromo newInstance(String promo_id) {
        FragmentPromo fragment = new FragmentPromo();
        Bundle args = new Bundle();
        args.putString(PROMO_ID, promo_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_promo;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress indicator shown here is hidden in both the success branch and the error
        // branch below.
        showProgress();
        // Results arrive on the main thread, so hiding progress, the Toast and filling the
        // RecyclerView all happen on the UI thread. showPromoContent is what stores promoData.
        promoSubscription = NetworkHelper.getPromoInfo(getArguments().getString(PROMO_ID)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(promoResponse -> {
                    hideProgress();
                    showPromoContent(promoResponse.getData());
                },
                        throwable -> {
                    hideProgress();
                    Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                });
    }

    @OnClick(R.id.button_comments)
    protected void showComment() {
        // The countdown stops before the comments screen replaces this one. onResume starts it
        // again when the user returns.
        if (timerTask != null) {
            timerTask.cancel();
        }
        ((FragmentHolderActivity) getActivity()).addFragment(
                FragmentComments.newInstance(getArguments().getString(PROMO_ID)));
    }

    @OnClick(R.id.button_favorite)
    protected void addBrandToFavorites(){
        // Favoriting needs the brand id from the loaded promo, so taps made before loading, or on
        // a promo without a brand, do nothing.
        if(promoData != null && promoData.getBrand() != null) {
            showProgress();
                // The result arrives in responseCallbackFavorite, which hides the progress shown
                // here.
                NetworkHelper.addBrandToFavorites(
                        responseCallbackFavorite,
                        SharedPreferencesHelper.getToken(getActivity()),
                        promoData.getBrand().getId());
        }
    }

    @OnClick(R.id.button_like)
    protected void likePromo(){
        showProgress();
            // Uses the id from the arguments rather than promoData, so a like can be sent before
            // the promo has loaded.
            NetworkHelper.likePromo(
                    responseCallbackLikePromo,
                    SharedPreferencesHelper.getToken(getActivity()),
                    getArguments().getString(PROMO_ID));
    }

    @OnClick(R.id.button_shops_info)
    protected void shopsInfo(){
        if(timerTask!=null){
            timerTask.cancel();
        }
        if (promoData != null)
            ((FragmentHolderActivity) getActivity()).addFragment(
                    FragmentAllContacts.newInstance(promoData.getContactsInfo()));
    }

    @OnClick(R.id.button_map)
    protected void storesOnMap(){
        if(promoData!=null) {
            timerTask.cancel();
            // Posted sticky so that FragmentStoresInMap can read the stores after it is created,
            // not only if it is already subscribed.
            EventBus.getDefault().postSticky(new Stores(promoData.getStores()));
            ((FragmentHolderActivity) getActivity()).addFragment(FragmentStoresInMap.newInstance());
        }
    }

    /**
     * Sends the title as the subject and the image URL as plain text through a system chooser. The
     * MIME type is declared as image/png.
     */
    private void sharePromoaction(PromoData promoData){
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, promoData.getTitle());
        share.putExtra(Intent.EXTRA_TEXT, promoData.getImg_url());
        startActivity(Intent.createChooser(share, getString(R.string.share_content_intent_title)));
    }

    @Override
    public void updateToolbar() {
        // Restarts the countdown when data is already present. Before data loads, showPromoContent
        // starts it later.
        if(promoData!=null)
            timerInit(promoData.getEnds_at());
        View v = getActivity().getLayoutInflater().inflate(R.layout.centered_title_view, null);
        timerTV = (TextView) v.findViewById(R.id.timerTextView);
        v.findViewById(R.id.shareButtonImage).setOnClickListener((view) -> {
            if (promoData != null)
                sharePromoaction(promoData);
        });
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.CENTER;
        ((ActionBarActivity) getActivity()).getSupportActionBar().setCustomView(v, layout);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        // scaledDensity turns 50 scaled units into pixels. For example, a scale of 2.0 gives 100
        // px of right padding.
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        timerTV.setPadding(0, 0, (int) (50*scale), 0);
    }

    /**
     * The only countdown task the fragment keeps. timerInit cancels the previous one before
     * replacing it.
     */
    private TimerTask timerTask;


    @Override
    public void onResume() {
        super.onResume();
        // Resumes the countdown that onPause cancelled. On the first resume promoData is usually
        // still null, so showPromoContent starts it instead.
        if(promoData!=null && promoData.getEnds_at()!=null) {
            timerInit(promoData.getEnds_at());
        }
        // Posted through the RecyclerView's handler, 10 ms later on the UI thread. getView() then
        // supplies the button panel for the tips.
        contentRecyclerView.postDelayed(() -> showPanelTipsIfFirst(getView().findViewById(R.id.container_buttons)),10);
    }

    @Override
    public void onPause() {
        super.onPause();
           if(timerTask != null){
                timerTask.cancel();
           }
    }

    /**
     * The tips fragment is built on every call but is added over android.R.id.content only the
     * first time. The preference is set right after the add, so the tips never come back even if
     * they are not read through. onInstructionRead removes them.
     */
    private void showPanelTipsIfFirst(View panelView){
        PartnerPanelTipsFrag partnerPanelTipsFrag = new PartnerPanelTipsFrag();
        if(panelView != null && !SharedPreferencesHelper.isPromoPanelInstructionsShowed(getActivity())){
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
                    if(partnerPanelTipsFrag!=null) {
                        getFragmentManager().beginTransaction().remove(partnerPanelTipsFrag).commit();
                    }
                }
            });
            getFragmentManager().beginTransaction().add(android.R.id.content, partnerPanelTipsFrag, PartnerPanelTipsFrag.TAG).commit();
            SharedPreferencesHelper.setPromoPanelInstructionShowed(getActivity());
        }
    }

    /**
     * Each call cancels the task it replaces, creates a new Timer and keeps the new task in
     * timerTask. The first tick runs at once, then every 1000 ms at a fixed rate.
     */
    private void timerInit(String endsTime) {
        if (timerTask != null) {
            timerTask.cancel();
        }
        // Each call creates a fresh Timer. Only the task is kept, in timerTask.
        Timer timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the TextView is updated through
                // runOnUiThread. Ticks that come after the fragment is detached skip the update.
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(() -> {
                        try {
                            // The remaining time is recomputed from endsTime on every tick, so the
                            // display does not drift even if ticks are late.
                            timerTV.setText(Utils.timeToEndString(endsTime));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        };
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Builds a new adapter on every call, with the promo as its header and its blocks as the
     * items. showLikePressResult later refreshes position 0 after changing this same promoData
     * object.
     */
    private void showPromoContent(PromoData promoData) {
        this.promoData = promoData;
        PromoAdapter adapter = new PromoAdapter();
        List<BlockData> blocks = promoData.getBlocks();
        adapter.setHeader(promoData);
        adapter.setItems(blocks);
        adapter.setContentInteractionListener(this);
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        contentRecyclerView.setAdapter(adapter);
        timerInit(promoData.getEnds_at());
    }

    @Override
    public void onDestroyView() {
        // Stops the promo request so that a late answer does not touch the destroyed views.
        promoSubscription.unsubscribe();
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        super.onDestroyView();
    }

    /**
     * ImagesPreviewActivity receives the image list under "uris" and the start index under
     * "selected".
     */
    private void showImagesPreviewActivity(String[] promoImages, int currentPosition){
        Intent imagePreviewIntent = new Intent(getActivity(), ImagesPreviewActivity.class);
        imagePreviewIntent.putExtra("uris", promoImages);
        imagePreviewIntent.putExtra("selected", currentPosition);
        getActivity().startActivity(imagePreviewIntent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Reports the result of addBrandToFavorites. Progress is hidden only while the fragment is
     * still attached.
     */
    private RetrofitCallback responseCallbackFavorite = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() != null) {
                hideProgress();
                // A valid response means the brand was added. For an error, both status codes are
                // checked independently. Any other code shows nothing.
                if (((FragmentHolderActivity)getActivity()).validateResponse(response)) {
                    showToast(getString(R.string.added_to_favorites));
                }
                else if(response.getStatus().equals("error")){
                    if (response.getStatus_code().equals("ALREADY_FAVORITED")){
                        showToast(getString(R.string.already_favorited));
                    }
                    // A partly registered user gets a dialog, built with the current token, that
                    // leads to full registration.
                    if (response.getStatus_code().equals("PARTIAL_REGISTRATION")){
                        String token = SharedPreferencesHelper.getToken(getActivity());
                        getActivity().runOnUiThread(() -> {
                            AlertDialogFullRegistration dialog = new AlertDialogFullRegistration(getActivity(), token);
                            dialog.show();
                        });
                    }
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity() != null) {
                hideProgress();
                getActivity().runOnUiThread(() -> {
                    Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                });
            }
        }
    };

    private RetrofitCallback responseCallbackLikePromo = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() != null) {
                hideProgress();
                if (((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                    // The raw Response is assigned to a typed one, so getData() is treated as
                    // LikeData without a runtime check.
                    Response<LikeData> likePromoResponse = response;
                    showLikePressResult(likePromoResponse.getData());
                } else if (response.getStatus().equals("error") && response.getStatus_code().equals("PARTIAL_REGISTRATION")) {
                    String token = SharedPreferencesHelper.getToken(getActivity());
                    getActivity().runOnUiThread(() -> {
                        AlertDialogFullRegistration dialog = new AlertDialogFullRegistration(getActivity(), token);
                        dialog.show();
                    });
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity() != null) {
                hideProgress();
                getActivity().runOnUiThread(() -> {
                    Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                });
            }
        }
    };

    public void showLikePressResult(LikeData likeData) {
        // Changes promoData and the adapter on the UI thread, because the callback may run on
        // another thread.
        getActivity().runOnUiThread(() -> {
            // The server's answer is taken as it is: its action ("1" liked, "0" not) and its
            // already updated count, which the header then shows.
            promoData.setIs_liked(likeData.getAction());
            promoData.setLikes(likeData.getLikes());
            // Redraws only the header row, which shows the new liked state and count.
            contentRecyclerView.getAdapter().notifyItemChanged(0);
            // An action equal to LIKE shows the like toast. Any other value shows the dislike
            // toast.
            if (LikeData.LIKE.equals(likeData.getAction())) {
                showLikeToast();
            } else {
                showDislikeToast();
            }
        });
    }

    /**
     * A toast with a custom layout, centred vertically.
     */
    protected void showLikeToast() {
        getActivity().runOnUiThread(() -> {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast, null);
            Toast toast = new Toast(getActivity());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        });
    }

    protected void showDislikeToast(){
        getActivity().runOnUiThread(() -> {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.dislike_toast, null);
            Toast toast = new Toast(getActivity());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        });
    }

    protected void showToast(String text){
        getActivity().runOnUiThread(() -> {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Called through DialogFullRegistration.FullRegister and opens the profile screen on the UI
     * thread.
     */
    @Override
    public void complete() {
        getActivity().runOnUiThread(() -> {
            ((FragmentHolderActivity) getActivity()).addFragment(FragmentProfile.newInstance());
        });
    }


    @Override
    public void onPartnerButtonClick(String brandId) {
        if(timerTask!=null){
            timerTask.cancel();
        }
        // A null or empty brand id leaves the user on this screen. The countdown has already been
        // cancelled by then.
        if(!TextUtils.isEmpty(brandId))
            ((FragmentHolderActivity)getActivity()).addFragment(PromosOfBrandFragment.newInstance(brandId));
    }

    @Override
    public void onInsuranceServiceClick(String partnerId) {
        if (timerTask != null) {
            timerTask.cancel();
        }
        ((FragmentHolderActivity) getActivity()).addFragment(InsuranceServices.newInstance(Long.parseLong(partnerId)));
    }

    @Override
    public void onMobileServiceClick(MobileService mobileService) {
        if(timerTask != null) {
            timerTask.cancel();
        }
        ((FragmentHolderActivity) getActivity()).addFragment(MobileServiceOptions.newInstance(mobileService));
    }

    @Override
    public void onImageSlideClick(String[] promoImages, int currentPosition) {
        // Opens the preview activity at the tapped image's index.
        showImagesPreviewActivity(promoImages, currentPosition);
    }
}
