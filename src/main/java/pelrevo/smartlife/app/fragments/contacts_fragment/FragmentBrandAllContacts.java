/*
 * Brand variant of the contacts pager: phones, emails and links pages, with a segmented control
 * that both scrolls the pager and follows it. The Brand arrives through newInstance and is kept
 * only in a field. After the views are bound, init wires the listeners and finds the segment
 * group, and initFragment builds the pager adapter from that brand.
 */
package pelrevo.smartlife.app.fragments.contacts_fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.model.Response;

import retrofit.RetrofitError;

/**
 * Same layout and page and segment syncing as FragmentAllContacts, but the pages are built from
 * brandData.getContactsInfo().
 */
@EFragment(R.layout.contacts_pager_fragment)
public class FragmentBrandAllContacts extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, Titleable {
    private static final String TAG = "CONTACT_FRAG";

    /**
     * Must match ContactsPagerAdapter's positions 0, 1 and 2.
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

    private String id;
    /**
     * Assigned in init, then read by initPager and onPageSelected, so init has to run before
     * either of them.
     */
    private SegmentedGroup typeSegmentedGroup;
    private static final String PROMO_ID="promo_id";
    private PromoData promoData;
    private Brand brandData;


    @AfterViews
    protected void init() {
        contactsPager.setOnPageChangeListener(this);
        contactsPager.setOnClickListener(this);
        // Attach click listeners to the segment buttons
        phones.setOnClickListener(this);
        email.setOnClickListener(this);
        link.setOnClickListener(this);

         typeSegmentedGroup = (SegmentedGroup) getView().findViewById(R.id.contacts_segmented_type);

    }

    /**
     * Only brandData is set here; the pager reads it.
     */
    public static FragmentBrandAllContacts newInstance(Brand brand) {
        // Returns the AndroidAnnotations subclass so the @ViewById, @AfterViews and @UiThread code
        // runs. brandData is set on the field rather than in an arguments bundle, so it exists
        // only on the instance made here.
        FragmentBrandAllContacts allContactsFragment = new FragmentBrandAllContacts_();
       allContactsFragment.brandData = brand;
        return allContactsFragment;

    }
    /**
     * initPager calls brand.getContactsInfo(), so brandData must already be set when this runs.
     */
    @AfterViews
    public void initFragment(){
        initPager(brandData);
    }

    @Override
    public void onClick(View v) {
        // Maps each segment id to its page. The pager's own click listener also reaches here, but
        // its id matches no case, so nothing happens.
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
        // Fires on every scroll step, so each swipe logs many lines.
        Log.e(TAG, "onPageScrolled "+position);
    }

    @Override
    public void onPageSelected(int position) {
        Log.e(TAG, "onPageSelected "+position);
        // A check made in code does not fire the buttons' click listeners, so this cannot start
        // another scroll.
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

    /**
     * Runs its body on the main thread through the generated subclass. brand must be non-null,
     * because getContactsInfo is called on it at once. The new adapter starts at page 0, so the
     * phones segment is checked to match.
     */
    @UiThread
    public void initPager(Brand brand) {
        ContactsPagerAdapter pagerAdapter = new ContactsPagerAdapter(getChildFragmentManager(), brand.getContactsInfo());
        contactsPager.setOnPageChangeListener(this);
        contactsPager.setAdapter(pagerAdapter);
        typeSegmentedGroup.check(phones.getId());
    }
    private RetrofitCallback retrofitCallbackPromo = new RetrofitCallback() {

        @Override
        public void complete(Response response) {
            if (getActivity()!=null){

            Response<PromoData> promoDataResponse = response;
                promoData = promoDataResponse.getData();
                if (((FragmentHolderActivity)getActivity()).validateResponse(response)) {

                }
            }

        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity()!=null){

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();

                }
            });
        }}
    };

    /**
     * Clears any custom action bar view left by an earlier screen and sets the same fixed Cyrillic
     * title FragmentAllContacts uses.
     */
    @Override
    public void updateToolbar(){
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Контактная информация");
    }

}
