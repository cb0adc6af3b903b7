/*
 * Empty fragment with no layout, state or behaviour of its own.
 */
package pelrevo.smartlife.app.fragments;

import android.support.v4.app.Fragment;

public class FragmentPartners extends Fragment{

    public FragmentPartners() {
    }

}
