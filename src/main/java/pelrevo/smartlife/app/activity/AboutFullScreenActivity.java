/*
 * Shows the about page with the installed version name filled in, and closes it with a fade.
 */
package pelrevo.smartlife.app.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;

import pelrevo.smartlife.app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Full-screen "about" page: app name, version and a short text.
 */
@NoTitle
@Fullscreen
@EActivity(R.layout.activity_about_full_screen)
public class AboutFullScreenActivity extends BaseActivity {

    @ViewById(R.id.about_version)
    protected TextView version;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @AfterViews
    void init() {
        try {
            // Reads the version of this app's own package; if the lookup fails, the version view
            // keeps its layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.about_close)
    void close() {
        finish();
        // Called right after finish() so that leaving the screen uses a fade instead of the
        // default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
