/*
 * Runs the phone-and-password login screen. Pressing submit or Done first gets a push device key
 * when Google Play services are available, then sends the login with that key. On success it
 * stores the session token and QR value, posts the profile as a sticky EventBus event, loads and
 * saves the categories, and opens the instructions pager. An unactivated account gets an SMS code
 * dialog. Resending the SMS needs the RECEIVE_SMS permission, then waits up to two minutes for the
 * code to arrive as an EventBus String before falling back to manual entry. The network callbacks
 * share state through sharedPrefs, mainly the session token.
 */
package pelrevo.smartlife.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.instructions.InstructionsPagerActivity;
import pelrevo.smartlife.app.model.Categories;
import pelrevo.smartlife.app.model.Category;
import pelrevo.smartlife.app.model.Profile;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.push.DeviceKey;
import pelrevo.smartlife.app.utils.GcmProblemUtil;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.SharedPreferencesHelper;
import pelrevo.smartlife.app.utils.TextUtils;

import parser.QueryMaster;

import retrofit.RetrofitError;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity
public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener, DeviceKey.OnKeyRegisteredListener, GcmProblemUtil.GcmProblemCallback {

    /**
     * requestLogin reads these fields only when the device key arrives, not when the button is
     * pressed. Edits made while the key is being fetched are what gets sent.
     */
    private EditText phone, password;
    private Button submit;

    /**
     * Holds the GCM token, the session token and the QR value. The login, activation and resend
     * callbacks all read the session token from here.
     */
    @Pref
    public SharedPrefs_ sharedPrefs;

    /**
     * The wait dialog for the key and login requests. It is separate from progressDialog, which
     * covers the SMS wait.
     */
    private ProgressDialog progressReqDialog;
    /**
     * Holds only the dialog from the latest showActivationDialog call. Earlier instances are no
     * longer reachable through it, so showProgressDialog can close only the newest one.
     */
    private Dialog activationOptionsDialog;
    /**
     * Launch extra read by keyRegistered. When it is true, the first key registration only closes
     * the wait dialog and does not log in.
     */
    public static final String SMS_VERIFICATION = "smsVerification";

    /**
     * When this launch extra is true, onCreate shows the auth-failure toast before building the
     * screen.
     */
    public static final String AUTH_FAIL_STATUS = "auth_fail_status";

    /**
     * Non-cancelable dialog shown while waiting for the SMS code. It is closed by onEvent or by
     * the two-minute fallback.
     */
    private Dialog progressDialog;

    private Dialog dialogRecoveryPassword;

    /**
     * Launch extra that makes onCreate press submit on its own.
     */
    public static final String AUTOLOGIN = "autologin";

    private TimerTask timerTask;

    private Timer timer;

    private SharedPreferences sharedPreferences;

    private String PUSH_PRODUCT_ID = null;

    /**
     * The launch extras are kept so that keyRegistered can check SMS_VERIFICATION later and remove
     * it once used.
     */
    private Bundle bundle;

    private static final String TAG = "LOGIN_ACTIVITY";

    /**
     * Request code that routes the Play services resolution result to the first case of
     * onActivityResult.
     */
    private static final int PLAY_SER_INSTALL_REQ = 132;
    /**
     * Request code matched in onRequestPermissionsResult so that a granted RECEIVE_SMS permission
     * continues the SMS resend.
     */
    private static final int SMS_PERMISSIONS_REQUEST = 133;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(AUTH_FAIL_STATUS))
            Toast.makeText(this, getString(R.string.auth_fail_error_message), Toast.LENGTH_SHORT).show();

        // The default font is set before setContentView so the views inflated below pick it up
        // through the Calligraphy-wrapped context.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        sharedPreferences = getSharedPreferences("SmartFileSharePref", Context.MODE_PRIVATE);

        phone = (EditText) findViewById(R.id.activity_login_phone);
        password = (EditText) findViewById(R.id.activity_login_password);

        // The "+7(" prefix is written with suggestions off and the cursor moved after it, so
        // typing continues the number. Then the field switches to the phone keypad.
        phone.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        phone.setText("+7(");

        phone.setSelection(phone.getText().length());

        phone.setInputType(InputType.TYPE_CLASS_PHONE);

        // The same text watcher RegisterActivity uses for phone input is attached here.
        phone.addTextChangedListener(new RegisterActivity.PhoneValidator(phone));

        password.setOnEditorActionListener(this);

        submit = (Button) findViewById(R.id.activity_login_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginProcess();
            }
        });

        Button forgotPassword = (Button) findViewById(R.id.activity_login_forgot_password);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecoverPasswordDialog();
            }
        });

        // The extras are stored here because keyRegistered needs them after onCreate has returned.
        bundle = getIntent().getExtras();

        // The "npuk" extra, when present, is copied into PUSH_PRODUCT_ID.
        if (bundle != null && bundle.containsKey("npuk")) {
            PUSH_PRODUCT_ID = bundle.getString("npuk");
        }

        // Auto-submit happens when AUTOLOGIN is true, or when there are no extras and both fields
        // hold text. The phone field always holds "+7(" at this point, so in the second case only
        // the password decides. performClick runs the same startLoginProcess path as a user tap.
        if ((bundle != null && bundle.containsKey(AUTOLOGIN) && bundle.getBoolean(AUTOLOGIN))
                || (bundle == null && !isEmpty(phone) && !isEmpty(password)))
            submit.performClick();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy can only replace fonts if the base context is wrapped before the activity
        // inflates anything.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The wait for the SMS ends with the screen: its fallback timer is cancelled and EventBus
        // lets go of this activity.
        if (timer != null)
            timer.cancel();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action unconsumed, so the keyboard's default handling
        // still runs after the login starts.
        if (actionId == EditorInfo.IME_ACTION_DONE)
            startLoginProcess();

        return false;
    }

    @Override
    public void keyRegistered(String key) {
        // The SMS_VERIFICATION flag is consumed once. The first key registration after such a
        // launch only closes the wait dialog. Later registrations go on to log in.
        if (bundle != null && bundle.getBoolean(SMS_VERIFICATION)) {
            bundle.remove(SMS_VERIFICATION);
            hideWaitDialog();
        } else {
            requestLogin(key);
        }
    }

    //Making an login request
    private void requestLogin(String GCMToken) {
        // The GCM token is stored before the request even when it is "" or "empty", which the
        // fallback paths pass when there is no device key.
        sharedPrefs.getGCMToken().put(GCMToken);

        String phoneStr = phone.getText().toString();
        String passwordStr = password.getText().toString();

        // The request is asynchronous, and its result arrives in retrofitCallbackLogin.
        NetworkHelper.login(retrofitCallbackLogin, phoneStr, passwordStr, GCMToken);
    }

    /**
     * Called when the Play services options cannot help. It shows a notice and closes the wait
     * dialog if one is open. It does not send a login.
     */
    @Override
    public void GooglePlayServicesUnavailable() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.playservices_unavailable_message))
                .setPositiveButton(getString(R.string.ok), null)
                .show();

        if (progressReqDialog != null) {
            progressReqDialog.dismiss();
        }
    }

    @Override
    public void UnableObtainKey() {
        // Posted to the UI thread because the key request can report this failure from a
        // background thread. It closes the wait dialog and shows a network-error alert.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("", "UnableObtainKey");
                if (progressReqDialog != null)
                    progressReqDialog.dismiss();
                QueryMaster.alert(LoginActivity.this, "Ошибка обработки запроса, возможны проблемы с интернетом");
            }
        });
    }

    /**
     * Counts characters, so the prefilled "+7(" makes the phone field non-empty until the user
     * deletes it.
     */
    private boolean isEmpty(EditText editText) {
        return editText.getText().toString().length() == 0;
    }

    private boolean isEmpty() {
        return  isEmpty(phone) || isEmpty(password);
    }

    //Start login request
    private void startLoginProcess() {

        // There are three outcomes. An empty field gives a toast. With Play services ready, the
        // wait dialog opens and a DeviceKey is built with this activity as its listener, so
        // keyRegistered or UnableObtainKey continues the flow. Otherwise the user is asked to fix
        // Play services, unless they chose not to be asked again, in which case the login goes out
        // with an empty key.
        if (isEmpty())
            Toast.makeText(this, getString(R.string.fill_all_fields_message), Toast.LENGTH_SHORT).show();
        else {
            int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (playServicesStatus == ConnectionResult.SUCCESS) {
                showWaitDialog();
                new DeviceKey(this);
            } else
                if(!GcmProblemUtil.checkDenyAskAgain(this))
                    GcmProblemUtil.showOptionsDialog(this, this, playServicesStatus);
                else
                    requestLogin("");
        }
    }

    //Showing an Dialog with progress bar
    private void showWaitDialog() {
        if (this != null)
            progressReqDialog = ProgressDialog.show(this, null, getString(R.string.wait_a_moment));
    }

    //Hide an Dialog with progress bar
    private void hideWaitDialog() {
        if (this != null && progressReqDialog != null)
            progressReqDialog.dismiss();
    }

    /**
     * Callback for an Login request
     */
    private RetrofitCallback retrofitCallbackLogin = new RetrofitCallback<Profile>() {
        @Override
        public void complete(Response<Profile> loginResponse) {
            if (LoginActivity.this != null) {
                hideWaitDialog();

                if (loginResponse.getStatus().equals("success")) {
                    if (loginResponse.getData() != null && loginResponse.getData().getSessionToken() != null) {
                        // Order matters: the token is saved, then NetworkHelper is reset with it,
                        // then the categories request reuses that same token.
                        sharedPrefs.getToken().put(loginResponse.getData().getSessionToken());
                        NetworkHelper.resetAdapter(sharedPrefs.getToken().get());

                        String token = sharedPrefs.getToken().get();

                        sharedPrefs.getQr().put(loginResponse.getData().getQr());

                        // The profile is posted sticky, so a subscriber that registers later, such
                        // as the next screen, still receives it.
                        EventBus.getDefault().postSticky(loginResponse.getData());
                        NetworkHelper.getCategories(retrofitCallbackCategories, token, "");

                    } else {
                        showToast(getString(R.string.invalid_token_message));
                    }
                } else if (loginResponse.getStatus().equals("error")) {

                    // An error response does not store a new token. The activation dialog gets
                    // whatever token sharedPrefs held before this request.
                    if (loginResponse.getStatus_code().equals("USER_NOT_ACTIVATED"))
                        showActivationDialog(sharedPrefs.getToken().get());

                    if (loginResponse.getStatus_code().equals("AUTH_FAILED")) {
                        showToast(getString(R.string.incorrect_login_or_pass));
                    }
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {

            // A network failure closes the wait dialog and shows a connection toast. The user
            // stays on this screen.
            hideWaitDialog();

            if (LoginActivity.this != null)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });

            Log.e(TAG, "retrofitCallbackLogin failure");
        }
    };

    /**
     * Handles the result of sending an activation code. Success keeps the stored session token,
     * updates the QR value and goes on to fetch categories as after a login.
     */
    private RetrofitCallback onRequestCompleteListenerActivate = new RetrofitCallback<Profile>() {
        @Override
        public void complete(final Response<Profile> activateResponse) {

            if (LoginActivity.this != null) {
                if (activateResponse.getStatus().equals("success")) {
                    sharedPrefs.getQr().put(activateResponse.getData().getQr());

                    NetworkHelper.getCategories(retrofitCallbackCategories, sharedPrefs.getToken().get(), "");
                } else {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each of the three known error codes shows its message and reopens
                            // the code dialog. For example, a wrong code gives INVALID_CODE, a
                            // toast and a fresh empty dialog. Any other code does nothing.
                            switch (activateResponse.getStatus_code()) {
                                case "AUTH_FAILED":
                                    Toast.makeText(LoginActivity.this, getString(R.string.auth_fail_error_message), Toast.LENGTH_SHORT).show();
                                    showActivationDialog(sharedPrefs.getToken().get());
                                    break;
                                case "USER_ALREADY_ACTIVATED":
                                    Toast.makeText(LoginActivity.this, getString(R.string.user_already_activated_error_message), Toast.LENGTH_SHORT).show();
                                    showActivationDialog(sharedPrefs.getToken().get());
                                    break;
                                case "INVALID_CODE":
                                    Toast.makeText(LoginActivity.this, getString(R.string.invalid_activation_code_error_message), Toast.LENGTH_SHORT).show();
                                    showActivationDialog(sharedPrefs.getToken().get());
                                    break;
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (LoginActivity.this != null)
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
        }
    };

    /**
     * Handles the password recovery result. Error codes not listed in the switch show nothing. A
     * success shows a confirmation toast.
     */
    private RetrofitCallback retrofitCallbackRecoverPassword = new RetrofitCallback<Void>() {
        @Override
        public void complete(Response<Void> response) {
            if (LoginActivity.this != null) {
                String status = response.getStatus();
                String statusCode = response.getStatus_code();

                if (status.equals("error"))
                    switch (statusCode) {
                        // Both security-code errors share one message.
                        case "INVALID_SECURITY_CODE":
                        case "INCORRECT_SECURITY_CODE":
                            showToast(getString(R.string.invalid_security_code));
                            break;
                        case "NO_USER":
                            showToast(getString(R.string.invalid_phone_input));
                            break;
                        case "SMS_LIMIT":
                            showToast(getString(R.string.sms_overlimit_message));
                            break;
                        case "SMS_UNAVAILABLE":
                            showToast(getString(R.string.sms_service_anavailable));
                            break;
                    }
                else if (status.equals("success")) {
                    if (dialogRecoveryPassword != null)
                        dialogRecoveryPassword.dismiss();
                    showToast(getString(R.string.new_pass_sent_to_u));
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            error.printStackTrace();

            if (LoginActivity.this != null)
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });

        }
    };

    /**
     * Handles the categories result, the last step before leaving the screen.
     */
    private RetrofitCallback retrofitCallbackCategories = new RetrofitCallback<List<Category>>() {
        @Override
        public void complete(Response<List<Category>> categoriesResponse) {

            if (LoginActivity.this != null) {

                // Only a successful response is saved under "categories". Any completed response,
                // even an error, still closes the wait dialog and opens the instructions pager.
                if(categoriesResponse.getStatus().equals("success")) {
                    Categories categories = new Categories(categoriesResponse.getData());
                    SharedPreferencesHelper.save(LoginActivity.this, "categories", categories);
                }
                hideWaitDialog();
                startInstructionsSliderActivity();
            }
        }

        // Unlike a completed error response, a network failure keeps the user on the login screen.
        @Override
        public void failure(RetrofitError error) {
            hideWaitDialog();

            if (LoginActivity.this != null)
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
        }
    };

    @UiThread
    protected void showActivationDialog(final String token) {

        activationOptionsDialog = new Dialog(this);

        activationOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activationOptionsDialog.setContentView(R.layout.dialog_sms_verification);
        activationOptionsDialog.setCancelable(false);

        activationOptionsDialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes after either branch, so an empty code shows a toast and leaves
                // no dialog open.
                String sms_code = ((EditText) activationOptionsDialog.findViewById(R.id.edittext_sms_code)).getText().toString();

                if (!sms_code.isEmpty())
                    NetworkHelper.activateUser(onRequestCompleteListenerActivate, sms_code, token);
                else
                    QueryMaster.toast(LoginActivity.this, getString(R.string.confirmation_code_empty));
                activationOptionsDialog.dismiss();
            }
        });

        activationOptionsDialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activationOptionsDialog.dismiss();
            }
        });

        activationOptionsDialog.findViewById(R.id.button_resend_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without RECEIVE_SMS, the resend waits for onRequestPermissionsResult. That path
                // reads the token from sharedPrefs rather than using this dialog's token argument.
                if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LoginActivity.this,
                            new String[]{Manifest.permission.RECEIVE_SMS},
                            SMS_PERMISSIONS_REQUEST);
                } else {
                    NetworkHelper.resendSms(onRequestResendSmsListener, token);
                }
            }
        });

        activationOptionsDialog.show();
    }

    /**
     * Builds the password recovery dialog. The phone field is prefilled with "+7(" and uses the
     * same phone watcher as the login form.
     */
    private void showRecoverPasswordDialog() {
        View changePasswordDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_recover_password, null);
        final EditText phoneNumber = (EditText) changePasswordDialogView.findViewById(R.id.recover_password_phone_number);
        final EditText securityCode = (EditText) changePasswordDialogView.findViewById(R.id.recover_password_pin);
        phoneNumber.setText("+7(");
        phoneNumber.addTextChangedListener(new RegisterActivity.PhoneValidator(phoneNumber));
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.password_recovery)
                .setView(changePasswordDialogView)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        // The positive button gets its own listener so the dialog stays open on invalid input
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When TextUtils.emptyAnimate flags the phone field, the dialog stays open
                        // with a toast. Otherwise the phone and security code are sent as typed,
                        // and the security code may be empty.
                        if (!TextUtils.emptyAnimate(phoneNumber)) {
                            NetworkHelper.recoverPassword(retrofitCallbackRecoverPassword, TextUtils.get(phoneNumber), TextUtils.get(securityCode));
                            alertDialog.dismiss();
                        } else
                            Toast.makeText(LoginActivity.this, getString(R.string.phone_empty_message), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Called after the server accepts an SMS resend. Registering on EventBus lets onEvent receive
     * the code, and the isRegistered check stops a repeated wait from registering twice.
     */
    private void waitForSmsWithProgress() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showProgressDialog();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                hideProgressDialog();
                showActivationDialog(sharedPrefs.getToken().get());
            }
        };
        // 120000 ms is 2 minutes. After that the progress dialog closes and the manual code dialog
        // opens. A new wait cancels the timer of an earlier one.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(timerTask, 120000L);
    }

    @UiThread
    protected void showProgressDialog() {
        if (activationOptionsDialog != null)
            activationOptionsDialog.dismiss();

        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @UiThread
    protected void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @UiThread
    protected void startInstructionsSliderActivity() {
        startActivity(new Intent(this, InstructionsPagerActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @UiThread
    protected void showToast(final String message) {
        if (this != null) {
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Maps a response status code to a pass or fail result. AUTH_FAILED, USER_BANNED and
     * RESULT_EMPTY fail, and only AUTH_FAILED also restarts the login screen. For example,
     * "USER_BANNED" returns false and only logs, while any other code returns true.
     */
    public boolean validateResponce(Response response) {

        boolean result = true;

        switch (response.getStatus_code()) {
            case "AUTH_FAILED":
                Log.e(TAG, "StatusCode = AUTH_FAILED");
                result = false;
                this.redirectToLogin();
                break;
            case "USER_BANNED":
                result = false;
                Log.e(TAG, "StatusCode = USER_BANNED");
                break;
            case "RESULT_EMPTY":
                result = false;
                Log.e(TAG, "StatusCode = RESULT_EMPTY");
                break;
        }

        return result;
    }

    /**
     * Starts a fresh generated LoginActivity_ without extras and finishes this one. In the new
     * instance, onCreate's auto-submit therefore depends only on the fields holding text.
     */
    public void redirectToLogin() {
        startActivity(new Intent(LoginActivity.this, LoginActivity_.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(LoginActivity.this, LoginRegisterActivity_.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * EventBus delivers a String posted anywhere in the app here once waitForSmsWithProgress has
     * registered. Cancelling the task stops the two-minute fallback from reopening the code
     * dialog. The code is then sent with the stored session token.
     */
    public void onEvent(String sms) {
        hideProgressDialog();
        timerTask.cancel();
        NetworkHelper.activateUser(onRequestCompleteListenerActivate, sms, sharedPrefs.getToken().get());
    }

    @Override
    public void onSolve(int servicesStatus) {
        GooglePlayServicesUtil.showErrorDialogFragment(servicesStatus, this,
                PLAY_SER_INSTALL_REQ);
    }

    @Override
    public void onIgnore() {
        requestLogin("empty");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the Play services fix is cancelled, the login proceeds without a key. If it succeeds,
        // the device key flow is retried. Other result codes for this request do nothing.
        switch (requestCode) {
            case PLAY_SER_INSTALL_REQ:
                if (resultCode == RESULT_CANCELED) {
                    requestLogin("");
                } else if (resultCode == RESULT_OK) {
                    showWaitDialog();
                    new DeviceKey(this);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

/**
 * Handles an SMS resend. Success starts the two-minute wait. INVALID_PHONE reopens the code
 * dialog, and the other listed codes only show a toast.
 */
private RetrofitCallback onRequestResendSmsListener = new RetrofitCallback<Profile>() {
        @Override
        public void complete(Response<Profile> response) {
            if (LoginActivity.this != null) {
                if (response.getStatus().equals("success")) {
                    waitForSmsWithProgress();
                } else {
                    switch (response.getStatus_code()) {
                        case "INVALID_PHONE":
                            showActivationDialog(sharedPrefs.getToken().get());
                            showToast(getString(R.string.invalid_phone_input));
                            break;
                        case "USER_IS_ACTIVATED":
                            showToast(getString(R.string.user_already_activated_error_message));
                            break;
                        case "SMS_LIMIT":
                            showToast(getString(R.string.sms_limit_error_message));
                            break;
                        case "SMS_UNAVAILABLE":
                            showToast(getString(R.string.sms_unavailable_error_message));
                            break;
                    }
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {

            if (LoginActivity.this != null)
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. A denial sends nothing and shows nothing, so the
        // user has to tap resend again.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case SMS_PERMISSIONS_REQUEST:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        NetworkHelper.resendSms(onRequestResendSmsListener, sharedPrefs.getToken().get());
                    }
                    break;
            }
        }
    }
}
