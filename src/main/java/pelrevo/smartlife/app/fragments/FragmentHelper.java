package pelrevo.smartlife.app.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Back stack helpers for the main screen's fragment manager.
 */
public class FragmentHelper {

    public static void clearStack(FragmentManager fragmentManager) {
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void pop(FragmentManager fragmentManager) {
        fragmentManager.popBackStack();
    }

    /**
     * The fragment that was added last and is still shown, or null.
     */
    public static Fragment getVisibleFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        return null;
    }
}
