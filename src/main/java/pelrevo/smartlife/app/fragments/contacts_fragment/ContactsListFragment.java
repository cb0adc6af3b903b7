/*
 * Base for contact pages made of single text lines. onCreate reads the list of strings stored
 * under CONTACTS in the arguments, and onCreateView adds one row per entry to the page's
 * container. Each row's click passes its entry to the subclass's open. Subclasses fill the
 * arguments in their factory methods.
 */
package pelrevo.smartlife.app.fragments.contacts_fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pelrevo.smartlife.app.R;

/**
 * A contacts page of single lines (e-mails or links). Tapping a line hands it to open.
 */
public abstract class ContactsListFragment extends Fragment {

    /**
     * Read from the arguments like PhonesFragment's stores, so a fragment the system recreates has
     * it too.
     */
    protected List<String> contacts;
    /**
     * The key the subclasses' factory methods use when they store the list.
     */
    protected static final String CONTACTS = "contacts";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments lack this key, contacts is null and the page shows no rows.
        contacts = (List<String>) getArguments().getSerializable(CONTACTS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.phones_page_layout, container, false);
        LinearLayout containerLinear = (LinearLayout) rootView.findViewById(R.id.contactsContainerLinear);
        if (contacts != null) {
            for (final String contact : contacts) {
                // Inflated with the container so its layout parameters apply, but added explicitly
                // below.
                TextView textViewContact = (TextView) inflater.inflate(R.layout.textview_contact, containerLinear, false);
                textViewContact.setText(contact);
                // Each lambda captures its own loop entry, so every row opens its own contact.
                textViewContact.setOnClickListener(v -> open(contact));
                containerLinear.addView(textViewContact);
            }
        }
        return rootView;
    }

    protected abstract void open(String contact);
}
