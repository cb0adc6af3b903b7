/*
 * Runs the app's side navigation drawer: it builds an expandable list of categories and partners
 * from categories stored in preferences, wires the fixed menu buttons, and reports each choice to
 * the host activity through NavigationDrawerCallbacks. The host must implement that interface,
 * which onAttach checks, and must call setUp after the fragment's view exists; until then the
 * drawer layout and toggle are null. Selection handlers close the drawer first and then notify the
 * callback. The list is rebuilt whenever the closed drawer starts settling, and a first-open hint
 * overlay is shown once, tracked with preference flags.
 */
package pelrevo.smartlife.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.adapters.ExpandableAdapter;
import pelrevo.smartlife.app.instructions.usage_tips.DrawerInstructionsFrag;
import pelrevo.smartlife.app.instructions.usage_tips.InstructionListener;
import pelrevo.smartlife.app.model.Categories;
import pelrevo.smartlife.app.model.Category;
import pelrevo.smartlife.app.model.Subcategory;
import pelrevo.smartlife.app.utils.SharedPreferencesHelper;
import pelrevo.smartlife.app.view.AnimatedExpandableListView;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * The drawer is shown on launch until the user manually opens it. This shared preference
     * tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * The DrawerLayout passed to setUp; it stays null until then, which isDrawerOpen checks for.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Set in onCreateView; the selection handlers treat a non-null value as the sign that the view
     * has been created.
     */
    private ListView mDrawerListView;
    /**
     * The drawer's own view inside the DrawerLayout, found by the id given to setUp; every open,
     * close and lock call targets it.
     */
    private View mFragmentContainerView;

    private ProgressDialog progressDialog;
    /**
     * Restored from saved state in onCreate and written back in onSaveInstanceState, so the
     * checked row survives recreation.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * True when the fragment is being recreated; setUp then skips the first-launch auto-open.
     */
    private boolean mFromSavedInstanceState;
    /**
     * Loaded from default preferences; false means the drawer has never been opened by hand, which
     * makes setUp open it automatically.
     */
    private boolean mUserLearnedDrawer;
    private View footer;
    private View header;
    private AnimatedExpandableListView categoryListView;
    private Button buttonCity;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);
        // Only a recreated fragment has a bundle; a fresh one keeps position 0.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent given, the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(
                R.layout.fragment_navigation_drawer, null);
        // Runs the generated binder, which hooks the six header ids to onViewClicked.
        ButterKnife.bind(this, rootView);
        mDrawerListView = (ListView) rootView.findViewById(R.id.fragmentNavigationDrawerListView);
        // Checks the position restored in onCreate, or 0 on a fresh start.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        categoryListView = (AnimatedExpandableListView) rootView.findViewById(R.id.listview);


        // The footer's about button goes straight to onClick, not through the ButterKnife handler.
        footer = inflater.inflate(R.layout.footer_menu, null);
        footer.findViewById(R.id.button_about_app).setOnClickListener(this);
        // The footer is added before loadMenuItems sets the adapter, which older ListView versions
        // require.
        categoryListView.addFooterView(footer);

        loadMenuItems();
        return rootView;
    }

    /**
     * Appends one child row to the group's child list; the order of calls sets the display order.
     */
    private void addChild(String title, String imageUrl, int id, ExpandableAdapter.GroupItem item) {
        ExpandableAdapter.ChildItem child = new ExpandableAdapter.ChildItem();
        child.setTitle(title);
        child.setImageUrl(imageUrl);
        child.setId(id);
        item.getItems().add(child);
    }

    private void loadMenuItems() {
        // Rebuilds the whole list from the categories last saved in preferences; each call makes a
        // fresh item list, adapter and click listener.
        Categories categories = SharedPreferencesHelper.retreiveCategories(getActivity());

        List<Category> categoryDatas = categories.getData();
        final List<ExpandableAdapter.GroupItem> items = new ArrayList<ExpandableAdapter.GroupItem>();
        for (Category categoryData : categoryDatas) {
            ExpandableAdapter.GroupItem item = new ExpandableAdapter.GroupItem();
            item.setTitle(categoryData.getTitle());
            item.setImageUrl(categoryData.getImg_url());
            item.setId(categoryData.getId());
            item.setBrand_id(categoryData.getBrand_id());
            item.setBanner_url(categoryData.getBanner_url());

            // Only real categories get children: first a show-all row carrying the category's own
            // id, then one row per subcategory. A category with two subcategories therefore shows
            // three children, while other entries stay childless groups.
            if (categoryData.isCategory()) {
                addChild(getString(R.string.show_all), "", categoryData.getId(), item);
                for (Subcategory subcategory : categoryData.getChildren()) {
                    addChild(subcategory.getTitle(), subcategory.getImg_url(), subcategory.getId(), item);
                }
            }
            items.add(item);
        }


        // The adapter needs the host as a FragmentHolderActivity; any other host fails this cast.
        ExpandableAdapter adapter = new ExpandableAdapter((FragmentHolderActivity) getActivity());
        adapter.setData(items);

        categoryListView.setAdapter(adapter);

        // The listener captures this call's items list, so group positions index the same list the
        // current adapter shows.
        categoryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ExpandableAdapter.GroupItem item = items.get(groupPosition);
                // Groups that report being a category toggle open or shut with the animated list's
                // own methods; any other group is a single partner, so the drawer closes and that
                // partner's brand id goes to the host.
                if (item.isCategory()) {
                    if (categoryListView.isGroupExpanded(groupPosition)) {
                        categoryListView.collapseGroupWithAnimation(groupPosition);

                    } else {
                        categoryListView.expandGroupWithAnimation(groupPosition);
                    }
                } else {

                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                    mCallbacks.onePartnerSelected(items.get(groupPosition).getBrand_id());
                }
                // Returning true consumes the click, so the list's default expand or collapse does
                // not also run.
                return true;
            }
        });
    }

    public boolean isDrawerOpen() {
        // False until setUp has supplied the layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Precondition: the host's view hierarchy must already contain the fragment under this id,
        // so call this after the activity has set its content view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_drawer,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {


            @Override
            public void onDrawerStateChanged(int newState) {
                // Reload the menu while the closed drawer starts settling
                if (newState == DrawerLayout.STATE_SETTLING) {
                    // isDrawerOpen is still false when settling begins from the closed state, so
                    // the list is rebuilt then and category changes saved since the last open
                    // appear.
                    if (!isDrawerOpen()) {
                        loadMenuItems();
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment has left its activity; without
                // this check getActivity() would return null below.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The first manual open is stored, so later launches skip the auto-open in setUp;
                // apply writes the preference in the background.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()


                // The hint overlay is shown 100 ms after the drawer reports open, outside the
                // drawer callback.
                categoryListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInstructionFrag();
                    }
                }, 100);
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // setDrawerListener replaces any earlier listener, leaving the toggle as the only one.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void openDrawer() {
        // A drawer locked shut by setLock(true) stays closed; unlocked or locked-open drawers are
        // opened.
        if (mDrawerLayout.getDrawerLockMode(mFragmentContainerView) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    private void showInstructionFrag() {
        final DrawerInstructionsFrag drawerInstructionFrag = new DrawerInstructionsFrag();
        // Shows the hint at most once: the side-menu flag is set right after the overlay is added,
        // whether or not the user reads it.
        if (categoryListView != null && !SharedPreferencesHelper.isSideMenuInstructionsShowed(getActivity())) {
            // The overlay is handed the drawer's icon views to point at, taken from the fragment's
            // own view.
            drawerInstructionFrag.setTopIcon(getView().findViewById(R.id.side_icon_top));
            drawerInstructionFrag.setFavouriteSideIcon(getView().findViewById(R.id.side_icon_favourite));
            drawerInstructionFrag.setPartnersIcon(getView().findViewById(R.id.side_icon_partners));
            drawerInstructionFrag.setHelpButtonView(getView().findViewById(R.id.icon_help));
            drawerInstructionFrag.addInstructionListener(new InstructionListener() {
                @Override
                public void onInstructionRead() {
                    if (drawerInstructionFrag != null) {
                        // Reading the hint removes the overlay and sets a separate help flag
                        // through the helper.
                        getFragmentManager().beginTransaction().remove(drawerInstructionFrag).commit();
                        SharedPreferencesHelper.setInstructionHelpShowed(getActivity());
                    }
                }

                @Override
                public void onInstructionScroll() {
                }
            });
            // Added over the whole activity content rather than inside the drawer, under its TAG.
            getFragmentManager().beginTransaction().add(android.R.id.content, drawerInstructionFrag, DrawerInstructionsFrag.TAG).commit();

            SharedPreferencesHelper.setSideMenuInstructionShowed(getActivity());
        }
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    /**
     * Passing true locks the drawer closed, which also makes openDrawer do nothing; false unlocks
     * it.
     */
    public void setLock(boolean lock) {

        if (lock) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mFragmentContainerView);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mFragmentContainerView);
        }
    }

    private void categorySelected(MenuItem menuItem, int position) {
        // Recorded before the null check, so the position is saved even when the view is absent.
        mCurrentSelectedPosition = position;
        // Each selection handler closes the drawer before notifying the host, and does nothing
        // until onCreateView has set the list view.
        if (mDrawerListView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
            mCallbacks.categorySelected(menuItem, position);
        }
    }

    private void profileSelected() {
        if (mDrawerListView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
            mCallbacks.profileSelected();
        }
    }

    private void topSelected() {

        // Unlike its siblings, this one also checks the container view and callbacks, so it does
        // nothing before setUp or after onDetach.
        if (mDrawerListView != null && mFragmentContainerView != null && mCallbacks != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
            mCallbacks.topSelected();
        }
    }


    private void favoriteSelected() {

        if (mDrawerListView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
            mCallbacks.favoriteSelected();
        }
    }


    private void partnersSelected() {
        if (mDrawerListView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
            mCallbacks.partnersSelected();
        }
    }

    private void helpSelected() {
        if (mDrawerListView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
            mCallbacks.helpSelected();
        }
    }

    private void callSeleted() {
        if (mDrawerListView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
            mCallbacks.helpCallSelected();
        }
    }

    private void aboutSelected() {
        if (mDrawerListView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
            mCallbacks.aboutSelected();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the callbacks; a failed cast is rethrown with a
            // clearer message.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * The id list must match the generated binder, which wires exactly these six ids.
     */
    @OnClick({R.id.button_top, R.id.button_favorite, R.id.button_brands,
            R.id.top, R.id.button_help, R.id.button_call})
    public void onViewClicked(View view) {
        // Help and call are handled here and keep the back stack. Every other bound id goes
        // through onClick.
        switch (view.getId()) {
            case R.id.button_help:
                helpSelected();
                break;
            case R.id.button_call:
                callSeleted();
                break;
            default:
                onClick(view);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the two top ids pop the back stack: a null name with INCLUSIVE removes every
            // entry, and the pop is queued, running after this click returns. Favourite, brands
            // and the footer's about button go straight to their handlers.
            case R.id.top:
            case R.id.button_top:
                // Top starts from a clean stack; favourites and partners clear it only when they
                // open, and about keeps it, so the container is never left empty.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                topSelected();
                break;
            case R.id.button_about_app:
                aboutSelected();
                break;
            case R.id.button_favorite:
                favoriteSelected();
                break;
            case R.id.button_brands:
                partnersSelected();
                break;
            // Any other id is ignored.
            default:
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // mDrawerToggle exists only after setUp has run.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {

        /**
         * Called when an item in the navigation drawer is selected.
         */
        void categorySelected(MenuItem menuItem, int position);

        /**
         * Receives the brand id of a group that is not a category.
         */
        void onePartnerSelected(String brandId);

        void profileSelected();

        void topSelected();

        void partnersSelected();

        void shareSelected();

        void favoriteSelected();

        void helpSelected();

        void helpCallSelected();

        void aboutSelected();
    }

    /**
     * A non-static inner class, so each instance holds a reference to its fragment.
     */
    public class MenuItem {
        public int id;
        public String title;
        public String imagePath;

        public MenuItem(int id, String title, String imagePath) {
            this.id = id;
            this.imagePath = imagePath;
            this.title = title;
        }

        public MenuItem(JSONObject jsonObject) throws JSONException {
            // The id is read as a string and then parsed; a non-numeric value throws
            // NumberFormatException, and any missing key throws JSONException.
            this.id = Integer.valueOf(jsonObject.getString("id"));
            this.title = jsonObject.getString("title");
            this.imagePath = jsonObject.getString("img");
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImagePath() {
            return imagePath;
        }
    }
}
