package pelrevo.smartlife.app.fragments.contacts_fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

/**
 * Lists the partner's web links. Tapping one opens it in the browser.
 */
public class LinksFragment extends ContactsListFragment {

    public static LinksFragment getInstance(List<String> links) {
        LinksFragment linksFragment = new LinksFragment();
        Bundle args = new Bundle();
        args.putSerializable(CONTACTS, (Serializable) links);
        linksFragment.setArguments(args);
        return linksFragment;
    }

    @Override
    protected void open(String link) {
        // Links written as "www.example.com" have no scheme, which no browser would take.
        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            link = "http://" + link;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
