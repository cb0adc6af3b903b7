/*
 * Collects the registration form, loads the city list into the spinner and learns over EventBus
 * whether the rules were accepted. register() validates locally, in order: empty fields, no
 * cities, rules not accepted. It then sends the request, and registerCallback either stores the
 * token and moves on to login, or maps the server status to a message. PhoneValidator keeps the
 * phone field in +7(XXX)XXX-XX-XX form. UI changes from network callbacks go through the @UiThread
 * methods, which also dismiss the progress dialog.
 */
package pelrevo.smartlife.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.model.City;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.Constant;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.TextUtils;

import retrofit.Callback;
import retrofit.RetrofitError;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registration: phone, password, city, security code and the accepted rules. The returned token
 * is stored as the session token; the account is then activated with the SMS code on the login
 * screen.
 */
@NoTitle
@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @Pref
    public SharedPrefs_ sharedPrefs;

    @ViewById(R.id.activity_register_phone)
    protected EditText phone;

    @ViewById(R.id.activity_register_password)
    protected EditText password;

    @ViewById(R.id.activity_register_city)
    protected Spinner citySpinner;

    @ViewById(R.id.activity_register_security_code)
    protected EditText securityCode;

    @ViewById(R.id.activity_register_rules)
    protected TextView rules;

    /**
     * Stays empty until the city request succeeds; its order matches the spinner rows built in
     * showCities, so a spinner position indexes it.
     */
    private List<City> cities = new ArrayList<>();
    /**
     * Set only by the rules event; stays false until the user accepts the rules.
     */
    private boolean rulesAccepted;
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @AfterViews
    void init() {
        // Registered here and unregistered in onDestroy, so rules events reach this screen for as
        // long as it exists.
        EventBus.getDefault().register(this);

        // Seeds the field with the prefix before the watcher is attached; moving the cursor to the
        // end makes typing follow the prefix.
        phone.setText("+7(");
        phone.setSelection(phone.getText().length());
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.addTextChangedListener(new PhoneValidator(phone));

        NetworkHelper.getAvailableCities(new Callback<Response<List<City>>>() {
            @Override
            public void success(Response<List<City>> response, retrofit.client.Response httpResponse) {
                // A failed status or null data leaves the spinner empty, which register() later
                // reports as choose_city.
                if (response.isSuccess() && response.getData() != null) {
                    showCities(response.getData());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showError(R.string.server_connection_error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @UiThread
    protected void showCities(List<City> cities) {
        this.cities = cities;
        List<String> titles = new ArrayList<>();
        for (City city : cities) {
            titles.add(city.getTitle());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);
    }

    @Click(R.id.activity_register_rules)
    void openRules() {
        startActivity(new Intent(this, RulesActivity_.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Posted by RulesActivity once the rules were read to the end and accepted.
     */
    public void onEventMainThread(RulesActivity.RulesAcceptionObject acception) {
        rulesAccepted = acception.isAccepted();
        if (rulesAccepted) {
            rules.setText(R.string.rules_accepted);
        }
    }

    @Click(R.id.activity_register_submit)
    void register() {
        // The checks run in this order, so the first one that fails decides the message;
        // emptyAnimate is given all three text fields at once.
        if (TextUtils.emptyAnimate(phone, password, securityCode)) {
            showError(R.string.fill_all_fields_message);
        } else if (cities.isEmpty()) {
            showError(R.string.choose_city);
        } else if (!rulesAccepted) {
            showError(R.string.accept_rules_message);
        } else {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.wait_a_moment));
            // The empty list is ruled out above, so the spinner has a selected row, and its
            // position maps to the same city.
            String cityId = cities.get(citySpinner.getSelectedItemPosition()).getId();
            NetworkHelper.register(registerCallback, TextUtils.get(phone), TextUtils.get(password), cityId, TextUtils.get(securityCode));
        }
    }

    private RetrofitCallback<RegistrationToken> registerCallback = new RetrofitCallback<RegistrationToken>() {
        @Override
        public void complete(Response<RegistrationToken> response) {
            if (response.isSuccess() && response.getData() != null) {
                // Saved in the shared preferences as the session token before this screen is left.
                sharedPrefs.getToken().put(response.getData().getToken());
                startLoginActivity();
            } else {
                showError(errorMessage(response.getStatus_code()));
            }
        }

        @Override
        public void failure(RetrofitError error) {
            showError(R.string.server_connection_error);
        }
    };

    private int errorMessage(String statusCode) {
        // Checked first, because a switch on a null String throws a NullPointerException.
        if (statusCode == null) {
            return R.string.registration_error;
        }
        switch (statusCode) {
            case Constant.STATUS_INVALID_PHONE:
                return R.string.invalid_phone_input;
            case Constant.STATUS_SHORT_PASSWORD:
                return R.string.short_password_message;
            case Constant.STATUS_INVALID_CITY:
                return R.string.invalid_city_message;
            case Constant.STATUS_INVALID_SECURITY_CODE:
                return R.string.invalid_security_code;
            // All three activation states mean the phone already has an account, so they share one
            // message.
            case Constant.STATUS_USER_IS_ACTIVATED:
            case Constant.STATUS_USER_ALREADY_ACTIVATED:
            case Constant.STATUS_USER_NOT_ACTIVATED:
                return R.string.phone_already_registered;
            case Constant.STATUS_SMS_LIMIT:
                return R.string.sms_limit_error_message;
            case Constant.STATUS_SMS_UNAVAILABLE:
                return R.string.sms_unavailable_error_message;
            // Unknown codes fall back to the generic registration error, as a null code does.
            default:
                return R.string.registration_error;
        }
    }

    @UiThread
    protected void startLoginActivity() {
        hideProgressDialog();
        Toast.makeText(this, R.string.registration_success, Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, LoginActivity_.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // finish() comes after startActivity, so Back from the login screen does not return here.
        finish();
    }

    @UiThread
    protected void showError(int message) {
        hideProgressDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super: it opens the login/register choice and finishes this screen
        // instead of simply closing it.
        startActivity(new Intent(this, LoginRegisterActivity_.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Keeps the "+7(" prefix of a phone field and formats the digits typed after it as
     * +7(XXX)XXX-XX-XX.
     */
    public static class PhoneValidator implements TextWatcher {
        private static final String PREFIX = "+7(";
        private final EditText editText;
        private boolean formatting;

        public PhoneValidator(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // s.replace below fires afterTextChanged again; the flag makes that nested call return
            // at once instead of reformatting endlessly.
            if (formatting) {
                return;
            }
            String text = s.toString();
            // Only a leading "+7" is stripped before the digits are kept, so the country code is
            // not counted among the ten digits.
            String digits = (text.startsWith("+7") ? text.substring(2) : text).replaceAll("\\D", "");
            if (digits.length() > 10) {
                digits = digits.substring(0, 10);
            }
            StringBuilder formatted = new StringBuilder(PREFIX);
            // Example: "+7(9161234567" yields the digits 9161234567 and becomes
            // "+7(916)123-45-67"; ")" goes before the fourth digit, and "-" before the seventh and
            // ninth.
            for (int i = 0; i < digits.length(); i++) {
                if (i == 3) {
                    formatted.append(')');
                } else if (i == 6 || i == 8) {
                    formatted.append('-');
                }
                formatted.append(digits.charAt(i));
            }
            // Comparing first avoids rewriting text that is already formatted; an emptied field
            // becomes "+7(" again, so the prefix cannot be erased.
            if (!formatted.toString().equals(text)) {
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
                // Puts the cursor at the end after the whole text has been replaced.
                editText.setSelection(editText.getText().length());
            }
        }
    }

    /**
     * Data of a registration: the session token of the new, not yet activated user.
     */
    public static class RegistrationToken {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
