/*
 * Shows the navigation screens as swipeable full-screen images with a dot indicator, and keeps two
 * flags in a private preferences file named after the class's toString text. Opening the screen
 * sets the needed flag to false at once. The first back press ever asks for confirmation and
 * clears the first-start flag before the dialog appears, so every later back press leaves
 * directly. Both flags read true until something writes them.
 */
package pelrevo.smartlife.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import pelrevo.smartlife.app.adapters.FullScreenImageAdapter;
import pelrevo.smartlife.app.helper.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import com.viewpagerindicator.CirclePageIndicator;

public class ActivityInitialNavigation extends Activity {
    private static final String FIRST_START = "FIRST_START";
    private static final String IS_NEEDED_KEY = "IS_NEEDED_KEY";
    /**
     * Positive-button handler of the exit dialog closes this activity; the negative button has no
     * listener and only dismisses the dialog.
     */
    private DialogInterface.OnClickListener exitClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font is configured before setContentView, so views inflated from the layout
        // get Roboto Light unless they name another path in the fontPath attribute.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_initial_navigation);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        Utils utils = new Utils(getApplicationContext());

        FullScreenImageAdapter adapter = new FullScreenImageAdapter(ActivityInitialNavigation.this,
                utils.getNavigationScreensPath());

        viewPager.setAdapter(adapter);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.activityInitialNavigationCircleIndicator);
        circlePageIndicator.setViewPager(viewPager);

        // Cleared on creation, not on reaching the last page, so isNeeded reads false once the
        // screen has been opened a single time.
        setNeeded(this, false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets the Calligraphy configuration reach the inflated
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        if (isFirstStart(this)) {
            // Cleared before the dialog shows: if the user cancels, the next back press skips the
            // dialog and exits.
            firstStart(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.caution));
            builder.setMessage(getString(R.string.initial_navigation_exit));
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(android.R.string.yes), exitClick);
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    public static void firstStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                ActivityInitialNavigation.class.toString(), MODE_PRIVATE);
        prefs.edit().putBoolean(FIRST_START, false).apply();
    }

    public static boolean isFirstStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                ActivityInitialNavigation.class.toString(), MODE_PRIVATE);
        return prefs.getBoolean(FIRST_START, true);
    }

    public static boolean isNeeded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                ActivityInitialNavigation.class.toString(), MODE_PRIVATE);
        return prefs.getBoolean(IS_NEEDED_KEY, true);
    }

    public static void setNeeded(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences(
                ActivityInitialNavigation.class.toString(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_NEEDED_KEY, flag);
        editor.apply();
    }
}
