/*
 * Robolectric tests that drive the main holder activity against the test backend: navigation
 * drawer, Top promo list with search and pull-to-refresh, unread badge, bottom panel, first-run
 * tips, share and exit prompt, plus the wait dialog and location lookup. Each test builds a
 * logged-in screen with Screens.mainScreen and waits in topShown until the Top list holds more
 * than its first row. It then clicks views and advances the main looper with frames, so drawer
 * slides and fragment transactions finish before asserting. Network failures come from an
 * interceptor that is installed only inside a try-with-resources block, and each server date shift
 * is undone in a finally block.
 */
package pelrevo.smartlife.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.time.Duration;
import java.util.function.Predicate;

import pelrevo.smartlife.app.MapView;
import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.Screens;
import pelrevo.smartlife.app.TestBackend;
import pelrevo.smartlife.app.fragments.FragmentQrCode;
import pelrevo.smartlife.app.fragments.Top;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.BrandsFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.CategoryFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FavouriesFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentPromo;
import pelrevo.smartlife.app.fragments.history_fragment.HistoryFragment;
import pelrevo.smartlife.app.fragments.messages_fragment.MessagesFragment;
import pelrevo.smartlife.app.fragments.top_fragment.ViewsCacheHolder;
import pelrevo.smartlife.app.fragments.profile_fragment.FragmentProfile;
import pelrevo.smartlife.app.instructions.usage_tips.DrawerInstructionsFrag;
import pelrevo.smartlife.app.instructions.usage_tips.TopPanelTipsFrag;
import pelrevo.smartlife.app.instructions.usage_tips.TopPromoTipsFrag;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.specialpartners.insurance.PromosOfSuperPartnerFragment;
import pelrevo.smartlife.app.utils.Constant;
import pelrevo.smartlife.app.utils.LocationHelper;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.ViewUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrevo.smartlife.app.TestBackend.await;

/** The main screen: drawer, Top list, unread badge, bottom panel, first-run tips, share and back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Main account, used by most tests; the flows it drives (favourites, partners, QR) open their
     * screens without any registration prompt.
     */
    private static final String USER = "+7(701)123-45-67", PASSWORD = "smart2024";
    /**
     * Second account, which the tests expect to get the full-registration prompt instead of
     * favourites, partners or the QR screen.
     */
    private static final String PARTIAL = "+7(701)765-43-21", PARTIAL_PASSWORD = "partial1";

    /**
     * Calls TestBackend.server() before every test; the tests later reach the backend through the
     * same call to shift its days or add corrections.
     */
    @Before
    public void setUp() {
        TestBackend.server();
    }

    @Test
    public void drawerOpensCategoryBrandsAndPartnerPromos() {
        FragmentHolderActivity_ main = topShown(Screens.mainScreen(USER, PASSWORD, false));
        assertEquals("\u0422\u043e\u043f", main.getSupportActionBar().getTitle().toString());
        // The drawer starts with its groups collapsed: the partner row is visible, but no "show
        // all" child is, until a group is clicked.
        openDrawer(main);
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.listview);
        Screens.waitShows(main, "Страхование");
        assertFalse(Screens.shows(main, main.getString(R.string.show_all)));
        // position returns the flat list position of the row, which performItemClick needs in
        // order to expand that group.
        int food = position(drawer, "Еда и напитки");
        drawer.performItemClick(drawer.getChildAt(food), food, food);
        frames(main, 100);
        for (String child : new String[]{main.getString(R.string.show_all), "Кафе и рестораны", "Кофейни"}) {
            assertTrue(child, Screens.shows(main, child));
        }
        // Clicking the "show all" child must close the drawer and put a CategoryFragment in the
        // container, titled with the group name.
        drawer.getChildAt(position(drawer, main.getString(R.string.show_all))).performClick();
        frames(main, 400);
        assertFalse(main.getNavigationDrawer().isDrawerOpen());
        await(() -> container(main) instanceof CategoryFragment);
        Screens.waitShows(main, "Ресторан «Дастархан»");
        Screens.waitShows(main, "Кофейня «Зерно»");
        assertEquals("Еда и напитки", main.getSupportActionBar().getTitle().toString());

        openDrawer(main);
        int insurance = position(drawer, "Страхование");
        drawer.performItemClick(drawer.getChildAt(insurance), insurance, insurance);
        await(() -> container(main) instanceof PromosOfSuperPartnerFragment);
        // The partner screen reuses the Top list layout; as everywhere in these tests, promos are
        // read from position 1 on, so a count above 1 means at least one promo loaded.
        ListView promos = (ListView) container(main).getView().findViewById(R.id.top_goods_list_view);
        await(() -> promos.getAdapter() != null && promos.getAdapter().getCount() > 1);
        assertEquals("КАСКО со скидкой 10%", ((PromoData) promos.getAdapter().getItem(1)).getTitle());
        Screens.waitShows(main, "Страховая «Надёжный щит»");
    }

    @Test
    public void drawerButtonsOpenTopFavouritesPartnersHelpCallAndAbout() {
        FragmentHolderActivity_ main = topShown(Screens.mainScreen(USER, PASSWORD, false));
        // History goes on the back stack first, so the count of 1 after the favourites and Top
        // clicks shows that drawer screens replace one another rather than stacking.
        main.findViewById(R.id.history_button).performClick();
        await(() -> container(main) instanceof HistoryFragment);
        drawerButton(main, R.id.button_favorite);
        await(() -> container(main) instanceof FavouriesFragment);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        Screens.waitShows(main, "Кофейня «Зерно»");
        drawerButton(main, R.id.button_brands);
        await(() -> container(main) instanceof BrandsFragment);
        Screens.waitShows(main, "Аптека «Здоровье»");
        drawerButton(main, R.id.button_top);
        await(() -> container(main) instanceof Top);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        drawerButton(main, R.id.button_help);
        // The started intent wraps the mail intent under EXTRA_INTENT, as a chooser does, so the
        // mail intent is read from that extra.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("support@company.example", mail.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.support_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        drawerButton(main, R.id.button_call);
        // The call button opens a dialog with three phone numbers; tapping one must start a call
        // to exactly that number and dismiss the dialog.
        Dialog numbers = ShadowDialog.getLatestDialog();
        TextView second = (TextView) numbers.findViewById(R.id.second_phone);
        for (int id : new int[]{R.id.first_phone, R.id.second_phone, R.id.third_phone}) {
            assertTrue(((TextView) numbers.findViewById(id)).getText().length() > 0);
        }
        second.performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + second.getText(), call.getDataString());
        assertFalse(numbers.isShowing());

        drawerButton(main, R.id.button_about_app);
        // About opens a separate activity, so after it starts the container must still hold Top.
        assertEquals(AboutFullScreenActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        frames(main, 100);
        assertTrue(container(main) instanceof Top);

        // without a qr, favourites and partners ask for full registration and Top stays in place
        FragmentHolderActivity_ partial = topShown(Screens.mainScreen(PARTIAL, PARTIAL_PASSWORD, false));
        // Each button gets a fresh prompt; dismissing it must leave Top in the container.
        for (int button : new int[]{R.id.button_favorite, R.id.button_brands}) {
            drawerButton(partial, button);
            assertTrue(Screens.dump(partial), Screens.shows(partial, partial.getString(R.string.full_registration)));
            ShadowDialog.getLatestDialog().dismiss();
            frames(partial, 100);
            assertTrue(container(partial) instanceof Top);
        }
    }

    @Test
    public void topListShowsSearchesRefreshesAndOpensPromo() throws Exception {
        AtomicInteger topRequests = new AtomicInteger();
        FragmentHolderActivity_ main;
        // The interceptor passes every request on unchanged and only counts the ones for the Top
        // path; it is removed when the block closes, right after the screen has loaded.
        try (AutoCloseable count = Screens.intercepting(chain -> {
            if (chain.request().httpUrl().encodedPath().equals("/api/promos/top")) topRequests.incrementAndGet();
            return chain.proceed(chain.request());
        })) {
            main = topShown(Screens.mainScreen(USER, PASSWORD, false));
        }
        // asked once: a second answer would replace the list under a search typed meanwhile
        assertEquals(1, topRequests.get());
        ListView list = (ListView) main.findViewById(R.id.top_goods_list_view);
        // Rows of the list's first promo: the brand line is built as the peace_of_news_from string
        // followed by the brand title.
        PromoData first = (PromoData) list.getAdapter().getItem(1);
        for (String text : new String[]{main.getString(R.string.peace_of_news_from) + first.getBrand().getTitle(),
                first.getTitle(), first.getViews(), first.getLikes(), first.getPurchases()}) {
            assertTrue(text, Screens.shows(main, text));
        }
        EditText search = (EditText) main.findViewById(R.id.search_header_edit_text);
        View clear = main.findViewById(R.id.clearSearchFrame);
        // The search ignores case: upper-case input still finds the lower-case title. A count of 2
        // means row 0 plus one match.
        search.setText("ЛАТТЕ");
        await(() -> list.getAdapter().getCount() == 2);
        Screens.waitShows(main, "Новый сезонный латте");
        assertTrue(Screens.shows(main, main.getString(R.string.new_promo)));
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Searching by brand name finds that brand's promo, again 2 rows, with its discount badge
        // shown.
        search.setText("дастархан");
        Screens.waitShows(main, "Бизнес-ланч со скидкой 20%");
        assertTrue(Screens.shows(main, "-20%"));
        assertEquals(2, list.getAdapter().getCount());
        // Clearing empties the field, hides the clear frame and brings back the full list (more
        // than 2 rows).
        clear.performClick();
        await(() -> list.getAdapter().getCount() > 2);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        // A refresh is detected by identity: the pull must install a new adapter object and the
        // spinner must stop.
        Object before = list.getAdapter();
        SwipeRefreshLayout spinner = pull(main);
        await(() -> list.getAdapter() != before && !spinner.isRefreshing());
        frames(main, 100);

        // Re-read after the refresh, because the adapter has been replaced and may hold different
        // objects.
        first = (PromoData) list.getAdapter().getItem(1);
        // clickable picks the first view with a click listener inside the slider frame, the frame
        // itself included; the opened promo screen must carry that promo's id as its "promoId"
        // argument.
        clickable(list.getChildAt(1).findViewById(R.id.sliderFrame)).performClick();
        frames(main, 100);
        assertTrue(container(main) instanceof FragmentPromo);
        assertEquals(first.getId(), container(main).getArguments().getString("promoId"));
    }

    @Test
    public void topAndFavouritesStopTheSpinnerOnErrorsAndShowNoPromo() throws Exception {
        FragmentHolderActivity_ main = topShown(Screens.mainScreen(USER, PASSWORD, false));
        String connection = main.getString(R.string.server_connection_error);
        // While offline, each pull must end with the connection-error toast and a stopped spinner;
        // pull clears old toasts first, so an earlier toast cannot satisfy the wait.
        offline(() -> {
            SwipeRefreshLayout spinner = pull(main);
            await(() -> connection.equals(Screens.toast()) && !spinner.isRefreshing());
        });

        drawerButton(main, R.id.button_favorite);
        await(() -> container(main) instanceof FavouriesFragment);
        Screens.waitShows(main, "Кофейня «Зерно»");
        offline(() -> {
            SwipeRefreshLayout spinner = pull(main);
            await(() -> connection.equals(Screens.toast()) && !spinner.isRefreshing());
        });

        main.onBackPressed();
        await(() -> container(main) instanceof Top);
        ListView list = (ListView) main.findViewById(R.id.top_goods_list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The test server is shifted 61 days ahead; the assertions expect no current promos then.
        // The refresh must toast no_promo and leave only row 0 (count 1). The finally block shifts
        // it back so other tests see the normal date.
        TestBackend.server().daysAhead(61);
        try {
            SwipeRefreshLayout spinner = pull(main);
            String noPromo = main.getString(R.string.no_promo);
            await(() -> noPromo.equals(Screens.toast()) && !spinner.isRefreshing());
            assertEquals(1, list.getAdapter().getCount());
        } finally {
            TestBackend.server().daysAhead(0);
        }
        // With the list empty, the map button must only toast and start no activity.
        ShadowToast.reset();
        main.findViewById(R.id.button_all_on_map).performClick();
        assertEquals("На текущий момент акции отсутствуют", Screens.toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void unreadBadgeShowsTheCountAndHidesAtZero() {
        // Fresh account, so the correction below is its only message and the badge must read
        // exactly "1".
        String phone = TestBackend.newPhone();
        TestBackend.signUp(phone, true);
        TestBackend.server().correction(phone, 50, "Бонус за отзыв");
        FragmentHolderActivity_ main = topShown(Screens.mainScreen(phone, "secret1", false));
        // On Top, the mail button of the bottom panel opens the messages.
        badgeClearsOnceRead(main, container(main).getView(), R.id.button_mail, "Бонус за отзыв");

        TestBackend.server().correction(phone, 20, "Бонус за покупку");
        // A second correction gives a new unread message; on the brands screen the badge's own
        // view opens the messages.
        main.getNavigationDrawer().getView().findViewById(R.id.button_brands).performClick();
        await(() -> container(main) instanceof BrandsFragment);
        badgeClearsOnceRead(main, container(main).getView(), R.id.unread_messages_view, "Бонус за покупку");
    }

    @Test
    public void bottomPanelOpensItsScreensOnTopAndOnPromoLists() throws JSONException {
        FragmentHolderActivity_ main = topShown(Screens.mainScreen(USER, PASSWORD, false));
        int[] buttons = {R.id.button_mail, R.id.history_button, R.id.button_qr, R.id.button_profile};
        Class<?>[] screens = {MessagesFragment.class, HistoryFragment.class, FragmentQrCode.class, FragmentProfile.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Copied into a local because the lambda can only capture effectively final variables,
            // and i changes each pass.
            Class<?> screen = screens[i];
            await(() -> screen.isInstance(container(main)));
            // Screens.covers must hold for each opened screen; going back must return to Top
            // before the next button is tried.
            assertTrue(String.valueOf(container(main)), Screens.covers(container(main)));
            Screens.back(main);
            await(() -> container(main) instanceof Top);
        }
        // The map from Top must list every store of every promo shown in the Top list.
        main.findViewById(R.id.button_all_on_map).performClick();
        assertMapOf((ListView) main.findViewById(R.id.top_goods_list_view), main);

        openDrawer(main);
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.listview);
        int insurance = position(drawer, "Страхование");
        drawer.performItemClick(drawer.getChildAt(insurance), insurance, insurance);
        await(() -> container(main) instanceof PromosOfSuperPartnerFragment);
        View partner = container(main).getView();
        ListView partnerList = (ListView) partner.findViewById(R.id.top_goods_list_view);
        await(() -> partnerList.getAdapter() != null && partnerList.getAdapter().getCount() > 1);
        // The partner screen has its own map and message buttons, which act on its own list.
        partner.findViewById(R.id.map_view).performClick();
        assertMapOf(partnerList, main);
        partner.findViewById(R.id.unread_messages_view).performClick();
        await(() -> container(main) instanceof MessagesFragment);

        FragmentHolderActivity_ partial = topShown(Screens.mainScreen(PARTIAL, PARTIAL_PASSWORD, false));
        // For the partial account QR shows the registration prompt, and Top stays in the container
        // after it is dismissed.
        partial.findViewById(R.id.button_qr).performClick();
        assertTrue(Screens.shows(partial, partial.getString(R.string.full_registration)));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(container(partial) instanceof Top);
    }

    @Test
    public void firstRunTipsShowOnceInTurn() {
        // The last argument true makes this run show the first-run tips; tip overlays sit in
        // android.R.id.content, not in the main container.
        FragmentHolderActivity_ main = topShown(Screens.mainScreen(USER, PASSWORD, true));
        assertTrue(tips(main) instanceof TopPromoTipsFrag);
        // Back while a tip is shown must not raise the exit confirmation.
        main.onBackPressed();
        assertFalse(Screens.shows(main, main.getString(R.string.confirm_exit_message)));
        // Each tap on the overlay canvas moves on: promo tips, then panel tips, then none.
        main.findViewById(R.id.canvas_view).performClick();
        frames(main, 100);
        assertTrue(tips(main) instanceof TopPanelTipsFrag);
        main.findViewById(R.id.canvas_view).performClick();
        frames(main, 100);
        assertNull(tips(main));

        // Drawer tips appear on the first opening after the Top tips are done, and not on later
        // openings.
        openDrawer(main);
        frames(main, 200);
        assertTrue(tips(main) instanceof DrawerInstructionsFrag);
        main.findViewById(R.id.canvas_view).performClick();
        frames(main, 100);
        assertNull(tips(main));
        main.getNavigationDrawer().closeDrawer();
        frames(main, 400);
        openDrawer(main);
        frames(main, 200);
        assertNull(tips(main));

        // A new activity must show no tips, so the tips already seen must persist beyond the first
        // activity.
        FragmentHolderActivity_ again = topShown(Robolectric.buildActivity(FragmentHolderActivity_.class).setup().get());
        frames(again, 600);
        assertNull(tips(again));
    }

    @Test
    public void shareAndBackOnTopAndElsewhere() {
        FragmentHolderActivity_ main = topShown(Screens.mainScreen(USER, PASSWORD, false));
        main.findViewById(R.id.shareButtonLayout).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(main.getString(R.string.share_text_header), share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.history_button).performClick();
        await(() -> container(main) instanceof HistoryFragment);
        Screens.back(main);
        await(() -> container(main) instanceof Top);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        drawerButton(main, R.id.button_favorite);
        await(() -> container(main) instanceof FavouriesFragment);
        Screens.back(main);
        await(() -> container(main) instanceof Top);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        main.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.shows(main, main.getString(R.string.confirm_exit_message)));
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        frames(main, 50);
        assertFalse(main.isFinishing());
        assertTrue(container(main) instanceof Top);
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(main, 50);
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstRunCoverGoesWhenTopFailsToLoad() throws Exception {
        topShown(Screens.mainScreen(USER, PASSWORD, false));
        Context context = RuntimeEnvironment.getApplication();
        // Removing the "promo_showed" preference makes the next screen behave as a first run
        // again.
        context.getSharedPreferences(Constant.SMART_SHARED, Context.MODE_PRIVATE).edit().remove("promo_showed").commit();
        CompletableFuture<Void> answer = new CompletableFuture<>();
        // Every request blocks on the future and then fails, so the Top answer is held back until
        // the test releases it.
        try (AutoCloseable down = Screens.intercepting(chain -> {
            answer.join();
            throw new IOException("network is down");
        })) {
            // resumed twice before the list's answer, which then fails
            ActivityController<FragmentHolderActivity_> screen = Robolectric.buildActivity(FragmentHolderActivity_.class).setup();
            // setup resumes once and pause().resume() a second time, both before the failing
            // answer arrives.
            screen.pause().resume();
            FragmentHolderActivity_ main = screen.get();
            answer.complete(null);
            String connection = main.getString(R.string.server_connection_error);
            await(() -> connection.equals(Screens.toast()));
            frames(main, 100);
            // After the failure the tips overlay must be gone, and another resume must not bring
            // it back.
            assertNull(tips(main));
            screen.pause().resume();
            frames(main, 100);
            assertNull(tips(main));
        } finally {
            // Completing again in finally releases any blocked request even if an assertion
            // failed; a second complete on an already completed future has no effect.
            answer.complete(null);
        }
        // nor does an empty list leave it
        TestBackend.server().daysAhead(61);
        try {
            FragmentHolderActivity_ main = Robolectric.buildActivity(FragmentHolderActivity_.class).setup().get();
            String noPromo = main.getString(R.string.no_promo);
            await(() -> noPromo.equals(Screens.toast()));
            frames(main, 100);
            assertNull(tips(main));
        } finally {
            TestBackend.server().daysAhead(0);
        }
    }

    @Test
    public void promoSlidersAndViewOffsetsOnTheMainThread() {
        FragmentHolderActivity_ main = topShown(Screens.mainScreen(USER, PASSWORD, false));
        PromoData promo = (PromoData) ((ListView) main.findViewById(R.id.top_goods_list_view)).getAdapter().getItem(1);
        ViewsCacheHolder holder = ViewsCacheHolder.getInstance(main);
        // The inner-class constructor is called through the holder instance; after the main looper
        // idles, the test expects a view cached under the promo id parsed as an int.
        holder.new ViewCreatorThread(Integer.parseInt(promo.getId()), promo);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(holder.getView(Integer.parseInt(promo.getId())));

        View panel = main.findViewById(R.id.button_mail);
        // For the mail button, getViewY must be positive and equal to getViewTop, compared with a
        // delta of 0.
        assertTrue(ViewUtils.getViewY(panel) > 0);
        assertEquals(ViewUtils.getViewTop(panel), ViewUtils.getViewY(panel), 0);
    }

    @Test
    public void waitDialogShowsOnTheCurrentMainScreen() {
        FragmentHolderActivity_ first = topShown(Screens.mainScreen(USER, PASSWORD, false));
        // Show and hide on the first screen, which then finishes; the next show must open a
        // visible dialog owned by the second screen, not the finished one.
        NetworkHelper.showDialog();
        NetworkHelper.hideDialog();
        shadowOf(Looper.getMainLooper()).idle();
        first.finish();
        FragmentHolderActivity_ second = topShown(Robolectric.buildActivity(FragmentHolderActivity_.class).setup().get());
        NetworkHelper.showDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(second, ShadowDialog.getLatestDialog().getOwnerActivity());
    }

    @Test
    public void mapAndLocationHelperTakeTheNewerOfTwoFixes() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newer = null;
        // Both providers get the same coordinates but different times: GPS 1000, network 2000. The
        // loop ends on the network fix, so newer holds time 2000.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(43.24);
            fix.setLongitude(76.91);
            fix.setTime(provider.equals(LocationManager.GPS_PROVIDER) ? 1000 : 2000);
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, fix);
            newer = fix;
        }
        // LocationHelper must return the fix with the later time, 2000 here, whatever the order of
        // the providers.
        assertEquals(newer.getTime(), LocationHelper.getLocation(context).getTime());
        // Opening the map with a known location must show no toast and leave no location listener
        // registered.
        Robolectric.buildActivity(MapView.class).setup();
        assertNull(Screens.toast());
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** The screen's badge shows the one unread message; read through the mail button, it hides and clears. */
    private static void badgeClearsOnceRead(FragmentHolderActivity_ main, View screen, int mail, String message) {
        View badge = screen.findViewById(R.id.unread_messages_back);
        TextView count = (TextView) screen.findViewById(R.id.unread_messages_text);
        // The badge must become visible with the count "1", and after reading and going back it
        // must hide with an empty count text, not "0".
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());
        screen.findViewById(mail).performClick();
        Screens.waitShows(main, message);
        main.onBackPressed();
        await(() -> badge.getVisibility() == View.GONE);
        assertEquals("", count.getText().toString());
    }

    /** Waits until Top's list has loaded, with the drawer closed. */
    private static FragmentHolderActivity_ topShown(FragmentHolderActivity_ main) {
        // Count > 1 rather than > 0, because row 0 is not a promo and a loaded list has at least
        // one promo after it.
        ListView list = (ListView) main.findViewById(R.id.top_goods_list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // After the data arrives, 500 ms of frames run so drawer and fragment animations settle
        // before the caller clicks.
        frames(main, 500);
        return main;
    }

    /** The map opened with one marker for each store of the listed promotions, named by brand. */
    private static void assertMapOf(ListView list, FragmentHolderActivity_ main) throws JSONException {
        // Frames run first so the click's activity start is recorded before it is read.
        frames(main, 100);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapView.class.getName(), map.getComponent().getClassName());
        JSONArray shops = new JSONArray(map.getStringExtra(MapView.SHOPS_KEY));
        Set<String> brands = new HashSet<>();
        int stores = 0;
        // Starts at 1 to skip row 0. Each promo adds all its stores: promos with 2 and 3 stores
        // give 5, and the map extra must then hold exactly 5 shops.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            PromoData promo = (PromoData) list.getAdapter().getItem(i);
            brands.add(promo.getBrand().getTitle());
            stores += promo.getStores().size();
        }
        assertTrue(stores > 0);
        assertEquals(stores, shops.length());
        // Each shop's title must be the brand title of one of the listed promos.
        for (int i = 0; i < shops.length(); i++) assertTrue(brands.contains(shops.getJSONObject(i).getString("title")));
    }

    /**
     * The fragment currently in the main content container, where Top and the screens opened from
     * it are placed.
     */
    private static Fragment container(FragmentHolderActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The fragment in the window's content frame, where the tip overlays are placed; null when
     * none is shown.
     */
    private static Fragment tips(FragmentHolderActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Idles the main looper for the given time, drawing frames so that animations run. */
    private static void frames(Activity activity, int millis) {
        View decor = activity.getWindow().getDecorView();
        // The decor view must be laid out with a nonzero size, because createBitmap rejects zero
        // width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps of 20 ms: 100 ms gives 5 steps (t = 0, 20, 40, 60, 80), and 50 ms gives 3 steps,
        // so 60 ms in all.
        for (int t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    /** Taps the toolbar's drawer button and lets the drawer slide open. */
    private static void openDrawer(FragmentHolderActivity_ main) {
        // Every ImageButton child of the toolbar is clicked, the drawer toggle among them; after
        // 400 ms of frames the drawer must be open.
        ViewGroup toolbar = main.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        frames(main, 400);
        assertTrue(main.getNavigationDrawer().isDrawerOpen());
    }

    /**
     * Opens the drawer, clicks the view with that id anywhere in the activity, then runs 400 ms of
     * frames so the drawer closes and the transaction finishes.
     */
    private static void drawerButton(FragmentHolderActivity_ main, int id) {
        openDrawer(main);
        main.findViewById(id).performClick();
        frames(main, 400);
    }

    /** The flat position of the drawer row showing the text. */
    private static int position(ExpandableListView list, String text) {
        // Only rows attached as children are searched, so the row must be on screen. The child
        // index plus the first visible position gives the flat position, and no match ends in an
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())) != null) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no drawer row " + text);
    }

    private static View clickable(View root) {
        return find(root, View::hasOnClickListeners);
    }

    /**
     * Depth-first, parent before children, returning the first view that passes the test, or null
     * when none in the tree does.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Pulls the list in the shown screen down and returns its spinner. */
    private static SwipeRefreshLayout pull(FragmentHolderActivity_ main) {
        // Toasts are cleared first, so a wait on Screens.toast sees only the toast this refresh
        // raises.
        ShadowToast.reset();
        // Looks in the fragment now in the container, so the same helper pulls Top or favourites.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) container(main).getView().findViewById(R.id.refresh_top_layout);
        Screens.pullToRefresh(layout);
        return layout;
    }

    /** Runs the steps with the network down: every request fails before it reaches the server. */
    private static void offline(Runnable steps) throws Exception {
        // The interceptor is removed when the block closes, even when the steps throw, so later
        // steps and tests reach the server again.
        try (AutoCloseable down = Screens.intercepting(chain -> {
            throw new IOException("network is down");
        })) {
            steps.run();
        }
    }
}
