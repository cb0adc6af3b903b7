/*
 * Shows contact information as a three-page ViewPager with a segmented radio control above it, and
 * keeps the two in step both ways. Tapping a segment scrolls the pager, and a page change checks
 * the matching segment. The ContactsInfo travels in the arguments bundle from newInstance, is read
 * back in onCreate, and reaches the pager adapter when init builds the pager after the views are
 * bound.
 */
package pelrevo.smartlife.app.fragments.contacts_fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.model.ContactsInfo;

@EFragment(R.layout.contacts_pager_fragment)
public class FragmentAllContacts extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, Titleable {
    private static final String TAG = "CONTACT_FRAG";
    private static final String CONTACTS_INFO = "contacts_info";
    /**
     * Page indexes; they must match the positions ContactsPagerAdapter uses for phones, emails and
     * links.
     */
    private final int PHONES = 0;
    private final int EMAIL = 1;
    private final int LINKS = 2;

    @ViewById(R.id.contactsPager)
    protected ViewPager contactsPager;

    @ViewById(R.id.contacts_phone)
    protected RadioButton phones;

    @ViewById(R.id.contacts_email)
    protected RadioButton email;

    @ViewById(R.id.contacts_link)
    protected RadioButton link;

    @Pref
    public SharedPrefs_ sharedPref;

    /**
     * Looked up by hand in init rather than injected; onPageSelected and initPager both use it, so
     * init must run before either.
     */
    private SegmentedGroup typeSegmentedGroup;

    private ContactsInfo contactsInfo;


    @AfterViews
    protected void init() {
        contactsPager.setOnPageChangeListener(this);
        contactsPager.setOnClickListener(this);
        // Attach click listeners to the segment buttons
        phones.setOnClickListener(this);
        email.setOnClickListener(this);
        link.setOnClickListener(this);

         typeSegmentedGroup = (SegmentedGroup) getView().findViewById(R.id.contacts_segmented_type);
         // The pager is built once the views are there, so a recreated fragment that the host
         // removes before showing it builds none.
         initPager(contactsInfo);

    }

    /**
     * contactsInfo is kept in the arguments bundle, so a fragment the system recreates has it too.
     */
    public static Fragment newInstance(ContactsInfo contactsInfo) {
        FragmentAllContacts allContactsFragment = new FragmentAllContacts_();
        Bundle args = new Bundle();
        args.putSerializable(CONTACTS_INFO, contactsInfo);
        allContactsFragment.setArguments(args);

        return allContactsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before the views are created, so contactsInfo is already set when init
        // passes it to initPager.
        contactsInfo = (ContactsInfo) getArguments().getSerializable(CONTACTS_INFO);

    }

    @Override
    public void onClick(View v) {
        // The true flag makes the scroll smooth; the page change that follows reaches
        // onPageSelected, which checks the same segment again.
        switch (v.getId()) {
            case R.id.contacts_phone:
                contactsPager.setCurrentItem(PHONES, true);
                break;

            case R.id.contacts_email:
                contactsPager.setCurrentItem(EMAIL, true);
                break;

            case R.id.contacts_link:
                contactsPager.setCurrentItem(LINKS, true);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.e(TAG, "onPageSelected " + position);

        // Checking a button in code does not fire its click listener, so this never starts another
        // setCurrentItem and the two listeners cannot loop.
        switch (position) {
            case PHONES:
                typeSegmentedGroup.check(phones.getId());
                break;
            case EMAIL:
                typeSegmentedGroup.check(email.getId());
                break;
            case LINKS:
                typeSegmentedGroup.check(link.getId());
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @UiThread
    public void initPager(ContactsInfo contactsInfo) {
        ContactsPagerAdapter pagerAdapter = new ContactsPagerAdapter(getChildFragmentManager(), contactsInfo);
        contactsPager.setOnPageChangeListener(this);
        contactsPager.setAdapter(pagerAdapter);
        typeSegmentedGroup.check(phones.getId());
    }

    /**
     * Turns off any custom action bar view an earlier screen left on, then sets a fixed Cyrillic
     * title.
     */
    @Override
    public void updateToolbar(){
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Контактная информация");
    }
}
