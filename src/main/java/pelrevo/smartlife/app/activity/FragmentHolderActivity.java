/*
 * Hosts the app's main screens as fragments in a single container beside a navigation drawer, and
 * routes drawer choices, notification intents, the toolbar's home button and the back key to
 * fragment transactions. onCreate either sends the user to login when no categories are stored, or
 * builds the toolbar, drawer and fonts, then opens the screen that the launch intent asks for.
 * Every transaction goes through replaceFragment or addFragment and is put on the back stack, so
 * popBackStack, onBackPressed and onBackStackChanged all work on that one stack. Network responses
 * are checked by validateResponse, which can redirect to login, and a sticky Profile event is
 * taken from EventBus between onStart and onStop.
 */
package pelrevo.smartlife.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.ContextApplication;
import pelrevo.smartlife.app.FavoriteHolder;
import pelrevo.smartlife.app.NavigationDrawerFragment;
import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.UserInfo;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.FragmentHelper;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.fragments.Top;
import pelrevo.smartlife.app.fragments.Top_;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.BrandsFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FavouriesFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentBrand;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentPromo;
import pelrevo.smartlife.app.fragments.history_fragment.HistoryFragment;
import pelrevo.smartlife.app.fragments.history_fragment.PurchasePreviewFragment;
import pelrevo.smartlife.app.fragments.messages_fragment.MessagesFragment;
import pelrevo.smartlife.app.fragments.profile_fragment.FragmentProfile;
import pelrevo.smartlife.app.instructions.usage_tips.BaseTipsFragment;
import pelrevo.smartlife.app.model.Categories;
import pelrevo.smartlife.app.model.Category;
import pelrevo.smartlife.app.model.Profile;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.specialpartners.insurance.PromosOfSuperPartnerFragment;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.SharedPreferencesHelper;
import pelrevo.smartlife.app.view.AlertDialogFullRegistration;

import retrofit.RetrofitError;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity
public class FragmentHolderActivity extends BaseActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, FragmentManager.OnBackStackChangedListener {

    public static final String SHARE_PREF_NAME = "SmartFileSharePref";
    /**
     * Dialog id handed to showDialog in onBackPressed and matched in onCreateDialog to build the
     * exit confirmation.
     */
    private static final int QUIT = 4;


    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title.
     */
    private CharSequence mTitle;
    /**
     * Static handle to the latest created instance, set in onCreate only on the path where the UI
     * is built.
     */
    private static FragmentHolderActivity instance;
    /**
     * Static and shared; recreated in onCreate and onResume and set to null in onStop, so it is
     * null while the activity is stopped.
     */
    public static FavoriteHolder favoriteHolder;

    private boolean actionBarEnable = true;
    private boolean favoriteVisible = false;
    private android.support.v4.app.FragmentManager fragmentManager;
    @Pref
    public SharedPrefs_ sharedPrefs;
    public UserInfo userInfo;
    public Profile profile;
    /**
     * The window's content view, kept so redirectToLogin can post a delayed finish on its message
     * queue.
     */
    public View rootView;
    private static final String TAG = "FragmentHolderActivity";
    public static final String START_TOP = "START_TOP";
    private Toolbar toolbar;
    private String PUSH_PRODUCT_ID = null;
    public static final String NOTIFICATION_PRODUCT_ID_KEY = "npuk";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored categories are read before updateCategories starts a refresh, so the login check
        // below uses only what an earlier run saved.
        Categories categories = SharedPreferencesHelper.retreiveCategories(FragmentHolderActivity.this);
        updateCategories();
        // With no stored categories the user is sent to the login/register screen and this
        // activity finishes without setting a layout, so none of the fields filled in the else
        // branch are set.
        if (categories == null) {
            startActivity(new Intent(FragmentHolderActivity.this, LoginRegisterActivity_.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else {


            // The default font has to be configured before setContentView inflates the layout, so
            // the Calligraphy-wrapped context from attachBaseContext applies it to the inflated
            // views.
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/Roboto-Light.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );

            ContextApplication.setHolderActivity(this);
            instance = this;

            setContentView(pelrevo.smartlife.app.R.layout.activity_fragment_holder);

            favoriteHolder = new FavoriteHolder(this);
            rootView = findViewById(android.R.id.content);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                    .findFragmentById(pelrevo.smartlife.app.R.id.navigation_drawer);

            // Set up the drawer.
            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Links the toolbar's navigation icon to the drawer; syncState below matches the icon
            // to the drawer's current open or closed state.
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                    this, mDrawerLayout, toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close
            );
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            mDrawerToggle.syncState();

            mTitle = getTitle();
            fragmentManager = getSupportFragmentManager();
            // Registers this activity so onBackStackChanged runs after every push and pop, which
            // refreshes the toolbar for the new container fragment.
            fragmentManager.addOnBackStackChangedListener(this);
            // Set up the drawer.
            mNavigationDrawerFragment.setUp(
                    R.id.navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout)
            );

            // Called before handleIntent pushes the first fragment of this launch.
            FragmentHelper.clearStack(fragmentManager);

            handleIntent(getIntent());

            mNavigationDrawerFragment.closeDrawer();

        }

    }

    /**
     * On a "success" status the returned list is wrapped in Categories and saved under the
     * "categories" key for later reads; any other status is ignored and a failure is only logged,
     * so the previously stored copy stays in place.
     */
    private RetrofitCallback responseCallbackCategories = new RetrofitCallback() {
        @Override
        public void complete(pelrevo.smartlife.app.model.Response response) {
            if (FragmentHolderActivity.this != null) {
                // Unchecked cast: this callback is only handed to NetworkHelper.getCategories,
                // whose response is taken to carry a list of Category.
                Response<List<Category>> categoriesResponse = (Response<List<Category>>) response;
                if (categoriesResponse.getStatus().equals("success")) {
                    Categories categories = new Categories(categoriesResponse.getData());
                    SharedPreferencesHelper.save(FragmentHolderActivity.this, "categories", categories);
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Log.e(TAG, "Error while updating categories");
        }
    };

    private void updateCategories() {
        NetworkHelper.getCategories(responseCallbackCategories, "", "");
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wrapping the base context lets Calligraphy apply font attributes during layout
        // inflation.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky registration delivers a Profile posted before onStart straight to
        // onEventMainThread.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        favoriteHolder = new FavoriteHolder(this);
        // Closes a drawer left open when the activity returns to the foreground.
        if (mNavigationDrawerFragment.isDrawerOpen())
            mNavigationDrawerFragment.closeDrawer();
    }

    /**
     * Runs after AndroidAnnotations has injected sharedPrefs, so the stored token can be read to
     * reset the network adapter.
     */
    @AfterInject
    protected void initNetworkHelper() {
        NetworkHelper.resetAdapter(sharedPrefs.getToken().get());
    }

    @Override
    protected void onStop() {
        super.onStop();
        favoriteHolder = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Chooses the first screen from the intent's "type" extra. "promoaction", "brand" and
     * "history" add a detail fragment built from the "id" extra, while "transfer" and "correction"
     * both add HistoryFragment. "profile" adds MessagesFragment, and any other value opens Top,
     * but both do so only when the container is still empty. With no extras at all, Top replaces
     * whatever is shown. For example, type "brand" with id "12" adds FragmentBrand for "12" on top
     * of the current screen.
     */
    private void handleIntent(Intent intent) {

        Bundle extras = intent.getExtras();

        if (extras != null) {
            String type = extras.getString("type");
            Log.e(TAG, "TYPE = " + type);
            // A missing type falls through to the default case, which opens Top only when the
            // container is empty.
            if (type == null)
                type = "defaultTop";

            switch (type) {

                case "promoaction":
                    Log.e(TAG, "onNewIntent promoaction");
                    addFragment(FragmentPromo.newInstance(extras.getString("id")));
                    break;
                case "brand":
                    Log.e(TAG, "onNewIntent brand");
                    addFragment(FragmentBrand.newInstance(extras.getString("id")));
                    break;
                case "history":
                    Log.e(TAG, "onNewIntent history");
                    addFragment(PurchasePreviewFragment.newInstance(extras.getString("id")));
                    break;
                case "transfer":
                    Log.e(TAG, "onNewIntent transfer");
                    addFragment(HistoryFragment.newInstance());
                    break;
                case "correction":
                    Log.e(TAG, "onNewIntent correction");
                    addFragment(HistoryFragment.newInstance());
                    break;
                case "profile":
                    Log.e(TAG, "onNewIntent profile");
                    if (fragmentManager.findFragmentById(R.id.container) == null)
                        addFragment(MessagesFragment.newInstance());
                    break;
                default:
                    if (fragmentManager.findFragmentById(R.id.container) == null)
                        topSelected();
                    break;

            }
        } else topSelected();
    }


    /**
     * Back is ignored when a BaseTipsFragment fills the content view. Otherwise an open drawer is
     * closed first, Top asks for confirmation before quitting, and any other screen pops the back
     * stack.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null &&
                getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof BaseTipsFragment) {

        } else {
            if (mNavigationDrawerFragment.isDrawerOpen()) {
                mNavigationDrawerFragment.closeDrawer();
            } else if (fragmentManager.findFragmentById(R.id.container) instanceof Top) {
                showDialog(QUIT);
            } else {
                popBackStack();
            }
        }

    }

    @Override
    public void categorySelected(NavigationDrawerFragment.MenuItem menuItem, int position) {


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The home button pops first. When the stack is already empty it opens the drawer
                // on Top, closes it when the drawer fragment is the visible one, and otherwise
                // goes back to Top.
                if (!popBackStack()) {
                    if (getVisibleFragment() instanceof Top) {
                        getNavigationDrawer().openDrawer();
                    } else if (getVisibleFragment() instanceof NavigationDrawerFragment) {
                        getNavigationDrawer().closeDrawer();
                    } else {
                        replaceFragment(Top.newInstance());
                    }
                }
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false when the back stack is empty. Popping the last entry, with a count of 1, is
     * followed by topSelected, which pushes a fresh Top, so the container is not left empty. The
     * pop itself is asynchronous.
     */
    private boolean popBackStack() {
        boolean result;
        int entryCount = fragmentManager.getBackStackEntryCount();
        if (entryCount > 0) {
            fragmentManager.popBackStack();
            if (entryCount == 1) {
                topSelected();
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Invoked through the framework's showDialog(int) mechanism; any id other than QUIT returns
     * null.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

            case QUIT:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.confirm_exit_message));
                builder.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), null);
                // show() both creates and displays the dialog, and that instance is returned to
                // the framework. "Yes" finishes the activity and "No" only dismisses the dialog.
                dialog = builder.show();
                break;
        }
        return dialog;
    }

    /**
     * Profile, favourites and partners need a non-empty stored QR code; otherwise the full
     * registration dialog is shown. Unlike the other two, profileSelected does not clear the stack
     * first.
     */
    @Override
    public void profileSelected() {
        String qr = sharedPrefs.getQr().get();
        if (!qr.isEmpty())
            replaceFragment(FragmentProfile.newInstance());
        else
            requireFullRegistration();
    }

    /**
     * The dialog receives the stored auth token from getDeviceToken.
     */
    public void requireFullRegistration() {
        new AlertDialogFullRegistration(this, getDeviceToken()).show();
    }

    @Override
    public void favoriteSelected() {
        String qr = sharedPrefs.getQr().get();
        if (!qr.isEmpty()) {
            FragmentHelper.clearStack(fragmentManager);
            replaceFragment(FavouriesFragment.newInstance());
        } else
            requireFullRegistration();
    }

    @Override
    public void topSelected() {
        replaceFragment(Top_.newInstance());
    }

    @Override
    public void partnersSelected() {
        String qr = sharedPrefs.getQr().get();
        if (!qr.isEmpty()) {
            FragmentHelper.clearStack(fragmentManager);
            replaceFragment(BrandsFragment.newInstance());
        } else
            requireFullRegistration();
    }

    @Override
    public void shareSelected() {
        shareApp();
        Log.e(TAG, "shareSelected");

    }

    @Override
    public void helpSelected() {
        mailSupport();
        Log.e(TAG, "helpSelected");
    }

    /**
     * The three phone TextViews share one listener: the tapped view's text becomes the number to
     * call, and then the dialog is dismissed.
     */
    @Override
    public void helpCallSelected() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.call_manager_dialog, null);
        adb.setView(view);
        final AlertDialog managerContactsDialog = adb.create();

        View.OnClickListener onPhoneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                managerPhoneSelected(((TextView) view).getText().toString());
                managerContactsDialog.dismiss();
            }
        };
        view.findViewById(R.id.first_phone).setOnClickListener(onPhoneClickListener);
        view.findViewById(R.id.second_phone).setOnClickListener(onPhoneClickListener);
        view.findViewById(R.id.third_phone).setOnClickListener(onPhoneClickListener);

        managerContactsDialog.show();
    }

    private void managerPhoneSelected(String phoneNumber) {
        // ACTION_CALL places the call directly instead of opening the dialer, which needs the
        // CALL_PHONE permission.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(callIntent);
    }

    @Override
    public void aboutSelected() {
        Log.e(TAG, "aboutSeleceted");
        startActivity(new Intent(FragmentHolderActivity.this, AboutFullScreenActivity_.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onePartnerSelected(String id) {
        replaceFragment(PromosOfSuperPartnerFragment.newInstance(id));
    }

    /**
     * Replace removes the fragment currently in the container. The transaction is still added to
     * the back stack, so popping restores the previous fragment.
     */
    public void replaceFragment(android.support.v4.app.Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Add leaves the current container fragment in place underneath the new one. Popping removes
     * only the added fragment.
     */
    public void addFragment(android.support.v4.app.Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, null)
                .addToBackStack(null)
                .commit();
    }

    public void enableFavorite(boolean enable) {
        favoriteVisible = enable;
        // Asks the framework to rebuild the options menu after the flag changes; the same holds
        // for serQRcodeEnable.
        invalidateOptionsMenu();
    }

    public void serQRcodeEnable(boolean enable) {
        actionBarEnable = enable;
        invalidateOptionsMenu();
    }

    public String getDeviceToken() {
        return sharedPrefs.getToken().get();
    }

    /**
     * Returns the first visible fragment in the manager's list, which may be the drawer fragment
     * rather than the container's content, or null when none is visible.
     */
    private Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    private void enableSearchBar(Menu item) {

    }

    public NavigationDrawerFragment getNavigationDrawer() {
        return mNavigationDrawerFragment;
    }

    /**
     * Keeps the delivered Profile and removes the sticky copy, so a later registerSticky in
     * onStart does not deliver it again.
     */
    public void onEventMainThread(Profile profile) {
        this.profile = profile;
        EventBus.getDefault().removeStickyEvent(Profile.class);
    }

    /**
     * Returns true only for a "success" status. Every failure code ends with result reset to 0, so
     * the method returns false. AUTH_FAILED and USER_NOT_ACTIVATED map to 1, which also redirects
     * to login. For example, status "error" with code "USER_BANNED" maps to 2, is logged, and
     * returns false. An unknown code maps to -1 and returns false silently.
     */
    public boolean validateResponse(Response response) {
        int result = 0;
        if (!response.getStatus().equals("success")) {
            switch (response.getStatus_code()) {
                case "AUTH_FAILED":
                    result = 1;
                    break;
                case "USER_BANNED":
                    result = 2;
                    break;
                case "RESULT_EMPTY":
                    result = 3;
                    break;
                case "NO_PROMO_ACTION":
                    result = 4;
                    break;
                case "USER_NOT_ACTIVATED":
                    result = 1;
                    break;
                default:
                    result = -1;
                    break;
            }

            switch (result) {
                case 0:
                    break;
                case 1:
                    Log.e(TAG, "StatusCode = AUTH_FAILED");
                    redirectToLogin();
                    result = 0;
                    break;
                case 2:
                    Log.e(TAG, "StatusCode = USER_BANNED");
                    result = 0;
                    break;
                case 3:
                    Log.e(TAG, "StatusCode = RESULT_EMPTY");
                    result = 0;
                    break;
                case 4:
                    Log.e(TAG, "StatusCode = NO_PROMO_ACTION");
                    result = 0;
                    break;
                default:
                    result = 0;
                    break;
            }
        } else
            result = 1;
        return result == 0 ? false : true;
    }

    public void redirectToLogin() {
        if (FragmentHolderActivity.this != null) {
            Intent logActIntent = new Intent(FragmentHolderActivity.this, LoginActivity_.class);

            // The extra tells LoginActivity_ that it was opened after an authentication failure.
            logActIntent.putExtra("auth_fail_status", true);

            if (logActIntent != null) {
                startActivity(logActIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // The activity finishes 1000 ms after the login screen starts, posted on rootView,
                // so rootView must already be set by onCreate.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentHolderActivity.this.finish();
                    }
                }, 1000);
            }
        }
    }


    /**
     * The logo is compressed to PNG at quality 100 and written to external storage, and its file
     * URI is then attached to an ACTION_SEND chooser. A failed write is only printed, and the
     * chooser is still started.
     */
    public void shareApp() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.logo_for_mail);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.png");
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text_footer));
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text_header));
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/temporary_file.png"));
        startActivity(Intent.createChooser(share, getString(R.string.share_smartlife)));
    }

    public void mailSupport() {
        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, with subject and body
        // taken from string resources.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "support@company.example", null));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.support_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.support_help_text));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.support_subject)));
    }

    /**
     * After each back stack change the fragment now in the container rebuilds the toolbar through
     * Titleable. A fragment without that interface raises ClassCastException, and an empty
     * container makes the call throw NullPointerException; both are only logged.
     */
    @Override
    public void onBackStackChanged() {
        Log.e(TAG, "OnBackStackChanged");
        try {
            ((Titleable) fragmentManager.findFragmentById(R.id.container)).updateToolbar();
        } catch (ClassCastException e) {
            Log.e(TAG, "Fragment do not implement Titleable interface " + fragmentManager.findFragmentById(R.id.container)
                    .getClass().getCanonicalName());
        }catch (NullPointerException e){
            Log.e(TAG,"Fragment is empty");
        }

    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
