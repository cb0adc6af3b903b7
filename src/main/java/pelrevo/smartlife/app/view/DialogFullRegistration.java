/*
 * A plain Dialog collects e-mail, first and last name, gender and birth date, then submits them
 * with NetworkHelper.fullRegister using the stored token. The birth date arrives from
 * DatePickerFragment through onSet and lives only as the birthday button's text, which is sent
 * unchanged. Clicks come through onClick, and retrofitCallbackFullRegister handles the reply: on
 * success it closes the dialog and tells the owner through FullRegister.complete.
 */
package pelrevo.smartlife.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import info.hoang8f.android.segmented.SegmentedGroup;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

public class DialogFullRegistration extends Dialog implements DatePickerFragment.DataSeted, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private static final String FEMALE = "0";
    private static final String MALE = "1";
    private FullRegister fullRegister;
    private String token;
    private Activity activity;
    /**
     * Starts empty, and isEmpty treats an empty string as no gender chosen, so sending is refused
     * until a code is stored.
     */
    private String gender = "";
    private EditText editTextEmail;
    private EditText editTextFirstName;
    private EditText editTextLastName;
    private SegmentedGroup segmentedSex;
    private Button buttonBirthday;

    public DialogFullRegistration(Activity activity, String token, FullRegister fullRegister) {
        super(activity);
        this.activity = activity;
        this.token = token;
        this.fullRegister = fullRegister;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSet(int year, int month, int day) {
        // The month is already 1-based from DatePickerFragment and is not zero-padded, so 5 March
        // 1990 shows and is sent as "1990-3-5".
        buttonBirthday.setText(year + "-" + month + "-" + day);
    }

    private RetrofitCallback retrofitCallbackFullRegister = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            // Only the "success" and "error" statuses are handled. Within "error", any code other
            // than INVALID_EMAIL or EMAIL_EXISTS gives the user no message.
            if (response.getStatus().equals("success")) {
                // Closes the dialog first, then tells the owner that registration finished.
                cancel();
                fullRegister.complete();
            } else if (response.getStatus().equals("error")) {
                if (response.getStatus_code().equals("INVALID_EMAIL")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();

                        }
                    });
                }
                if (response.getStatus_code().equals("EMAIL_EXISTS")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getString(R.string.email_exists), Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        }

        @Override
        public void failure(final RetrofitError error) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only an HTTP 500 reply gets a toast; failures with no response, and any
                    // other status, pass silently.
                    if (error.getResponse() != null && error.getResponse().getStatus() == 500) {
                        Toast.makeText(activity, activity.getString(R.string.internal_server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    private boolean isEmpty() {
        // Short-circuits in field order; an empty gender string and an empty birthday label both
        // count as missing.
        return isEmpty(editTextEmail) || isEmpty(editTextFirstName) || isEmpty(editTextLastName) || gender.isEmpty() || isEmpty(buttonBirthday);
    }

    private boolean isEmpty(EditText editText) {
        return editText.getText().toString().isEmpty();
    }

    private boolean isEmpty(Button button) {
        return button.getText().toString().isEmpty();
    }

    @Override
    public void onClick(View v) {
        // Handles only the cancel and send button ids; any other view clicked through this
        // listener does nothing.
        switch (v.getId()) {
            case R.id.button_cancel:
                cancel();
                break;
            case R.id.button_send:
                if (isEmpty()) {
                    Toast.makeText(activity, activity.getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
                } else {
                    String email = editTextEmail.getText().toString();
                    String firstName = editTextFirstName.getText().toString();
                    String lastName = editTextLastName.getText().toString();
                    String birthDate = buttonBirthday.getText().toString();
                    NetworkHelper.fullRegister(retrofitCallbackFullRegister, token, email, firstName, lastName, gender, birthDate);
                }


                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * Implemented by the owner to learn that full registration succeeded.
     */
    public interface FullRegister {
        void complete();
    }
}
