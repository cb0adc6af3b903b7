/*
 * Builds a full-registration dialog that gathers first name, last name, e-mail, gender and birth
 * date, then sends them through NetworkHelper.fullRegister. The constructor inflates the form and
 * wires the birth-date button to a third-party date picker, which is shown through the host
 * activity's fragment manager. The chosen date lives only as the button's text, in the long client
 * format. When the dialog is shown, onShow replaces the Apply handler so that isValid runs first
 * and the button text is re-parsed into the server format. The server's reply decides whether the
 * profile screen opens and the dialog closes.
 */
package pelrevo.smartlife.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.profile_fragment.FragmentProfile;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.TextUtils;

import retrofit.RetrofitError;

public class AlertDialogFullRegistration extends AlertDialog implements DialogInterface.OnShowListener {

    public static final String DATE_PICKER_DIALOG = "date_picker";
    /**
     * The server format: button text "05 March 1990", parsed with clientSide, becomes
     * "1990-03-05". Neither formatter is given a locale, so month names follow the device default.
     * The same clientSide instance both writes and reads the button text.
     */
    SimpleDateFormat serverSide = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat clientSide = new SimpleDateFormat("dd MMMM yyyy");
    FragmentHolderActivity context;
    String token;
    EditText firstName;
    EditText lastName;
    EditText email;
    RadioButton female;
    RadioButton male;
    Button pickBirthDate;

    public AlertDialogFullRegistration(Context context, String token) {
        super(context);
        // Precondition: the context must be a FragmentHolderActivity or this cast throws. Its
        // fragment manager hosts the date picker, and it receives the profile fragment.
        this.context = (FragmentHolderActivity) context;
        this.token = token;
        setTitle(R.string.full_registration);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_full_registration, null);
        firstName = (EditText) root.findViewById(R.id.edit_text_first_name);
        lastName = (EditText) root.findViewById(R.id.edit_text_last_name);
        email = (EditText) root.findViewById(R.id.edit_text_email);
        female = (RadioButton) root.findViewById(R.id.radio_button_female);
        male = (RadioButton) root.findViewById(R.id.radio_button_male);
        pickBirthDate = (Button) root.findViewById(R.id.button_birth_date);
        pickBirthDate.setOnClickListener(new View.OnClickListener() {
            // Kept across clicks, so a failed parse below leaves the date from the previous
            // opening, or today's date on the first.
            Calendar calendar = Calendar.getInstance();

            @Override
            public void onClick(View v) {

                // Reopening the picker starts from the date already on the button; with no date
                // yet it starts at 1 January 1990.
                if (!pickBirthDate.getText().toString().isEmpty()) {
                    try {
                        calendar.setTime(clientSide.parse(pickBirthDate.getText()
                                .toString()));
                    } catch (ParseException e) {
                        Log.e(DATE_PICKER_DIALOG, "Date parse exception " + e.getMessage());
                    }
                } else {
                    calendar.set(1990, Calendar.JANUARY, 1);
                }
                // Months are 0-based both in Calendar and in this callback, so they pass through
                // unchanged.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, day);
                        Date chosenDate = calendar.getTime();
                        pickBirthDate.setText(clientSide.format(chosenDate));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                datePickerDialog.setVibrate(false);
                datePickerDialog.show(AlertDialogFullRegistration.this.context.getSupportFragmentManager(), DATE_PICKER_DIALOG);
            }
        });
        // The empty handlers only create the buttons, because AlertDialog dismisses on any button
        // press. onShow swaps in View listeners so the dialog can stay open while input is
        // invalid, and getButton there needs these buttons to exist.
        setButton(BUTTON_POSITIVE, context.getString(R.string.apply), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        setView(root);
        setOnShowListener(this);
    }

    /**
     * Checks the three text fields via TextUtils.emptyAnimate, then the birth date, then gender,
     * and stops at the first failure; only that step shows a toast.
     */
    private boolean isValid() {
        boolean result = false;
        if (TextUtils.emptyAnimate(firstName, lastName, email)) {
            result = false;
        } else {
            if (pickBirthDate.getText().toString().isEmpty()) {
                Toast.makeText(context, R.string.choose_birth_date, Toast.LENGTH_SHORT).show();
            } else if (!female.isChecked() && !male.isChecked()) {
                Toast.makeText(context, R.string.choose_your_gender, Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // A listener set on the button view bypasses automatic dismissal, so the dialog closes
        // only through dismiss in the callback or through Cancel.
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean valid = isValid();
                try {
                    if (valid) {
                        RetrofitCallback callback = new RetrofitCallback() {
                            @Override
                            public void complete(Response response) {
                                // Status codes are checked independently; an already registered
                                // account gets a toast and is still treated as success below.
                                if (response.getStatus_code().equals("FULLY_REGISTERED")) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, R.string.already_registered, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                if (response.getStatus_code().equals("INVALID_EMAIL")) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "E-mail \u0432\u0432\u0435\u0434\u0435\u043d \u043d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u043e", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                // Success or an already complete registration opens the profile
                                // and closes this dialog; any other code leaves the form open for
                                // correction.
                                if (response.isSuccess() || response.getStatus_code().equals("FULLY_REGISTERED")) {
                                    context.addFragment(FragmentProfile.newInstance());
                                    dismiss();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (context != null) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, context.getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                Log.e(DATE_PICKER_DIALOG, "Error while registering " + error.getMessage());
                            }
                        };
                        // Gender is "0" when female is checked and "1" otherwise, and isValid
                        // ensures one of them is checked. A ParseException here is caught below,
                        // and nothing is sent.
                        NetworkHelper.fullRegister(callback, token, TextUtils.get(email), TextUtils.get(firstName), TextUtils.get(lastName), female.isChecked() ? "0" : "1", serverSide.format(clientSide.parse(pickBirthDate.getText().toString())));
                    }
                } catch (ParseException e) {
                    Log.e(DATE_PICKER_DIALOG, "Date parse exception " + e.getMessage());
                }
            }
        });
        getButton(BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without sending any request.
                dismiss();
            }
        });
    }
}
