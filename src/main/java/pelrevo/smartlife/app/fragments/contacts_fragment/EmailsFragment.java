/*
 * Shows a list of e-mail addresses: getInstance stores them in the arguments for
 * ContactsListFragment, and open starts a mail app chooser for the tapped address.
 */
package pelrevo.smartlife.app.fragments.contacts_fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

import pelrevo.smartlife.app.R;

/**
 * Lists the partner's e-mail addresses. Tapping one opens a new mail to it.
 */
public class EmailsFragment extends ContactsListFragment {

    public static EmailsFragment getInstance(List<String> emails) {
        EmailsFragment emailsFragment = new EmailsFragment();
        Bundle args = new Bundle();
        // The cast needs a serializable list such as an ArrayList; other lists fail here with a
        // ClassCastException.
        args.putSerializable(CONTACTS, (Serializable) emails);
        emailsFragment.setArguments(args);
        return emailsFragment;
    }

    @Override
    protected void open(String email) {
        // ACTION_SENDTO with a mailto URI restricts the chooser to apps that can send mail to that
        // address.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.write_email)));
    }
}
