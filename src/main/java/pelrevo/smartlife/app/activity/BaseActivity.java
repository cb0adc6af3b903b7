package pelrevo.smartlife.app.activity;

import android.app.Activity;

/**
 * Base of the full-screen entry activities: the launcher, login and rules screens.
 */
public class BaseActivity extends Activity {
}
