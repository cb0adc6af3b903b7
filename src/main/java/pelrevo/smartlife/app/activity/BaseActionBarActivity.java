package pelrevo.smartlife.app.activity;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the activities with a support action bar; fragments cast their activity to
 * ActionBarActivity to set their title.
 */
public class BaseActionBarActivity extends ActionBarActivity {
}
