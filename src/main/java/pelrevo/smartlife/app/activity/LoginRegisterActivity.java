/*
 * Acts as the entry screen. It sets the default Calligraphy font, may open
 * ActivityInitialNavigation on top, then reads the stored token and asks the server for
 * categories. The categories callback saves a successful list to shared preferences and then,
 * whatever the status, starts the logged-in check with the same token. A "success" status there
 * opens FragmentHolderActivity_ and finishes this screen. A network failure on either request
 * stops the chain and shows a toast, leaving the two buttons to open the register or login
 * screens.
 */
package pelrevo.smartlife.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.ActivityInitialNavigation;
import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.model.Categories;
import pelrevo.smartlife.app.model.Category;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.SharedPreferencesHelper;

import retrofit.RetrofitError;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@NoTitle
@EActivity(R.layout.activity_login_register)
public class LoginRegisterActivity extends BaseActivity {

    /**
     * Filled by the AndroidAnnotations generated subclass; onCreate reads the token from it.
     */
    @Pref
    public SharedPrefs_ sharedPrefs;

    /**
     * Callbacks
     */
    private RetrofitCallback responseCallbackIsLoggedIn = new RetrofitCallback() {

        @Override
        public void complete(pelrevo.smartlife.app.model.Response result) {
            if (LoginRegisterActivity.this != null) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                // Any status other than "success" keeps the user on this screen with its two
                // buttons.
                if (result.getStatus().equals("success")) {
                    startFragmentHolderActivity();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            handleFailure();
        }
    };
    /**
     * Runs first, and the login check is only started from here, so a categories failure means the
     * user is never forwarded automatically.
     */
    private RetrofitCallback responseCallbackCategories = new RetrofitCallback() {
        @Override
        public void complete(pelrevo.smartlife.app.model.Response result) {
            if (LoginRegisterActivity.this != null) {
                Response<List<Category>> res = result;
                if (res.getStatus().equals("success")) {
                    Categories categories = new Categories(res.getData());
                    // Stored under the key "categories"; a non-success status skips the save and
                    // leaves whatever was stored before.
                    SharedPreferencesHelper.save(LoginRegisterActivity.this, "categories", categories);
                }
                NetworkHelper.isUserLoggedIn(responseCallbackIsLoggedIn, token);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            handleFailure();
        }
    };

    /**
     * Controls
     */
    private ProgressDialog progressDialog;

    /**
     * Fields
     */
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Started without finishing this activity, so the navigation screen sits on top while the
        // requests below still run.
        if (ActivityInitialNavigation.isNeeded(this))
            startActivity(new Intent(this, ActivityInitialNavigation.class));

        // Kept in a field because the second request, issued from the categories callback, needs
        // it too.
        token = sharedPrefs.getToken().get();
        NetworkHelper.getCategories(responseCallbackCategories, token, "");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Bind components
     */
    @Click({R.id.activity_login_register_button_login})
    public void startRegisterActivity() {
        startActivity(new Intent(this, RegisterActivity_.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Click({R.id.activity_login_register_button_login_fb})
    public void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity_.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Methods
     */
    private void handleFailure() {
        if (LoginRegisterActivity.this != null) {
            // Nulling the field after dismiss makes a second failure skip the dismiss. The toast
            // goes through runOnUiThread so it is shown on the main thread whichever thread calls
            // this.
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginRegisterActivity.this, LoginRegisterActivity.this.getString(R.string.fail_server_connection), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The AndroidAnnotations generated subclass posts this call to the UI thread, so the login
     * callback can reach it from any thread.
     */
    @UiThread
    protected void startFragmentHolderActivity() {
        startActivity(new Intent(this, FragmentHolderActivity_.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    protected void progressDialogShow() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait_a_moment));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
