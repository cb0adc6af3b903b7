/*
 * Shows the static schedule page layout, with no store or contact data bound into it.
 */
package pelrevo.smartlife.app.fragments.contacts_fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.model.ContactsInfo;

public class SheduleFragment extends Fragment {
    public static SheduleFragment getInstance(ContactsInfo contactsInfo) {
        return new SheduleFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.shedule_page_layout, container, false);
    }
}
