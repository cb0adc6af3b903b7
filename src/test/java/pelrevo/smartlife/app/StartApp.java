package pelrevo.smartlife.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelrevo.smartlife.app.utils.SharedPreferencesHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app, not a test (the default test run leaves it out): the backend stand-in on
 * 127.0.0.1 and the manifest's launcher activity in Robolectric, the host, pointed at it through
 * smartlife.site_url; prints what the screen shows. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + TestBackend.server().baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        TestBackend.await(() -> SharedPreferencesHelper.retreiveCategories(activity) != null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + launcher.getSimpleName() + " ==\n" + Screens.dump(activity));
        // What the launcher opened over itself (the walkthrough on the first start, or the main
        // screen for a live session) is what the user sees.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity shown = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("== " + type.getSimpleName() + ", opened over it ==\n" + Screens.dump(shown));
        }
    }
}
