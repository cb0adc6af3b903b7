/*
 * Supplies the three pages of the contacts pager from one ContactsInfo. Position 0 is a
 * PhonesFragment built from the stores list, 1 is an EmailsFragment built from the emails, and 2
 * is a LinksFragment built from the links, each with a fixed Cyrillic tab title.
 */
package pelrevo.smartlife.app.fragments.contacts_fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pelrevo.smartlife.app.model.ContactsInfo;

public class ContactsPagerAdapter extends FragmentPagerAdapter {
    private final static int PHONES = 0;
    public final static int EMAILS = 1;
    public final static int LINKS = 2;

    private ContactsInfo contactsInfo;

    public ContactsPagerAdapter(FragmentManager fm, ContactsInfo contactsInfo) {
        super(fm);
        this.contactsInfo=contactsInfo;
    }


    /**
     * FragmentPagerAdapter calls this only when the fragment manager does not already hold that
     * page's fragment. A position outside 0–2 would return null, and getCount keeps positions in
     * that range.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case PHONES:
                fragment = PhonesFragment.getInstance(contactsInfo.getStores());
                break;
            case EMAILS:
                fragment = EmailsFragment.getInstance(contactsInfo.getEmails());
                break;
            case LINKS:
                fragment = LinksFragment.getInstance(contactsInfo.getLinks());
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        switch (position) {
            case PHONES:
                title = "Телефоны";
                break;
            case EMAILS:
                title = "Почта";
                break;
            case LINKS:
                title = "Ссылки";
                break;
        }
        return title;
    }


}
