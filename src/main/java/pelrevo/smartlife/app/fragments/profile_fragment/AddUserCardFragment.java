/*
 * Activates a card for the signed-in user from a typed 16-digit number and 4-digit PIN. A number
 * found by the scanner comes back through setCardNumber. The add button checks the input locally,
 * then sends token, number and PIN to the server. Success pops this screen off the back stack;
 * known error codes clear the wrong field and show a toast. updateToolbar puts a camera button in
 * the action bar, which asks for camera permission when needed before opening
 * IdentifyClientFragment, and onDestroyView hides that button again.
 */
package pelrevo.smartlife.app.fragments.profile_fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

@EFragment(R.layout.add_user_card)
public class AddUserCardFragment extends Fragment implements IdentifyClientFragment.QrResultCallback, Titleable {

    public static final String TAG = "ADD_CARD";
    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST = 130;

    @ViewById(R.id.editTextNewCardNumber)
    protected EditText editTextNewCardNumber;

    @ViewById(R.id.editTextNewPin)
    protected EditText editTextNewPin;

    @Pref
    public SharedPrefs_ prefs;

    /**
     * Set by the scanner callback and copied into the card field only when updateToolbar next
     * runs.
     */
    private String cardNumber;
    private String token;

    public static AddUserCardFragment newInstance() {
        return new AddUserCardFragment_();
    }

    public AddUserCardFragment() {

    }

    @AfterInject
    protected void getToken() {
        // Reads the saved token after injection; connectNewCard sends it with each activation
        // request.
        token = prefs.getToken().get();
    }

    @Click(R.id.addCardButton)
    protected void connectNewCard() {
        if (validateUserInput()) {
            // The request is sent only after validateUserInput passes, so the card and PIN text
            // are all digits of the right length.
            NetworkHelper.activateUserCard(activateCardretrofitCallback, token, editTextNewCardNumber.getText().toString(), editTextNewPin.getText().toString());
        }
    }

    @Override
    public void onDestroyView() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        super.onDestroyView();
    }

    @Override
    public void setCardNumber(String cardNumber) {
        // Only stores the number; the text field is filled later in updateToolbar because the
        // views may not be usable when the scanner calls back.
        this.cardNumber = cardNumber;
    }

    private RetrofitCallback activateCardretrofitCallback = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() != null) {
                if (((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                    // On success the fragment removes itself, returning to the previous screen on
                    // the back stack.
                    getFragmentManager().popBackStack();
                    Log.e(TAG, "Success");
                } else if (response.getStatus().equals("error")) {
                    // Each handled code clears the field at fault and shows a toast; any other
                    // code, and a null one, which throws from the switch, gets no toast.
                    switch (response.getStatus_code()) {
                        case "INCORRECT_PIN":
                            clearPin(getActivity());
                            showToastOnUi(getActivity(), getString(R.string.incorrect_pin_error_message));
                            break;
                        case "CARD_ALREADY_ACTIVATED":
                            clearCard(getActivity());
                            showToastOnUi(getActivity(), getString(R.string.card_already_activated_error_message));
                            break;
                        case "CARD_NON_EXISTANT":
                            showToastOnUi(getActivity(), getString(R.string.card_non_existant_error_message));
                            clearCard(getActivity());
                            break;
                    }
                    Log.e(TAG, "Error");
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
        }
    };

    /**
     * Checks the card before the PIN, so bad input in both fields reports only the card. For
     * example, card "1234" fails the length test, the card field is cleared and a toast is shown,
     * and the PIN is not checked. Returns false without a message if either view is null.
     */
    public boolean validateUserInput() {
        boolean valid = false;
        if (editTextNewCardNumber != null && editTextNewPin != null) {
            String card = editTextNewCardNumber.getText().toString();
            String pin = editTextNewPin.getText().toString();
            // Any 16-digit string fits in a long, so the parse test rejects only strings with
            // non-digit characters.
            if (testLenth(card, 16) && testInt(card)) {
                if (testLenth(pin, 4) && testInt(pin)) {
                    valid = true;
                } else {
                    clearPin(getActivity());
                    // Shown directly because validation runs from the click handler on the UI
                    // thread, unlike the server callback paths.
                    Toast.makeText(getActivity(), getString(R.string.invalid_pin_input), Toast.LENGTH_SHORT).show();
                }
            } else {
                clearCard(getActivity());
                Toast.makeText(getActivity(), getString(R.string.invalid_card_input), Toast.LENGTH_SHORT).show();
            }
        }
        return valid;
    }

    /**
     * Posted with runOnUiThread because the server callback also calls it. It empties the field
     * and gives it focus so the user can retype.
     */
    private void clearCard(Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editTextNewCardNumber.setText("");
                    editTextNewCardNumber.setFocusableInTouchMode(true);
                    editTextNewCardNumber.requestFocus();
                }
            });
        }
    }

    private void clearPin(Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editTextNewPin.setText("");
                    editTextNewPin.setFocusableInTouchMode(true);
                    editTextNewPin.requestFocus();
                }
            });
        }
    }

    public boolean testLenth(String testString, int lenth) {
        // Exact length match; a null string would throw.
        return testString.length() == lenth;
    }

    public boolean testInt(String testString) {
        boolean valid = false;
        try {
            // Strings longer than a long can hold, or with letters or spaces, throw and leave the
            // result false.
            Long.parseLong(testString);
            valid = true;
        } catch (NumberFormatException e) {
            // not a number
        }
        return valid;
    }

    /**
     * Lets callbacks show a toast off the UI thread; nothing is shown once the fragment has no
     * activity.
     */
    public void showToastOnUi(final Activity activity, final String message) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.add_new_card));
        // A new camera button view is inflated each time the toolbar is updated and replaces the
        // previous custom view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.add_favouries_button_right_layout, null);
        ImageView buttonIV = (ImageView) view.findViewById(R.id.rightPlusImage);
        buttonIV.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_camera));
        RelativeLayout cameraButtonLayout = (RelativeLayout) view.findViewById(R.id.addFavourButtonLayout);
        cameraButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked on every tap, so a grant given later in system settings
                // opens the scanner directly.
                if (ActivityCompat.checkSelfPermission(AddUserCardFragment.this.getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Calling the fragment's own requestPermissions sends the result to this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST);

                } else {
                    ((FragmentHolderActivity) getActivity()).addFragment(IdentifyClientFragment.newInstance(AddUserCardFragment.this));
                }
            }
        });

        // Wrap-content size with right gravity places the camera button at the end of the action
        // bar.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.RIGHT;
        ((ActionBarActivity) getActivity()).getSupportActionBar().setCustomView(view, layout);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

        // Fills in a number the scanner delivered earlier through setCardNumber.
        if (cardNumber != null) {
            editTextNewCardNumber.setText(cardNumber.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST:
                // An empty result array means the request was interrupted; a denial opens nothing
                // and leaves the user on this screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((FragmentHolderActivity) getActivity()).addFragment(IdentifyClientFragment.newInstance(this));
                }
                break;
        }
    }
}
