/*
 * Provides a form for sending bonus points to another user, picked by phone number, with an
 * amount, a comment and a PIN. The form is submitted from the send button or from an editor action
 * on the comment field. handleSubmitAction checks locally that the recipient has at least 16
 * characters, the PIN at least 4, and the comment is not empty; the amount is sent exactly as
 * typed. The request callback turns each known server error code into clearing and focusing the
 * related field plus a toast. On success it shows a toast and pops the back stack.
 */
package pelrevo.smartlife.app.fragments.profile_fragment;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.activity.RegisterActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

@EFragment(R.layout.send_bonuses_fragment)
public class SendBonusesFragment extends Fragment implements TextView.OnEditorActionListener, Titleable {
    public static final String TAG = "SEND_BON_FRAG";

    @Pref
    public SharedPrefs_ sharedPrefs;

    @ViewById(R.id.editTextRecipientNumber)
    protected EditText recipientNumberEditText;
    @ViewById(R.id.editTextSendAmount)
    protected EditText bonusesAmountEditText;
    @ViewById(R.id.editTextComment)
    protected EditText commentEditText;
    @ViewById(R.id.editTextPin)
    protected EditText pinEditText;

    private String token;

    public static SendBonusesFragment newInstance() {
        return new SendBonusesFragment_();
    }

    @AfterInject
    protected void initSharedPrefs() {
        token = sharedPrefs.getToken().get();
    }

    @AfterViews
    protected void initFragment() {
        // The "+7(" prefix is written while suggestions are off, the cursor is moved past it, and
        // only then is the phone input type set. The phone watcher is added last, so it never sees
        // this initial prefix.
        recipientNumberEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        recipientNumberEditText.setText("+7(");
        recipientNumberEditText.setSelection(recipientNumberEditText.getText().length());
        recipientNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        recipientNumberEditText.addTextChangedListener(new RegisterActivity.PhoneValidator(recipientNumberEditText));
        commentEditText.setOnEditorActionListener(this);
    }

    @Click(R.id.sendBonusesButton)
    protected void sendBonuses() {
        Log.e("SEND_BON_FRAG", "sendBonusesButton Click");
        handleSubmitAction();
    }

    private void handleSubmitAction() {
        String recipient = recipientNumberEditText.getText().toString();
        // The 16 includes the 3-character "+7(" prefix, so at least 13 more characters must
        // follow. A shorter entry is reset to the bare prefix with the cursor at its end.
        if (recipient.length() < 16) {
            recipientNumberEditText.setText("+7(");
            recipientNumberEditText.requestFocus();
            recipientNumberEditText.setSelection(recipientNumberEditText.getText().length());
            Toast.makeText(getActivity(), getString(R.string.invalid_phone_input), Toast.LENGTH_SHORT).show();
            return;
        }

        String bonuses = bonusesAmountEditText.getText().toString();

        String pin = pinEditText.getText().toString();
        // Only a minimum of 4 is checked; a longer PIN is sent as is.
        if (pin.length() < 4) {
            pinEditText.setText("");
            pinEditText.requestFocus();
            Toast.makeText(getActivity(), getString(R.string.invalid_pin_input), Toast.LENGTH_SHORT).show();
            return;
        }

        String message = commentEditText.getText().toString();
        // Only an empty comment is rejected; a comment of spaces passes.
        if (message.length() <= 0) {
            commentEditText.setText("");
            commentEditText.requestFocus();
            Toast.makeText(getActivity(), getString(R.string.invalid_comment_input), Toast.LENGTH_SHORT).show();
            return;
        }

        // The amount may be empty or not a number; an INVALID_POINTS or LOW_BALANCE reply clears
        // and focuses that field.
        NetworkHelper.sendBonuses(sendBonRetrofitCallback, token, pin, recipient, bonuses, message);
    }

    /**
     * Handles the reply to the send request and does nothing once the fragment has no activity.
     * Each error code resets and focuses only the field it concerns. Codes without a case are just
     * logged.
     */
    private RetrofitCallback sendBonRetrofitCallback = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() != null) {
                if (((FragmentHolderActivity)getActivity()).validateResponse(response)) {
                    showToastOnUi(getString(R.string.bonusessuccesfully_sent));
                    getFragmentManager().popBackStack();
                    Log.e(TAG, "Success");
                } else if (response.getStatus().equals("error")) {
                    switch (response.getStatus_code()) {
                        case "INVALID_RECIPIENT":
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recipientNumberEditText.setText("+7(");
                                    recipientNumberEditText.requestFocus();
                                    recipientNumberEditText.setSelection(recipientNumberEditText.getText().length());
                                }
                            });
                            showToastOnUi(getString(R.string.invalid_recipient_error_message));
                            break;
                        case "RECIPIENT_NON_EXISTANT":
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recipientNumberEditText.setText("+7(");
                                    recipientNumberEditText.requestFocus();
                                    recipientNumberEditText.setSelection(recipientNumberEditText.getText().length());
                                }
                            });
                            showToastOnUi(getString(R.string.recipient_non_existant_error_message));
                            break;

                        case "INVALID_POINTS":
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bonusesAmountEditText.setText("");
                                    bonusesAmountEditText.requestFocus();
                                }
                            });
                            showToastOnUi(getString(R.string.invalid_points_error_message));
                            break;
                        case "INCORRECT_SECURITY_CODE":
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pinEditText.setText("");
                                    pinEditText.requestFocus();
                                }
                            });
                            showToastOnUi(getString(R.string.incorrect_pin_error_message));
                            break;
                        case "LOW_BALANCE":
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bonusesAmountEditText.setText("");
                                    bonusesAmountEditText.requestFocus();
                                }
                            });
                            showToastOnUi(getString(R.string.low_balance_error_message));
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
            Log.e(TAG, "Failure");
        }
    };

    /**
     * Calls getActivity both when posting and when showing, so it must run while the fragment is
     * attached; the callbacks check this before calling it.
     */
    private void showToastOnUi(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Triggered by any editor action on the comment field. Returning false leaves the action's
     * default handling to the system.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        handleSubmitAction();
        return false;
    }



    /**
     * Only sets the title; this screen adds no custom action bar view.
     */
    @Override
    public void updateToolbar() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.present_bonuses));
    }
}
