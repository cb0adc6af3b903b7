/*
 * Robolectric tests that drive the app's partner-brand screens end to end against the test
 * backend, checking what the user sees: texts, toasts, dialogs and the intents the screens start.
 * Most tests reach a brand the same way: brandPromos opens a promotion and taps its partner
 * button, then openBrand or tapBrand climbs from that list's header to the brand page. Network
 * behaviour is bent per test with Screens interceptors opened in try-with-resources, so each
 * change ends when its block closes and later steps see the normal backend again. The private
 * helpers at the bottom find rows, checkboxes and lists by their visible text; the rest come
 * statically from PromoJobsTest and TestBackend.
 */
package pelrevo.smartlife.app.brandspromos;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import pelrevo.smartlife.app.MapView;
import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.Screens;
import pelrevo.smartlife.app.TestBackend;
import pelrevo.smartlife.app.activity.FragmentHolderActivity_;
import pelrevo.smartlife.app.adapters.AdapterCards;
import pelrevo.smartlife.app.adapters.PartnerAdapter;
import pelrevo.smartlife.app.adapters.PromoactionsAdapter;
import pelrevo.smartlife.app.fragments.FragmentBrandComments;
import pelrevo.smartlife.app.fragments.FragmentComments;
import pelrevo.smartlife.app.fragments.FragmentPromoShopsInfo;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.BrandsFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.CategoryFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.CheckAvailableBrandsFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FavouriesFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentBrand;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentPromo;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.PromosOfBrandFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.SimpleBrandsAdapter;
import pelrevo.smartlife.app.fragments.contacts_fragment.FragmentAllContacts;
import pelrevo.smartlife.app.fragments.contacts_fragment.FragmentBrandAllContacts;
import pelrevo.smartlife.app.fragments.profile_fragment.FragmentProfile;
import pelrevo.smartlife.app.fragments.profile_fragment.ProfileFavouriesFragment;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.view.AlertDialogFullRegistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrevo.smartlife.app.TestBackend.await;
import static pelrevo.smartlife.app.brandspromos.PromoJobsTest.click;
import static pelrevo.smartlife.app.brandspromos.PromoJobsTest.openPromo;
import static pelrevo.smartlife.app.brandspromos.PromoJobsTest.shown;
import static pelrevo.smartlife.app.brandspromos.PromoJobsTest.texts;
import static pelrevo.smartlife.app.brandspromos.PromoJobsTest.user;
import static pelrevo.smartlife.app.brandspromos.PromoJobsTest.waitText;
import static pelrevo.smartlife.app.brandspromos.PromoJobsTest.waitToast;

/** Jobs of a partner brand: its page, contacts, map, promotions and the brand lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class BrandJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with the backend server up and a freshly
        // reset network adapter, whatever an earlier test set.
        TestBackend.server();
        NetworkHelper.resetAdapter("YOUR_API_TOKEN");
    }

    /**
     * user(true) gives an account that may like and favourite. The brand page is reached through
     * one promotion's partner list, and the action bar title is the generic partner title rather
     * than the brand's name.
     */
    @Test
    public void brandPageShowsBlocksSharesLikesAndAddsToFavourites() {
        FragmentHolderActivity_ main = user(true);
        FragmentBrand brand = openBrand(main, brandPromos(main, "Второй кофе в подарок"));
        View page = brand.getView();
        waitText(page, "Кофейня «Зерно»");
        assertTrue(texts(page).contains("О кофейне\n"));
        assertTrue(texts(page).contains("Свежая обжарка каждый день"));
        assertEquals("Партнёр", main.getSupportActionBar().getTitle());

        click(main.findViewById(R.id.shareButtonLayout));
        // The started activity wraps the share intent in EXTRA_INTENT, as a chooser intent does,
        // so the subject is read from the inner intent.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Кофейня «Зерно»", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // Like is a toggle: the first tap sets it and the second clears it, each confirmed by its
        // own toast.
        click(page.findViewById(R.id.button_like));
        waitToast("Вам это нравится!");
        click(page.findViewById(R.id.button_like));
        waitToast("Отметка «Нравится» снята");
        // Favourite is not a toggle: a second tap does not remove the partner but reports that it
        // is already a favourite.
        click(page.findViewById(R.id.button_favorite));
        waitToast("Партнёр добавлен в избранное");
        click(page.findViewById(R.id.button_favorite));
        waitToast("Этот партнёр уже в избранном");
    }

    @Test
    public void userWithoutQrGetsTheFullRegistrationDialogOnPromoAndBrandPages() {
        // user(false) gives the account the test name calls a user without QR; every like,
        // favourite and comment action on these screens must open the full-registration dialog
        // instead.
        FragmentHolderActivity_ main = user(false);
        FragmentBrand brand = openBrand(main, brandPromos(main, "Второй кофе в подарок"));
        registrationAsked(brand.getView(), R.id.button_like, R.id.button_favorite);
        // Two backs leave the brand page and then the promotions of the brand, returning to the
        // promotion that was opened first.
        main.onBackPressed();
        main.onBackPressed();
        FragmentPromo promo = shown(main, FragmentPromo.class);
        registrationAsked(promo.getView(), R.id.button_like, R.id.button_favorite);
        click(promo.getView().findViewById(R.id.button_comments));
        shown(main, FragmentComments.class);
        // The comment action lives in the toolbar, not in the fragment's view, so it is looked up
        // from the window's decor view.
        registrationAsked(main.getWindow().getDecorView(), R.id.action_comment);
    }

    @Test
    public void brandCommentsListAndASentCommentAppears() {
        FragmentHolderActivity_ main = user(true);
        FragmentBrand brand = openBrand(main, brandPromos(main, "Второй кофе в подарок"));
        click(brand.getView().findViewById(R.id.button_comments));
        FragmentBrandComments comments = shown(main, FragmentBrandComments.class);
        waitText(comments.getView(), "Лучший кофе в городе.");
        // The send dialog is the latest shown dialog; once its text is sent, the new comment must
        // show up in the same list without reopening it.
        click(main.findViewById(R.id.action_comment));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_comment)).setText("Уютно и вкусно");
        click(dialog.findViewById(R.id.button_send));
        waitText(comments.getView(), "Уютно и вкусно");
    }

    @Test
    public void contactsShowStoresDialEmailsAndLinksWithSegmentsAndSwipesTogether() {
        FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        FragmentBrand brand = openBrand(main, brandPromos(main, "Второй кофе в подарок"));
        // The stores button opens the contacts screen, whose phone segment is checked first and
        // whose first page lists each store's address followed by its phones, one per line.
        click(brand.getView().findViewById(R.id.button_shops_info));
        FragmentAllContacts contacts = shown(main, FragmentAllContacts.class);
        View page = contacts.getView();
        waitText(page, "Алматы, пр. Абая, 52\n+7(727)250-11-22\nАлматы, ул. Панфилова, 98\n+7(727)250-11-23\n+7(701)555-11-23\n");
        assertTrue(((RadioButton) page.findViewById(R.id.contacts_phone)).isChecked());

        // Tapping a phone first asks for CALL_PHONE. Robolectric does not answer a permission
        // request by itself, so the test grants it and hands the result to the activity; only then
        // is the ACTION_CALL intent with a tel: URI started.
        click(phoneRow(page, "+7(701)555-11-23"));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+7(701)555-11-23", call.getDataString());

        // Segments and pages stay in step both ways: tapping the email segment moves the pager to
        // page 1, and moving the pager to page 2 checks the link segment.
        ViewPager pager = (ViewPager) page.findViewById(R.id.contactsPager);
        click(page.findViewById(R.id.contacts_email));
        assertEquals(1, pager.getCurrentItem());
        waitText(pager, "hello@zerno.kz");
        pager.setCurrentItem(2); // a swipe to the last page
        // Idling the main looper lets the page-change callback run before the radio button is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) page.findViewById(R.id.contacts_link)).isChecked());
        waitText(pager, "https://zerno.kz");
    }

    @Test
    public void mapPicksSomeOrAllStoresDetectsLocationAndSaysWhenThereAreNone() {
        FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager location = shadowOf(locations);
        // With both location providers off, opening the map reports that geolocation is off and
        // puts up a settings prompt.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        FragmentBrand brand = openBrand(main, brandPromos(main, "Второй кофе в подарок"));
        click(brand.getView().findViewById(R.id.button_map));
        MapView map = Screens.next(main);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.dump(map), Screens.shows(map, "Геолокация выключена"));
        click(settings.getButton(AlertDialog.BUTTON_NEGATIVE));
        // The settings prompt is the latest dialog; the store picker was shown just before it, so
        // it is second from the end of the shown dialogs.
        AlertDialog picker = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        // Confirming with nothing ticked gives a toast and keeps the picker open; with one store
        // ticked it closes and the map is centred on that store only, without the other one.
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Выберите хотя бы один магазин", Screens.toast());
        click(storeBox(picker, "Алматы, ул. Панфилова, 98"));
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(picker.isShowing());
        assertTrue(Screens.dump(map), Screens.shows(map, "Центр карты: 43.25670, 76.94510, масштаб 13\nАлматы, ул. Панфилова, 98\n"));
        assertFalse(Screens.shows(map, "пр. Абая"));

        // GPS is turned back on but the network provider stays off, and a fresh main screen is
        // used so the map starts from the list of promotions of the brand.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FragmentHolderActivity_ again = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        PromosOfBrandFragment promos = brandPromos(again, "Второй кофе в подарок");
        click(promos.getView().findViewById(R.id.map_view));
        MapView all = Screens.next(again);
        // The map opened from the list starts locating the user at once, asks for network location
        // to be enabled, and registers exactly one GPS listener.
        assertEquals("Определяем ваше местоположение…", Screens.toast());
        assertTrue(Screens.shows(all, "Включите определение местоположения по сети."));
        assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        picker = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        // With the neutral button the map shows the user's position and a marker for every store
        // of the brand, three here.
        click(picker.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertTrue(Screens.shows(all, "Моё местоположение\nКофейня «Зерно»\nКофейня «Зерно»\nКофейня «Зерно»\n"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.24);
        here.setLongitude(76.93);
        // After one simulated fix is delivered and the looper idles, the GPS listener is gone: the
        // position is asked for once, not tracked.
        location.simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // A promotion whose brand has no stores to place gives a toast instead of markers.
        click(openPromo(again, "Распродажа летней коллекции").getView().findViewById(R.id.button_map));
        Screens.next(again);
        assertEquals("Нет магазинов для показа на карте", Screens.toast());
    }

    @Test
    public void promosOfBrandShowHeaderTitleListSearchAndRefresh() throws Exception {
        FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        PromosOfBrandFragment promos;
        // the brand answers after the screen is up, as over a real network
        try (AutoCloseable slowBrand = Screens.intercepting(chain -> {
            // Parking 300 ms on the brand info request makes the brand's data arrive after the
            // list screen is already up; the interceptor ends once brandPromos returns.
            if (chain.request().httpUrl().encodedPath().equals("/api/brands/info")) LockSupport.parkNanos(300_000_000L);
            return chain.proceed(chain.request());
        })) {
            promos = brandPromos(main, "Второй кофе в подарок");
        }
        // Once the late brand answer lands, the action bar title becomes the brand's name.
        assertEquals("Кофейня «Зерно»", main.getSupportActionBar().getTitle());
        ListView list = (ListView) promos.getView().findViewById(R.id.top_goods_list_view);
        waitText(list, "Новый сезонный латте");
        ((EditText) promos.getView().findViewById(R.id.search_header_edit_text)).setText("латте");
        await(() -> list.getAdapter().getCount() == 2 && !texts(list).contains("Второй кофе в подарок"));
        // Refreshing clears the search text and brings the full list back, with both promotions
        // again.
        promos.onRefresh(); // the pull-down gesture's listener
        assertEquals("", ((EditText) promos.getView().findViewById(R.id.search_header_edit_text)).getText().toString());
        await(() -> texts(list).contains("Второй кофе в подарок") && texts(list).contains("Новый сезонный латте"));
    }

    @Test
    public void partnersCategoryAndFavouriteListsFilterRefreshAndOpenABrand() {
        FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        // the drawer replaces Top before its tips check (430 ms after its list) has run
        click(drawer(main).findViewById(R.id.button_brands));
        BrandsFragment brands = shown(main, BrandsFragment.class);
        assertEquals("Партнёры", main.getSupportActionBar().getTitle());
        ListView list = (ListView) brands.getView().findViewById(R.id.top_goods_list_view);
        waitText(list, "Мобильный оператор «Связь+»");
        // The list's map button starts the map activity with the partners' shops as JSON under
        // SHOPS_KEY.
        click(brands.getView().findViewById(R.id.map_view));
        Intent map = shadowOf(main).getNextStartedActivity();
        assertTrue(map.getStringExtra(MapView.SHOPS_KEY).contains("\"title\":\"Кофейня «Зерно»\""));
        // The search field sits inside the list's own header, so it is found through the list
        // view.
        EditText search = (EditText) list.findViewById(R.id.search_header_edit_text);
        search.setText("салон");
        await(() -> list.getAdapter().getCount() == 2 && !texts(list).contains("Кофейня «Зерно»"));
        // As with promotions, refreshing empties the search box and restores more than two
        // entries.
        brands.onRefresh(); // the pull-down gesture's listener
        assertEquals("", search.getText().toString());
        await(() -> list.getAdapter().getCount() > 2 && texts(list).contains("Кофейня «Зерно»"));
        // Tapping a partner's row opens the promotions of that brand.
        click(row(list, "Салон «Лотос»"));
        waitText(shown(main, PromosOfBrandFragment.class).getView(), "Маникюр со скидкой 30%");

        // The drawer's categories are an expandable list: performItemClick on a group row expands
        // it, after which its child rows can be waited for and tapped.
        ExpandableListView categories = (ExpandableListView) drawer(main).findViewById(R.id.listview);
        View group = row(categories, "Красота и здоровье");
        categories.performItemClick(group, categories.getPositionForView(group), 0);
        await(() -> row(categories, "Аптеки") != null);
        click(row(categories, "Аптеки"));
        CategoryFragment category = shown(main, CategoryFragment.class);
        // A category's screen is titled with the child category's name and lists its two entries.
        assertEquals("Аптеки", main.getSupportActionBar().getTitle());
        ListView categoryList = (ListView) category.getView().findViewById(R.id.top_goods_list_view);
        waitText(categoryList, "Аптека «Здоровье»");
        assertEquals(2, categoryList.getAdapter().getCount());

        // A separate new user has no favourites, so opening them gives a toast instead of a list.
        FragmentHolderActivity_ newcomer = user(true);
        click(drawer(newcomer).findViewById(R.id.button_favorite));
        shown(newcomer, FavouriesFragment.class);
        waitToast("В избранном пока ничего нет");
    }

    @Test
    public void chosenBrandsAreAllAddedAlreadyThereOrNoneListedSaySo() throws Exception {
        FragmentHolderActivity_ main = user(true);
        click(main.findViewById(R.id.button_profile));
        click(shown(main, FragmentProfile.class).getView().findViewById(R.id.profile_favourites));
        shown(main, ProfileFavouriesFragment.class);
        click(main.findViewById(R.id.addFavourButtonLayout));
        ListView available = (ListView) shown(main, CheckAvailableBrandsFragment.class).getView().findViewById(R.id.availableBrandsList);
        await(() -> row(available, "Обувь «Шаг»") != null);
        click(row(available, "Кофейня «Зерно»"));
        click(row(available, "Обувь «Шаг»"));
        // The action text's parent is the view that is tapped to add the ticked partners.
        click((View) main.findViewById(R.id.textViewAction).getParent());
        waitToast("Партнёры добавлены в избранное");
        ListView chosen = (ListView) shown(main, ProfileFavouriesFragment.class).getView().findViewById(R.id.listView);
        waitText(chosen, "Обувь «Шаг»");
        // Ticking two partners adds both, and the profile favourites list then holds exactly two
        // entries.
        assertEquals(2, chosen.getAdapter().getCount());

        click(main.findViewById(R.id.addFavourButtonLayout));
        ListView again = (ListView) shown(main, CheckAvailableBrandsFragment.class).getView().findViewById(R.id.availableBrandsList);
        await(() -> row(again, "Обувь «Шаг»") != null);
        // Ticking only a partner already added gives a different toast and adds nothing.
        click(row(again, "Обувь «Шаг»"));
        click((View) main.findViewById(R.id.textViewAction).getParent());
        waitToast("Эти партнёры уже в избранном");
        main.onBackPressed();
        shown(main, ProfileFavouriesFragment.class);

        // The brand list request asks for a category with no brands: the stand-in answers an empty list.
        try (AutoCloseable noBrands = Screens.intercepting(chain -> {
            Request request = chain.request();
            if (request.httpUrl().encodedPath().equals("/api/brands/get")) request = request.newBuilder()
                    .url(request.httpUrl().newBuilder().setQueryParameter("category_id", "0").build()).build();
            return chain.proceed(request);
        })) {
            click(main.findViewById(R.id.addFavourButtonLayout));
            shown(main, CheckAvailableBrandsFragment.class);
            waitToast("Партнёров пока нет");
        }

        // The drawer's favourites list shows the partners added from the profile along with the
        // earlier ones, three entries in all.
        click(drawer(main).findViewById(R.id.button_favorite));
        ListView favourites = (ListView) shown(main, FavouriesFragment.class).getView().findViewById(R.id.top_goods_list_view);
        waitText(favourites, "Кофейня «Зерно»");
        assertTrue(texts(favourites).contains("Обувь «Шаг»"));
        assertEquals(3, favourites.getAdapter().getCount());
    }

    @Test
    public void likeAndFavouritesFailingOverTheNetworkLeaveNoWaitDialogOnBrandAndPromoPages() throws Exception {
        // Both like paths are checked: the brand page's first, then, two backs later, the
        // promotion page's.
        FragmentHolderActivity_ main = user(true);
        FragmentBrand brand = openBrand(main, brandPromos(main, "Второй кофе в подарок"));
        failWithoutWaiting(brand.getView(), "/api/brands/like");
        main.onBackPressed();
        main.onBackPressed();
        failWithoutWaiting(shown(main, FragmentPromo.class).getView(), "/api/promos/like");
    }

    @Test
    public void aBrandAnswerLandingAfterTheBrandPageIsLeftIsDropped() throws Exception {
        FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        PromosOfBrandFragment promos = brandPromos(main, "Второй кофе в подарок");
        // left is read by the held request, so the brand info answer is only released after the
        // flag turns true.
        AtomicBoolean left = new AtomicBoolean();
        // heldUntil keeps the brand info answer back until left is set, and Crashes records any
        // crash seen while the block runs.
        try (AutoCloseable late = Screens.heldUntil("/api/brands/info", left::get); Screens.Crashes crashes = new Screens.Crashes()) {
            tapBrand(main, promos);
            main.onBackPressed(); // left before its answer
            // The flag is set only after the back press, so the answer reaches a brand page that
            // is no longer shown; the test passes if nothing crashed.
            left.set(true);
            Screens.back(main);
            assertEquals(Collections.emptyList(), crashes.seen);
        }
    }

    @Test
    public void promosOfABrandThatFailsToLoadSaySoAndARefreshStops() throws Exception {
        FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        FragmentPromo promo = openPromo(main, "Второй кофе в подарок");
        // With the brand info request failing, the promotions of the brand show a connection-error
        // toast.
        try (AutoCloseable noBrand = Screens.failing("/api/brands/info")) {
            click(promo.getView().findViewById(R.id.partnerButtonTV));
            PromosOfBrandFragment promos = shown(main, PromosOfBrandFragment.class);
            waitToast("Ошибка соединения с сервером");
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) promos.getView().findViewById(R.id.refresh_top_layout);
            // A pull-to-refresh on the same failing request must stop the spinner rather than
            // leave it running.
            Screens.pullToRefresh(refresh);
            assertFalse(refresh.isRefreshing());
        }
    }

    @Test
    public void brandAndPromoContactScreensShowTheirStoresAndSwitchPages() {
        FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        // The brand's contacts screen is built straight from the brand info fetched for id "2",
        // without going through the brand page.
        main.addFragment(FragmentBrandAllContacts.newInstance(TestBackend.first(NetworkHelper.getBrandInfo("2")).getData()));
        waitText(shown(main, FragmentBrandAllContacts.class).getView(), "Алматы, ул. Толе би, 15\n+7(727)390-40-40\n");
        // The promotion's stores screen is built from a promotion id and shows its one store with
        // its phone.
        main.addFragment(FragmentPromoShopsInfo.newInstance("2"));
        View info = shown(main, FragmentPromoShopsInfo.class).getView();
        waitText(info, "Алматы, ул. Панфилова, 98\n+7(727)250-11-23\n");
        info.findViewById(R.id.button_emails).performClick(); // a segment has no click listener of its own
        waitText(info, "hello@zerno.kz");
    }

    @Test
    public void turningTheDeviceOnTheContactsScreenKeepsTheAppRunning() {
        Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        ActivityController<FragmentHolderActivity_> device = Robolectric.buildActivity(FragmentHolderActivity_.class).setup();
        ListView top = (ListView) device.get().findViewById(R.id.top_goods_list_view);
        // The top list must have more than one entry before a promotion in it can be opened.
        await(() -> top.getAdapter() != null && top.getAdapter().getCount() > 1);
        click(openPromo(device.get(), "Новый сезонный латте").getView().findViewById(R.id.button_shops_info));
        shown(device.get(), FragmentAllContacts.class);
        // recreate() stands for turning the device: the activity is torn down and rebuilt, and
        // idling lets the rebuilt fragments attach.
        device.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentHolderActivity_ turned = device.get();
        // Passing means the rebuilt activity again holds a fragment with a view in its container.
        await(() -> turned.getSupportFragmentManager().findFragmentById(R.id.container) != null
                && turned.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
    }

    @Test
    public void listAdaptersKeepWhatIsAddedUnderASearchAndChecksFollowARemovedBrand() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PartnerAdapter partners = new PartnerAdapter(context);
        // Two partners are added; a search for salons then keeps the one that matches.
        partners.add(new JSONArray("[{\"id\":\"1\",\"title\":\"Кофейня «Зерно»\"},{\"id\":\"3\",\"title\":\"Салон «Лотос»\"}]"));
        assertEquals(2, partners.getCount());
        search(partners, "салон");
        // A third partner is added while the search is on; searching again shows both salons, so
        // two entries.
        partners.add(new JSONArray("[{\"id\":\"9\",\"title\":\"Салон «Роза»\"}]"));
        search(partners, "салон");
        assertEquals(2, partners.getCount());
        // An empty search restores all three, so what was added under the search was kept in the
        // full list.
        search(partners, "");
        assertEquals(3, partners.getCount());

        // The cards adapter must likewise keep a card added while filtered, giving two cards once
        // the search is cleared.
        AdapterCards cards = new AdapterCards(context);
        cards.add(new JSONArray("[{\"card_number\":\"1111\",\"bonus\":\"10\"}]"));
        search(cards, "1111");
        cards.add(new JSONArray("[{\"card_number\":\"2222\",\"bonus\":\"5\"}]"));
        search(cards, "");
        assertEquals(2, cards.getCount());

        Gson gson = new Gson();
        ArrayList<PromoData> list = new ArrayList<>(Arrays.asList(gson.fromJson("[{\"id\":\"1\",\"title\":\"Второй кофе\",\"brand\":{\"title\":\"Зерно\"}},"
                + "{\"id\":\"2\",\"title\":\"Латте\",\"brand\":{\"title\":\"Зерно\"}}]", PromoData[].class)));
        // The promotions adapter keeps a promotion added under a search as well: three after the
        // search is cleared.
        PromoactionsAdapter promos = new PromoactionsAdapter(context, list);
        search(promos, "латте");
        promos.add(gson.fromJson("{\"id\":\"3\",\"title\":\"Раф\",\"brand\":{\"title\":\"Зерно\"}}", PromoData.class));
        search(promos, "");
        assertEquals(3, promos.getCount());

        List<Brand> brands = new ArrayList<>(Arrays.asList(gson.fromJson(
                "[{\"id\":\"1\",\"title\":\"A\"},{\"id\":\"2\",\"title\":\"B\"},{\"id\":\"3\",\"title\":\"C\"}]", Brand[].class)));
        SimpleBrandsAdapter choice = new SimpleBrandsAdapter(context, brands);
        AtomicBoolean changed = new AtomicBoolean();
        choice.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed.set(true);
            }
        });
        // Clicking the rows at positions 1 and 2 ticks the brands with ids "2" and "3".
        choice.getView(1, null, null).performClick();
        choice.getView(2, null, null).performClick();
        // Removing the brand at position 0 must notify observers, and the ticks stay with ids "2"
        // and "3" rather than shifting to other rows.
        choice.remove(brands.get(0));
        assertTrue(changed.get());
        assertEquals(new HashSet<>(Arrays.asList("2", "3")), new HashSet<>(Arrays.asList(choice.getChechedBrandIds())));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * With the like request (at the path) and adding to favourites failing over the network, taps
     * like and favourite: each says so and takes its wait dialog away.
     */
    private static void failWithoutWaiting(View screen, String likePath) throws Exception {
        // Both the like path given and adding to favourites fail while this block is open.
        try (AutoCloseable offline = Screens.failing(likePath, "/api/user/favorites/add")) {
            for (int button : new int[]{R.id.button_like, R.id.button_favorite}) {
                // The toast count is taken before each tap, so the wait below needs a toast shown
                // after it.
                int toasts = ShadowToast.shownToastCount();
                click(screen.findViewById(button));
                // The latest dialog right after the tap must be the progress dialog; the wait then
                // needs a new toast and that dialog gone.
                android.app.Dialog wait = ShadowDialog.getLatestDialog();
                assertTrue(wait instanceof ProgressDialog);
                await(() -> ShadowToast.shownToastCount() > toasts && !wait.isShowing());
                assertEquals("Ошибка соединения с сервером", Screens.toast());
            }
        }
    }

    /** Runs the adapter's search for the text and waits until its result is shown. */
    private static void search(Filterable adapter, String text) {
        AtomicBoolean done = new AtomicBoolean();
        // Filter.filter calls the listener after the results are published, so once done is set
        // the adapter's count shows the search.
        adapter.getFilter().filter(text, count -> done.set(true));
        await(done::get);
    }


    /** Opens the promotion and, with its partner button, the promotions of its brand. */
    private static PromosOfBrandFragment brandPromos(FragmentHolderActivity_ main, String promoTitle) {
        click(openPromo(main, promoTitle).getView().findViewById(R.id.partnerButtonTV));
        PromosOfBrandFragment promos = shown(main, PromosOfBrandFragment.class);
        ListView list = (ListView) promos.getView().findViewById(R.id.top_goods_list_view);
        // Waits for the brand header and more than one list entry, as the promotions and the
        // header arrive separately.
        await(() -> promos.getView().findViewById(R.id.partner_title) != null
                && list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return promos;
    }

    /** Taps the brand header of its promotions and waits for the brand page's content. */
    private static FragmentBrand openBrand(FragmentHolderActivity_ main, PromosOfBrandFragment promos) {
        FragmentBrand brand = tapBrand(main, promos);
        // The page counts as loaded once its info recycler has more than one child.
        await(() -> ((RecyclerView) brand.getView().findViewById(R.id.partner_info_recycler)).getChildCount() > 1);
        return brand;
    }

    /** Taps the brand header of its promotions. */
    private static FragmentBrand tapBrand(FragmentHolderActivity_ main, PromosOfBrandFragment promos) {
        // The header's click listener sits on the title view or one of its ancestors, so the loop
        // climbs parents until it finds a view with one.
        View header = promos.getView().findViewById(R.id.partner_title);
        while (!header.hasOnClickListeners()) header = (View) header.getParent();
        click(header);
        return shown(main, FragmentBrand.class);
    }

    /** Taps each button and sees the full-registration dialog. */
    private static void registrationAsked(View screen, int... buttons) {
        for (int button : buttons) {
            click(screen.findViewById(button));
            // The latest dialog must be a full-registration dialog that is showing.
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogFullRegistration && ShadowDialog.getLatestDialog().isShowing());
            // Dismissing it means the next button's check cannot pass on this dialog and must see
            // a new one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    private static View drawer(FragmentHolderActivity_ main) {
        // The navigation drawer fragment's root view, where the drawer buttons and category list
        // live.
        return main.getNavigationDrawer().getView();
    }

    /** The row of the list that shows the text, or null. */
    private static View row(ListView list, String text) {
        // Only the rows laid out now are searched, so a row scrolled out of view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            // The added newline means the text must end a line: "Pharm" does not match a row whose
            // only line is "Pharmacy".
            if (texts(list.getChildAt(i)).contains(text + "\n")) return list.getChildAt(i);
        }
        return null;
    }

    private static View phoneRow(View page, String phone) {
        // The phone must be the touchable view's whole text, a single line; otherwise the test
        // fails, showing the page's texts.
        for (View row : page.getTouchables()) if (texts(row).equals(phone + "\n")) return row;
        throw new AssertionError(phone + " not in " + texts(page));
    }

    private static CheckBox storeBox(AlertDialog picker, String title) {
        // getListView() is null for a dialog built on a custom view, so the first ListView in its
        // window is used instead.
        ListView stores = picker.getListView() != null ? picker.getListView() : findList(picker.getWindow().getDecorView());
        for (int i = 0; i < stores.getChildCount(); i++) {
            // Each picker row holds a checkbox whose text is the store's title; the title must
            // match exactly.
            CheckBox box = (CheckBox) stores.getChildAt(i).findViewById(R.id.partners_item_checkbox);
            if (box.getText().toString().equals(title)) return box;
        }
        throw new AssertionError(title + " not in the picker");
    }

    private static ListView findList(View view) {
        // Depth-first: the view itself, then each child in order, so the first ListView found in
        // that order is returned, or null if there is none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
