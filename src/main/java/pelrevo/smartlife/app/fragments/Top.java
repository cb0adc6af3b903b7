/*
 * Shows the top promotions list with a search header, a button panel and an unread-messages badge,
 * and runs first-use tips over them. init, onRefresh and updateToolbar request the list through
 * NetworkHelper.getTop. retrofitCallbackTop builds a PromoactionsAdapter, adds the search header
 * once, and then finds the first promo row to anchor TopPromoTipsFrag. Dismissing those tips opens
 * TopPanelTipsFrag over the button panel. onResume covers the screen with an EmptyFragment until
 * the promo tips replace it or removeEmptyFragment takes it away. The messages, history, QR and
 * profile buttons need a non-empty stored QR value; otherwise they show
 * AlertDialogFullRegistration.
 */
package pelrevo.smartlife.app.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.adapters.PromoactionsAdapter;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentPromo;
import pelrevo.smartlife.app.fragments.history_fragment.HistoryFragment;
import pelrevo.smartlife.app.fragments.messages_fragment.MessagesFragment;
import pelrevo.smartlife.app.fragments.profile_fragment.FragmentProfile;
import pelrevo.smartlife.app.instructions.usage_tips.InstructionListener;
import pelrevo.smartlife.app.instructions.usage_tips.TopPanelTipsFrag;
import pelrevo.smartlife.app.instructions.usage_tips.TopPromoTipsFrag;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.model.Store;
import pelrevo.smartlife.app.model.Stores;
import pelrevo.smartlife.app.model.UnreadNotificationCounter;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.ProductClickListener;
import pelrevo.smartlife.app.utils.SharedPreferencesHelper;
import pelrevo.smartlife.app.view.AlertDialogFullRegistration;
import pelrevo.smartlife.app.view.DialogFullRegistration;

import retrofit.RetrofitError;

@EFragment(R.layout.top_goods)
public class Top extends Fragment implements DialogFullRegistration.FullRegister, SwipeRefreshLayout.OnRefreshListener,Titleable {
    private static final String TAG = "TOP_FRAGMENT";

    @ViewById(R.id.top_goods_list_view)
    protected ListView listView;

    @ViewById(R.id.unread_messages_back)
    protected ImageView unreadNotifBack;

    @ViewById(R.id.unread_messages_text)
    protected TextView textviewNotifCounter;

    @Pref
    public SharedPrefs_ sharedPrefs;

    @ViewById(R.id.refresh_top_layout)
    protected SwipeRefreshLayout refreshTopLayout;

    /**
     * Holds the list from the latest successful getTop response; each success replaces it rather
     * than merging.
     */
    ArrayList<PromoData> topData;

    /**
     * Stays null until the first successful response. init reads null as "no list yet", and
     * showAllOnMap reads it as "nothing to show".
     */
    private PromoactionsAdapter topGoodsAdapter = null;

    // Set when init asks for the list, so the toolbar update that follows the fragment's own
    // transaction does not ask for it a second time.
    private boolean listAskedByInit;

    private static HashMap<Integer, ArrayList<DefaultSliderView>> cache = new HashMap<>();

    /**
     * Null until the search header is inflated, which is why onRefresh checks it before clearing
     * the text.
     */
    private EditText searchEditText;

    /**
     * Visible only while the search text is non-empty; tapping it empties the text.
     */
    public FrameLayout clearSearchFrame;

    /**
     * Read once in initSharedPrefs and sent with every request and to the registration dialog.
     */
    private String token;

    public boolean instructionDisplayed;

    // Set once a list request has failed or come back without a list: no first-run tips wait for
    // it, so onResume puts no cover over the screen.
    private boolean topFailed;

    public static Top newInstance() {
        return new Top_();
    }

    @Click(R.id.button_mail)
    protected void showMessages() {
        // An empty stored QR value sends the user to AlertDialogFullRegistration instead of the
        // next screen. The same check guards history, QR and profile.
        String qrUrl = sharedPrefs.getQr().get();
        if (!qrUrl.isEmpty()) {
            ((FragmentHolderActivity) getActivity()).addFragment(MessagesFragment.newInstance());
        } else {
            new AlertDialogFullRegistration(getActivity(), token).show();
        }
    }

    @Click(R.id.history_button)
    protected void showHistory() {
        String qrUrl = sharedPrefs.getQr().get();
        if (!qrUrl.isEmpty()) {
            ((FragmentHolderActivity) getActivity()).addFragment(HistoryFragment.newInstance());
        } else {
            new AlertDialogFullRegistration(getActivity(), token).show();
        }
    }

    @Click(R.id.button_all_on_map)
    protected void showAllOnMap() {
        // The stores come from the adapter, so the map shows only the stores of the promotions
        // currently loaded. postSticky keeps the Stores event on the bus, so FragmentStoresInMap
        // can still receive it when it registers after the post.
        if (topGoodsAdapter != null && topGoodsAdapter.getStoreList().size() > 0) {
            List<Store> storeList = topGoodsAdapter.getStoreList();
            EventBus.getDefault().postSticky(new Stores(storeList));
            ((FragmentHolderActivity)getActivity()).addFragment(FragmentStoresInMap.newInstance());
        } else {
            // Shown when no list has loaded yet or the adapter has no stores.
            Toast.makeText(getActivity(),"На текущий момент акции отсутствуют", Toast.LENGTH_LONG).show();
        }
    }

    @Click(R.id.button_qr)
    protected void showQr() {
        String qrUrl = sharedPrefs.getQr().get();
        if (!qrUrl.isEmpty()) {
            ((FragmentHolderActivity)getActivity()).addFragment(FragmentQrCode.newInstance());
        } else {
            new AlertDialogFullRegistration(getActivity(), token).show();
        }
    }

    @Click(R.id.button_profile)
    protected void showProfile() {
        String qrUrl = sharedPrefs.getQr().get();
        if (!qrUrl.isEmpty()) {
            ((FragmentHolderActivity)getActivity()).addFragment(FragmentProfile.newInstance());
        } else {
            new AlertDialogFullRegistration(getActivity(), token).show();
        }
    }

    /**
     * updateToolbar sets this same title again, together with the share button.
     */
    @AfterViews
    public void setTitle(){
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("\u0422\u043e\u043f");
    }

    @AfterInject
    protected void initSharedPrefs() {
        // @AfterInject runs before @AfterViews, so the token is already set when init sends its
        // requests.
        token = sharedPrefs.getToken().get();
    }

    @AfterViews
    protected void init() {
        // Only an instance that has no adapter yet fetches here. When the view is rebuilt and an
        // adapter is kept, updateToolbar fetches instead, because it finds the new list without a
        // header.
        if (topGoodsAdapter == null) {
            listAskedByInit = true;
            NetworkHelper.getTop(retrofitCallbackTop, token);
        }
        // The unread count is requested on every view build, whether or not the list is fetched.
        NetworkHelper.getUnreadNotifications(retrofitCallbackUnreadNotif, token, sharedPrefs.getGCMToken().get());
        refreshTopLayout.setOnRefreshListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, matching the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void complete() {
        ((FragmentHolderActivity)getActivity()).addFragment(FragmentProfile.newInstance());
    }

    @Override
    public void onRefresh() {
        // Clearing the text fires onTextChanged with an empty string. That resets the adapter
        // filter and hides the clear button before the new list arrives.
        if (searchEditText != null){
            searchEditText.setText("");
        }
        // The spinner stays on until retrofitCallbackTop turns it off in complete or in failure.
        refreshTopLayout.setRefreshing(true);
        NetworkHelper.getTop(retrofitCallbackTop, token);
    }

    private RetrofitCallback retrofitCallbackTop = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            // A response that arrives after the fragment has detached is dropped, since
            // getActivity is null then.
            if (getActivity() != null) {
                // Responses that validateResponse rejects fall through to the RESULT_EMPTY check.
                // In every case the spinner is stopped below.
                if (((FragmentHolderActivity)getActivity()).validateResponse(response)) {
                    // The payload is taken to be a list of PromoData; the assignment from the raw
                    // Response is unchecked.
                    Response<ArrayList<PromoData>> topResponse = response;
                    topData = topResponse.getData();
                    // Each success builds a new adapter. The search watcher reads the
                    // topGoodsAdapter field on every keystroke, so it always filters the newest
                    // adapter.
                    topGoodsAdapter = new PromoactionsAdapter(getActivity(), topData);
                    topGoodsAdapter.setProductClickListener(new ProductClickListener() {

                        @Override
                        public void productClick(String productId) {
                            ((FragmentHolderActivity)getActivity()).addFragment(FragmentPromo.newInstance(productId));
                        }
                    });

                    // Captures this response's adapter, so the posted runnable sets that adapter
                    // even if a later response has replaced the field by the time it runs.
                    final PromoactionsAdapter finalTopGoodsAdapter = topGoodsAdapter;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The header is added only once per ListView; a refresh reuses it and
                            // only swaps the adapter. It is added before setAdapter, which older
                            // Android versions required for header views.
                            if (listView.getHeaderViewsCount() == 0) {
                                View searchHeaderView = getActivity().getLayoutInflater().inflate(R.layout.search_header_layout, null);
                                searchEditText = (EditText) searchHeaderView.findViewById(R.id.search_header_edit_text);
                                clearSearchFrame = (FrameLayout) searchHeaderView.findViewById(R.id.clearSearchFrame);
                                clearSearchFrame.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        searchEditText.setText("");
                                    }
                                });

                                listView.addHeaderView(searchHeaderView);
                                searchEditText.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // Typing "ab" filters the rows for "ab" and shows the
                                        // clear button; deleting back to "" resets the filter and
                                        // hides the button.
                                        topGoodsAdapter.getFilter().filter(s.toString());
                                        if (s != null && !s.toString().isEmpty()) {
                                            clearSearchFrame.setVisibility(View.VISIBLE);
                                        } else {
                                            clearSearchFrame.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                            }
                            // Setting the adapter replaces all promo rows. The header added above
                            // stays.
                            listView.setAdapter(finalTopGoodsAdapter);
                            // Index 1 skips the search header to reach the first promo row
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing to do once Top has been replaced or destroyed
                                    // meanwhile.
                                    if (getActivity() == null) return;
                                    // getChildAt counts only on-screen children, so this is the
                                    // first promo row only while the header is still visible. It
                                    // is null when the list shows no promo rows.
                                    final View firstPromoInList = listView.getChildAt(1);
                                    if (firstPromoInList != null) {
                                        // After the 430 ms delay, a row that already has a size
                                        // gets its tips at once. Otherwise a layout listener waits
                                        // until the row has a width and a height.
                                        if (firstPromoInList.getWidth() > 0 && firstPromoInList.getHeight() > 0) {
                                            showPromoTipsIfFirst(firstPromoInList);
                                        } else {
                                            final ViewTreeObserver vto = firstPromoInList.getViewTreeObserver();
                                            if (vto.isAlive()) {
                                                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                    @Override
                                                    public void onGlobalLayout() {
                                                        if (firstPromoInList.getWidth() > 0 && firstPromoInList.getHeight() > 0) {
                                                            // The listener removes itself at the first layout
                                                            // where the row has a size, so this response starts
                                                            // the tips at most once.
                                                            vto.removeOnGlobalLayoutListener(this);
                                                            showPromoTipsIfFirst(firstPromoInList);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }, 430);
                        }
                    });
                }else if (response.getStatus().equals("error") && response.getStatus_code().equals("RESULT_EMPTY")){
                    // With an adapter, the old rows are cleared so an empty result leaves an empty
                    // list. With no adapter there is nothing to clear, and only the toast is
                    // shown.
                    if (topGoodsAdapter != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                topGoodsAdapter.clear();
                            }
                        });
                    }
                    showToast(getString(R.string.no_promo));
                }
                // This runs for every response while attached, whether it succeeded, came back
                // empty or was rejected.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTopLayout.setRefreshing(false);
                        // No header means no list was shown, so no tips will take the cover away.
                        if (listView.getHeaderViewsCount() == 0) removeEmptyFragment();
                    }
                });
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Any failure stops the spinner and removes the cover, since no tips will follow.
            if (getActivity() != null) getActivity().runOnUiThread(() -> {
                refreshTopLayout.setRefreshing(false);
                removeEmptyFragment();
            });
            // A RetrofitError without an HTTP response means no server reply was received, so only
            // that case gets the connection toast.
            if (getActivity() != null && error.getResponse() == null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    private RetrofitCallback retrofitCallbackUnreadNotif = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() != null) {
                if (((FragmentHolderActivity)getActivity()).validateResponse(response)) {
                    // The count arrives as a string and is parsed with Integer.parseInt; a
                    // non-numeric value throws NumberFormatException here.
                    final String unreadNotiCounter = ((UnreadNotificationCounter) response.getData()).getUnread();
                    // For example, "3" shows the badge with 3, while "0" hides the badge and
                    // empties its text.
                    if (Integer.parseInt(unreadNotiCounter) > 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                unreadNotifBack.setVisibility(View.VISIBLE);
                                textviewNotifCounter.setText(unreadNotiCounter);
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                unreadNotifBack.setVisibility(View.GONE);
                                textviewNotifCounter.setText("");
                            }
                        });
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
            // Every failure is logged, while the toast appears only if the fragment is still
            // attached.
            Log.e(TAG, "retrofitCallbackUnreadNotif failure");
        }
    };

    /**
     * Runs only until the promo tips have been marked as shown. It first removes the EmptyFragment
     * cover, then points the tips at icons inside the first promo row.
     */
    private void showPromoTipsIfFirst(View firstPromoInList){
        final TopPromoTipsFrag topPromoTipsFrag = new TopPromoTipsFrag();
        if(firstPromoInList != null && !SharedPreferencesHelper.isTopPromoInstructionsShowed(getActivity())) {
            // The fragment found for the content container is removed only when it is an
            // EmptyFragment, so other overlays are left alone.
            Fragment emptyFrag = getFragmentManager().findFragmentById(android.R.id.content);
            if(emptyFrag instanceof EmptyFragment){
                getFragmentManager().beginTransaction().remove(emptyFrag).commit();
            }
            // These views come from the row that was measured, so the tips can point at icons that
            // already have a size.
            topPromoTipsFrag.setViewsIcon(firstPromoInList.findViewById(R.id.views_icon));
            topPromoTipsFrag.setLikesIcon(firstPromoInList.findViewById(R.id.imageview_like_count));
            topPromoTipsFrag.setPurchasesIcon(firstPromoInList.findViewById(R.id.purchases_icon));
            topPromoTipsFrag.setPercentIcon(firstPromoInList.findViewById(R.id.percent_icon));
            topPromoTipsFrag.setNewPartnerIcon(firstPromoInList.findViewById(R.id.new_partner_container));

            topPromoTipsFrag.addInstructionListener(new InstructionListener() {
                @Override
                public void onInstructionScroll() {

                }

                @Override
                public void onInstructionRead() {
                    // Reading the promo tips removes them and then starts the panel tips over
                    // container_buttons. This chains the two first-use tips.
                    if (topPromoTipsFrag != null) {
                        getFragmentManager().beginTransaction().remove(topPromoTipsFrag).commit();
                    }
                    showPanelTipsIfFirst(getView().findViewById(R.id.container_buttons));
                }
            });
            getFragmentManager().beginTransaction().add(android.R.id.content, topPromoTipsFrag, TopPanelTipsFrag.TAG).commit();
            // The flag is stored as soon as the tips are added, not when they are read. Leaving
            // before reading therefore does not bring them back.
            SharedPreferencesHelper.setInstructionTopPromoShowed(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the promo tips are unseen and the list has not failed, one EmptyFragment covers
        // the screen. It stays until showPromoTipsIfFirst or removeEmptyFragment removes it.
        if(!SharedPreferencesHelper.isTopPromoInstructionsShowed(getActivity()) && !topFailed
                && getFragmentManager().findFragmentByTag("EMPTY_FRAGMENT") == null){
            // The cover is added before any list request returns, so the screen stays covered
            // until showPromoTipsIfFirst or removeEmptyFragment removes it.
            EmptyFragment emptyFragment = new EmptyFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, emptyFragment, "EMPTY_FRAGMENT").commit();
        }
    }

    /**
     * Takes the cover of onResume away when the list fails or comes back empty, as no tips
     * follow then.
     */
    private void removeEmptyFragment() {
        // topFailed is set on every call, including the headerless-success path. Later resumes
        // therefore add no cover.
        topFailed = true;
        // isAdded guards the fragment manager lookup when a callback arrives after the fragment
        // has detached. commitAllowingStateLoss avoids the IllegalStateException that a plain
        // commit throws after the activity's state has been saved.
        Fragment emptyFrag = isAdded() ? getFragmentManager().findFragmentByTag("EMPTY_FRAGMENT") : null;
        if (emptyFrag != null) {
            getFragmentManager().beginTransaction().remove(emptyFrag).commitAllowingStateLoss();
        }
    }

    /**
     * Runs once, like the promo tips. It points the tips at the five panel buttons and stores the
     * flag as soon as the tips are added.
     */
    private void showPanelTipsIfFirst(View panelView){
        final TopPanelTipsFrag topPanelTipsFrag = new TopPanelTipsFrag();
        if(panelView != null && !SharedPreferencesHelper.isTopPanelInstructionsShowed(getActivity())) {
            topPanelTipsFrag.setMessagesIcon(panelView.findViewById(R.id.button_mail));
            topPanelTipsFrag.setMapIcon(panelView.findViewById(R.id.button_all_on_map));
            topPanelTipsFrag.setQrIcon(panelView.findViewById(R.id.button_qr));
            topPanelTipsFrag.setHistoryIcon(panelView.findViewById(R.id.history_button));
            topPanelTipsFrag.setProfileIcon(panelView.findViewById(R.id.button_profile));

            topPanelTipsFrag.addInstructionListener(new InstructionListener() {
                @Override
                public void onInstructionScroll() {

                }

                @Override
                public void onInstructionRead() {
                    if (topPanelTipsFrag != null) {
                        // Reading the panel tips only removes them; no further tips follow.
                        getFragmentManager().beginTransaction().remove(topPanelTipsFrag).commit();
                    }
                }
            });
            getFragmentManager().beginTransaction().add(android.R.id.content, topPanelTipsFrag, TopPanelTipsFrag.TAG).commit();
            SharedPreferencesHelper.setInstructionTopPanelShowed(getActivity());
        }
    }

    @UiThread
    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    // EventBus needs at least one onEvent method on a registered subscriber
    public void onEvent(String args) {

    }

    @Override
    public void updateToolbar() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("\u0422\u043e\u043f");
        // A new share-button view is inflated on every call and replaces the previous custom view
        // on the action bar. A tap shares the app through the holder activity.
        View view = getActivity().getLayoutInflater().inflate(R.layout.share_button_right_layout, null);
        RelativeLayout shareButtonLayout = (RelativeLayout) view.findViewById(R.id.shareButtonLayout);
        shareButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentHolderActivity)getActivity()).shareApp();
            }
        });

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT);
        // The share button is placed at the right end of the action bar, at its content size.
        layout.gravity = Gravity.RIGHT;
        ((ActionBarActivity)getActivity()).getSupportActionBar().setCustomView(view, layout);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Zero headers means no top list has loaded yet, so the list is fetched unless init has
        // just asked for it. Otherwise only the unread count is refreshed.
        if(this.listView.getHeaderViewsCount() == 0 && !listAskedByInit){
            NetworkHelper.getTop(retrofitCallbackTop, token);
        }else{
            NetworkHelper.getUnreadNotifications(retrofitCallbackUnreadNotif, token, sharedPrefs.getGCMToken().get());
        }
        // Clearing the flag here means only the first updateToolbar after init skips the list
        // request; later calls fetch again while the list has no header.
        listAskedByInit = false;
    }
}
