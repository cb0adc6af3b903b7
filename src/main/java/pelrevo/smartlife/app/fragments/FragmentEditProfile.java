/*
 * Edit form for the user's profile, prefilled from a UserInfo parcelable stored under "user_info"
 * in the arguments. newInstance sets an empty bundle, so the form stays blank unless the caller
 * adds that key. The birth date lives only as the date button's text in the clientSide format; it
 * is parsed from the serverSide format on load and converted back on send. Sending checks the
 * fields, calls editProfile, and on success pops the fragment. On a rejected response it maps the
 * status code to a toast.
 */
package pelrevo.smartlife.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.UserInfo;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.TextUtils;

import retrofit.RetrofitError;

@EFragment(R.layout.fragment_edit_profile)
public class FragmentEditProfile extends Fragment implements Titleable {

    @ViewById(R.id.etName)
    protected EditText name;

    @ViewById(R.id.etSurname)
    protected EditText surname;

    @ViewById(R.id.etEmail)
    protected EditText email;

    @ViewById(R.id.buttonPickDate)
    protected Button pickBirthDate;

    @ViewById(R.id.edit_profile_female)
    protected RadioButton female;

    @ViewById(R.id.edit_profile_male)
    protected RadioButton male;

    @Pref
    protected SharedPrefs_ preferences;

    /**
     * Also used as the log tag when the button's date text cannot be parsed.
     */
    public static final String DATE_PICKER_DIALOG = "date_picker";

    /**
     * Both formats use the default locale. The month name written by clientSide must therefore
     * parse back in the same locale, for example "1990-03-05" becomes "05 March 1990" under
     * English.
     */
    SimpleDateFormat serverSide = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat clientSide = new SimpleDateFormat("dd MMMM yyyy");

    public static FragmentEditProfile newInstance() {
        FragmentEditProfile fragment = new FragmentEditProfile_();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @AfterViews
    void init(){
        // getArguments is non-null because newInstance always sets a bundle. A missing "user_info"
        // key leaves every field empty.
        UserInfo userInfo = getArguments().getParcelable("user_info");
        if(userInfo != null){
            try {
                // If parsing fails, only the date stays unset; name, surname, email and gender are
                // still filled.
                pickBirthDate.setText(clientSide.format(serverSide.parse(userInfo.getBirthdate())));
            } catch (ParseException e) {
                Log.e(getClass().getSimpleName(), "Date parse exception " + e.getMessage());
            }
            name.setText(userInfo.getFirst_name());
            surname.setText(userInfo.getLastName());
            email.setText(userInfo.getEmail());

            // Comparing from the constant side means a null gender also falls through to male.
            if("0".equals(userInfo.getGender())){
                female.setChecked(true);
            }else{
                // 1 and default is male
                male.setChecked(true);
            }
        }
    }

    @Click(R.id.buttonPickDate)
    protected void onPickDateClick(){
        // The picker opens on today's date unless the button already holds a date that parses.
        Calendar c = Calendar.getInstance();
        if (!pickBirthDate.getText().toString().isEmpty()) {
            try {
                c.setTime(clientSide.parse(pickBirthDate.getText().toString()));
            } catch (ParseException e) {
                Log.e(DATE_PICKER_DIALOG, "Date parse exception " + e.getMessage());
            }
        }

        DatePickerDialog ddp = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                // Calendar.set keeps the current time of day, which the date-only format drops.
                // The month comes back zero-based, just as it was passed in from Calendar.MONTH.
                calendar.set(year, month, day);
                Date chosenDate = calendar.getTime();
                pickBirthDate.setText(clientSide.format(chosenDate));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        ddp.setVibrate(false);
        ddp.show(getActivity().getSupportFragmentManager(), DATE_PICKER_DIALOG);
    }

    @Click(R.id.buttonSend)
    protected void onSendClicked(){
        // The checks short-circuit in order: the three text fields, then a chosen gender, then a
        // non-empty date text.
        if(!TextUtils.emptyAnimate(name, surname, email)
                && (female.isChecked() || male.isChecked())
                && !TextUtils.empty(pickBirthDate.getText().toString())){

            // The date is parsed while the call's arguments are built. A ParseException therefore
            // skips the request entirely and shows no toast.
            try {
                NetworkHelper.editProfile(new RetrofitCallback() {
                    @Override
                    public void complete(Response response) {
                        if (getActivity() != null) {
                            if (((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                                //SUCCESSFULLY SENT
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), R.string.profile_edited_successfully, Toast.LENGTH_SHORT).show();
                                        // The fragment is popped only after a successful response,
                                        // so on errors the user stays on the form.
                                        FragmentHelper.pop(getFragmentManager());
                                    }
                                });
                            }else{
                                // ERROR RESPONSE
                                final int messageId;
                                // Any status code not listed here, including a missing one, shows
                                // unknown_error.
                                switch (response.getStatus_code()){
                                    case "EMAIL_EXISTS":
                                        messageId = R.string.email_exists;
                                        break;
                                    case "INVALID_EMAIL":
                                        messageId = R.string.invalid_email;
                                        break;
                                    case "INVALID_NAME":
                                        messageId = R.string.wrong_name_or_surname;
                                        break;
                                    case "INVALID_GENDER":
                                        messageId = R.string.invalid_gender;
                                        break;
                                    case "INVALID_BIRTHDATE":
                                        messageId = R.string.invalid_birthdate;
                                        break;
                                    case "INVALID_CITY":
                                        messageId = R.string.invalid_city;
                                        break;
                                    case "REQUEST_ALREADY_SENT":
                                        messageId = R.string.still_on_moderation;
                                        break;
                                    default:
                                        messageId = R.string.unknown_error;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }, preferences.getToken().get(),
                        TextUtils.get(email),
                        TextUtils.get(name),
                        TextUtils.get(surname),
                        female.isChecked() ? "0" : "1",
                        serverSide.format(clientSide.parse(pickBirthDate.getText().toString())));
            } catch (ParseException e) {
                e.printStackTrace();
            }


        }else{
            // Also shown when no gender is selected or no date has been picked.
            Toast.makeText(getActivity(), R.string.fill_all_fields, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.profile_edit));
    }
}
