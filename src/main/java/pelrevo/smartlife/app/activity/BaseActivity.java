package pelrevo.smartlife.app.activity;

import android.app.Activity;
import android.view.View;

/**
 * Base of the full-screen entry activities: the launcher, login and rules screens.
 */
public class BaseActivity extends Activity {

    /**
     * Non-generic, so that the AndroidAnnotations subclasses implement HasViews.findViewById.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
