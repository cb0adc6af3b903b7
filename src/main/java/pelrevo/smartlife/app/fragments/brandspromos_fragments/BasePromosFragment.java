package pelrevo.smartlife.app.fragments.brandspromos_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.adapters.PromoactionsAdapter;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.FragmentQrCode;
import pelrevo.smartlife.app.fragments.FragmentStoresInMap;
import pelrevo.smartlife.app.fragments.history_fragment.HistoryFragment;
import pelrevo.smartlife.app.fragments.messages_fragment.MessagesFragment;
import pelrevo.smartlife.app.fragments.profile_fragment.FragmentProfile;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.model.Store;
import pelrevo.smartlife.app.model.Stores;
import pelrevo.smartlife.app.model.UnreadNotificationCounter;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.view.AlertDialogFullRegistration;
import pelrevo.smartlife.app.view.DialogFullRegistration;

import retrofit.RetrofitError;

@EFragment
public class BasePromosFragment extends Fragment implements DialogFullRegistration.FullRegister, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "TOP_FRAGMENT";

    protected PromoactionsAdapter promoactionsAdapter = null;
    public LayoutInflater inflater;
    protected SwipeRefreshLayout refreshLayout;
    public View rootView;
    private String fragmentTitle = "";
    protected EditText searchEditText;
    protected ListView listView;
    public LinearLayout searchHeaderContainer;
    public FrameLayout clearSearchFrame;
    protected ImageView unreadNotifBack;
    protected TextView textviewNotifCounter;
    ArrayList<PromoData> topData;
    protected String token;

    @Pref
    public SharedPrefs_ sharedPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        if (rootView == null)
            rootView = inflater.inflate(R.layout.top_goods, null);

        listView = (ListView) rootView.findViewById(R.id.top_goods_list_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_top_layout);
        unreadNotifBack = (ImageView) rootView.findViewById(R.id.unread_messages_back);
        textviewNotifCounter = (TextView) rootView.findViewById(R.id.unread_messages_text);

        if (listView.getHeaderViewsCount() == 0) {
            final View searchHeaderView = inflater.inflate(R.layout.search_header_layout, null);
            searchHeaderContainer = (LinearLayout) searchHeaderView.findViewById(R.id.searchHeaderContainer);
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
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (promoactionsAdapter != null) {
                        promoactionsAdapter.getFilter().filter(s.toString());
                    }

                    if (s != null && !s.toString().isEmpty())
                        clearSearchFrame.setVisibility(View.VISIBLE);
                    else
                        clearSearchFrame.setVisibility(View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        return rootView;
    }

    @Click(R.id.unread_messages_view)
    protected void showMessages() {
        String qrUrl = sharedPrefs.getQr().get();
        if (!qrUrl.isEmpty()) {
            ((FragmentHolderActivity) getActivity()).addFragment(MessagesFragment.newInstance());
        } else {
            new AlertDialogFullRegistration(getActivity(), token).show();
        }
    }

    @Click(R.id.history_view)
    protected void showHistory() {
        String qrUrl = sharedPrefs.getQr().get();
        if (!qrUrl.isEmpty()) {
            ((FragmentHolderActivity) getActivity()).addFragment(HistoryFragment.newInstance());
        } else {
            new AlertDialogFullRegistration(getActivity(), token).show();
        }
    }

    @Click(R.id.map_view)
    protected void showAllOnMap() {

        if (promoactionsAdapter != null && promoactionsAdapter.getStoreList().size() > 0) {
            List<Store> storeList = promoactionsAdapter.getStoreList();
            // sticky event so the map fragment picks up the stores of the current promo list
            EventBus.getDefault().postSticky(new Stores(storeList));
            ((FragmentHolderActivity) getActivity()).addFragment(FragmentStoresInMap.newInstance());
        } else {
            Toast.makeText(getActivity(), "На текущий момент акции отсутствуют", Toast.LENGTH_LONG).show();
        }
    }

    @Click(R.id.qr_view)
    protected void showQr() {
        String qrUrl = sharedPrefs.getQr().get();
        if (!qrUrl.isEmpty()) {
            ((FragmentHolderActivity) getActivity()).addFragment(FragmentQrCode.newInstance());
        } else {
            new AlertDialogFullRegistration(getActivity(), token).show();
        }
    }

    @Click(R.id.profile_view)
    protected void showProfile() {
        String qrUrl = sharedPrefs.getQr().get();
        if (!qrUrl.isEmpty()) {
            ((FragmentHolderActivity) getActivity()).addFragment(FragmentProfile.newInstance());
        } else {
            new AlertDialogFullRegistration(getActivity(), token).show();
        }
    }

    @AfterViews
    public void setTitle() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(fragmentTitle);
    }

    @AfterInject
    protected void initSharedPrefs() {
        token = sharedPrefs.getToken().get();
    }

    @AfterViews
    protected void init() {
        if (promoactionsAdapter == null)
            loadPromoactions();
        updateMessageCounter();
        refreshLayout.setOnRefreshListener(this);
    }

    protected void updateMessageCounter() {
        NetworkHelper.getUnreadNotifications(retrofitCallbackUnreadNotif, token, sharedPrefs.getGCMToken().get());
    }

    private RetrofitCallback retrofitCallbackUnreadNotif = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() != null) {
                if (((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                    final String unreadNotiCounter = ((UnreadNotificationCounter) response.getData()).getUnread();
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
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            Log.e(TAG, "retrofitCallbackUnreadNotif failure");

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void loadPromoactions() {
    }

    public void onEvent(String event) {
    }

    @UiThread
    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void complete() {
        ((FragmentHolderActivity) getActivity()).addFragment(FragmentProfile.newInstance());
    }

    @Override
    public void onRefresh() {
        if (searchEditText != null) {
            searchEditText.setText("");
        }
        refreshLayout.setRefreshing(true);
        loadPromoactions();
    }
}
