package pelrevo.smartlife.app;

import android.app.Activity;
import android.app.Application;

/**
 * The application; it keeps the main screen's activity for the code that needs one without a
 * context of its own.
 */
public class ContextApplication extends Application {
    private static Activity holderActivity;

    public static Activity getHolderActivity() {
        return holderActivity;
    }

    public static void setHolderActivity(Activity activity) {
        holderActivity = activity;
    }
}
