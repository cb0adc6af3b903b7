/*
 * Common fragment base for the usage-tip screens, sharing one tag constant.
 */
package pelrevo.smartlife.app.instructions.usage_tips;

import android.support.v4.app.Fragment;

public class BaseTipsFragment extends Fragment{
    public static final String TAG = "TIPS_FRAGMENT";
}
