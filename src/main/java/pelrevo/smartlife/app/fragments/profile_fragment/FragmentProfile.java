/*
 * Shows the signed-in user's profile and sends taps on its rows to other screens. After the views
 * are bound, init requests the profile, and profileRetrofitCallback passes each reply the holder
 * activity accepts to showProfile. showProfile fills the header, saves the qr and builds userInfo
 * for the edit form, then posts the first-run tips onto the scroll view. The token read at
 * injection goes with the PIN change request from the dialog, and changePinRetrofitCallback turns
 * that reply into toasts. updateToolbar reloads the profile only after a first load has set
 * userInfo.
 */
package pelrevo.smartlife.app.fragments.profile_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.UserInfo;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.FragmentEditProfile;
import pelrevo.smartlife.app.fragments.FragmentQrCode;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.fragments.cards_fragment.ConnectedCardsListFragment;
import pelrevo.smartlife.app.instructions.usage_tips.InstructionListener;
import pelrevo.smartlife.app.instructions.usage_tips.ProfileTopTipsFrag;
import pelrevo.smartlife.app.model.Profile;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.SharedPreferencesHelper;

import retrofit.RetrofitError;

/**
 * The user's page: id, name, phone and bonus balance from the profile call, and rows leading to
 * the QR code, PIN change, cards, bonus gifts, favourites and profile editing.
 */
@EFragment(R.layout.fragment_profile)
public class FragmentProfile extends Fragment implements Titleable {

    /**
     * Injected by AndroidAnnotations before initSharedPrefs runs; read there for the token and
     * written in showProfile with the qr.
     */
    @Pref
    public SharedPrefs_ sharedPrefs;

    @ViewById(R.id.profile_scroll)
    protected ScrollView scrollView;
    @ViewById(R.id.profile_id)
    protected TextView idTextView;
    @ViewById(R.id.profile_name)
    protected TextView nameTextView;
    @ViewById(R.id.profile_phone)
    protected TextView phoneTextView;
    @ViewById(R.id.profile_points)
    protected TextView pointsTextView;
    @ViewById(R.id.profile_change_pin)
    protected TextView changePinTextView;
    @ViewById(R.id.profile_my_cards)
    protected TextView myCardsTextView;

    /**
     * Read once in initSharedPrefs and used only for the PIN change request.
     */
    private String token;
    /**
     * Stays null until the first showProfile; editProfile sends it to the edit form and
     * updateToolbar uses it as a "loaded once" flag.
     */
    private UserInfo userInfo;

    public static FragmentProfile newInstance() {
        // The generated subclass FragmentProfile_ does the injection and view binding, so callers
        // must create the fragment here and not with new FragmentProfile().
        return new FragmentProfile_();
    }

    @AfterInject
    protected void initSharedPrefs() {
        token = sharedPrefs.getToken().get();
    }

    @AfterViews
    protected void init() {
        // The request is asynchronous; the answer or the failure arrives at
        // profileRetrofitCallback.
        NetworkHelper.getProfile(profileRetrofitCallback);
    }

    private RetrofitCallback profileRetrofitCallback = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            // getActivity() is null once the fragment is detached, so a late reply stops here
            // before the cast. Only a reply that the holder activity's validateResponse accepts
            // reaches showProfile.
            if (getActivity() != null && ((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                showProfile((Profile) response.getData());
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // A network failure only shows a toast; the header keeps whatever it showed before.
            showToast(R.string.server_connection_error);
        }
    };

    /**
     * Fills the header, keeps the data for the edit screen and then shows the first-run tips,
     * once the rows have their final place. An answer that comes after the user has left is
     * dropped.
     */
    @UiThread
    protected void showProfile(Profile profile) {
        if (!isAdded()) {
            return;
        }
        idTextView.setText(getString(R.string.profile_id) + " " + profile.getId());
        nameTextView.setText(profile.getFirst_name() + " " + profile.getLast_name());
        phoneTextView.setText(profile.getPhone());
        pointsTextView.setText(getString(R.string.profile_points) + " " + profile.getPoints());
        // Stored as at login: full registration opens this page once the user has a qr.
        sharedPrefs.getQr().put(profile.getQr());

        // A new UserInfo is built on each load, so the edit form always gets the values from the
        // latest reply.
        userInfo = new UserInfo();
        userInfo.setId(profile.getId());
        userInfo.setQr(profile.getQr());
        userInfo.setFirst_name(profile.getFirst_name());
        userInfo.setLast_name(profile.getLast_name());
        userInfo.setPhone(profile.getPhone());
        userInfo.setEmail(profile.getEmail());
        userInfo.setGender(profile.getGender());
        userInfo.setBirthdate(profile.getBirthdate());
        userInfo.setPoints(profile.getPoints());

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                showTipsIfFirst();
            }
        });
    }

    private void showTipsIfFirst() {
        // Tips are shown only when SharedPreferencesHelper.remineUnshowedProfTips returns true for
        // this activity.
        if (getActivity() == null || !SharedPreferencesHelper.remineUnshowedProfTips(getActivity())) {
            return;
        }
        final FragmentManager fragmentManager = getFragmentManager();
        final ProfileTopTipsFrag profileTopTipsFrag = new ProfileTopTipsFrag();
        // The overlay receives the scroll view and the id, PIN and cards rows so it can place its
        // hints over them.
        profileTopTipsFrag.setScrollViewParent(scrollView);
        profileTopTipsFrag.setIdTextView(idTextView);
        profileTopTipsFrag.setpinTextView(changePinTextView);
        profileTopTipsFrag.setcardsTextView(myCardsTextView);
        profileTopTipsFrag.addInstructionListener(new InstructionListener() {
            @Override
            public void onInstructionScroll() {

            }

            @Override
            public void onInstructionRead() {
                // Removes the overlay through the same manager that added it, which is captured
                // above.
                fragmentManager.beginTransaction().remove(profileTopTipsFrag).commit();
            }
        });
        // Added to android.R.id.content, the activity's root content view, so the overlay sits
        // above the whole screen and not only this fragment's container; the TAG lets it be found
        // by that name.
        fragmentManager.beginTransaction().add(android.R.id.content, profileTopTipsFrag, ProfileTopTipsFrag.TAG).commit();
    }

    @Click(R.id.profile_qr)
    protected void showQr() {
        ((FragmentHolderActivity) getActivity()).addFragment(FragmentQrCode.newInstance());
    }

    @Click(R.id.profile_change_pin)
    protected void changePin() {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.change_pin_dialog, null);
        final EditText oldPin = (EditText) dialogView.findViewById(R.id.editTextOldPin);
        final EditText newPin = (EditText) dialogView.findViewById(R.id.editTextNewPinCode);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.change_pin)
                .setView(dialogView)
                .setPositiveButton(R.string.save_pin, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String oldCode = oldPin.getText().toString();
                        String newCode = newPin.getText().toString();
                        // Both codes must be exactly 4 characters: "123" or "12345" gives a toast
                        // and sends no request. The dialog has closed already, because AlertDialog
                        // buttons dismiss it on click.
                        if (oldCode.length() != 4 || newCode.length() != 4) {
                            Toast.makeText(getActivity(), R.string.invalid_pin_input, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The session token is sent along with the old and new code; the answer
                        // goes to changePinRetrofitCallback.
                        NetworkHelper.changeSecurityCode(changePinRetrofitCallback, token, oldCode, newCode);
                    }
                })
                .setNegativeButton(R.string.cancel_pin, null)
                .show();
    }

    private RetrofitCallback changePinRetrofitCallback = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            // A reply that comes after the fragment has left is dropped.
            if (getActivity() == null) {
                return;
            }
            if (((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                showToast(R.string.pin_changed);
            } else if (response.getStatus().equals("error")) {
                // Only these two status codes get a message. For example, status "error" with
                // "INCORRECT_SECURITY_CODE" shows the wrong-PIN toast, while any other error code
                // shows nothing.
                switch (response.getStatus_code()) {
                    case "INCORRECT_SECURITY_CODE":
                        showToast(R.string.incorrect_pin_error_message);
                        break;
                    case "INVALID_SECURITY_CODE":
                        showToast(R.string.invalid_new_pin);
                        break;
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            showToast(R.string.server_connection_error);
        }
    };

    @Click(R.id.profile_my_cards)
    protected void showCards() {
        ((FragmentHolderActivity) getActivity()).addFragment(ConnectedCardsListFragment.newInstance());
    }

    @Click(R.id.profile_send_bonuses)
    protected void showSendBonuses() {
        ((FragmentHolderActivity) getActivity()).addFragment(SendBonusesFragment.newInstance());
    }

    @Click(R.id.profile_favourites)
    protected void showFavourites() {
        ((FragmentHolderActivity) getActivity()).addFragment(ProfileFavouriesFragment.newInstance());
    }

    /**
     * The edit form is prefilled from the loaded profile; before it has loaded the form opens
     * empty.
     */
    @Click(R.id.profile_edit)
    protected void editProfile() {
        FragmentEditProfile fragment = FragmentEditProfile.newInstance();
        fragment.getArguments().putParcelable(UserInfo.PARCELABLE_KEY, userInfo);
        ((FragmentHolderActivity) getActivity()).addFragment(fragment);
    }

    @UiThread
    protected void showToast(int messageId) {
        // @UiThread lets the callbacks call this from any thread. The null check skips the toast
        // once the fragment is detached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called again when the user comes back from a screen opened here; the profile is then loaded
     * again, so changes made there show.
     */
    @Override
    public void updateToolbar() {
        // userInfo is set only after a completed load, so a first updateToolbar call before init's
        // reply does not start a second request.
        if (userInfo != null) {
            NetworkHelper.getProfile(profileRetrofitCallback);
        }
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.profile));
    }
}
