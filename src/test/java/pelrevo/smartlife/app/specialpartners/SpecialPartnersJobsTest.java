/*
 * Robolectric tests that log in, walk the app from the drawer into a special partner's screens,
 * and check what each screen shows and what the test backend records. Every lookup goes through
 * top(), the fragment in R.id.container, so view() and text() search whichever screen is on top,
 * and a waitTop() call must come before them. The navigation helpers build on each other:
 * partnerPage opens the partner page, openFirstPromo opens a promotion, and insuranceForm or
 * planForm go on to a filled order form. Waits poll with TestBackend.await, and click() runs the
 * main looper after each tap. Tests that leave a screen before its answer arrives hold that answer
 * with Screens.heldUntil and collect crashes with Screens.Crashes.
 */
package pelrevo.smartlife.app.specialpartners;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import pelrevo.smartlife.app.MapView;
import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.Screens;
import pelrevo.smartlife.app.TestBackend;
import pelrevo.smartlife.app.activity.FragmentHolderActivity_;
import pelrevo.smartlife.app.adapters.ExpandableAdapter;
import pelrevo.smartlife.app.fragments.Top;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentBrand;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentPromo;
import pelrevo.smartlife.app.model.HistoryEvent;
import pelrevo.smartlife.app.model.Profile;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.specialpartners.insurance.InsuranceOrderingFragment;
import pelrevo.smartlife.app.specialpartners.insurance.InsuranceServices;
import pelrevo.smartlife.app.specialpartners.insurance.PromosOfSuperPartnerFragment;
import pelrevo.smartlife.app.specialpartners.kcell.MobileServiceOptions;
import pelrevo.smartlife.app.specialpartners.kcell.PacketOrderingFragment;
import pelrevo.smartlife.app.utils.NetworkHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrevo.smartlife.app.Screens.toast;
import static pelrevo.smartlife.app.Screens.waitShows;
import static pelrevo.smartlife.app.TestBackend.await;

/**
 * Special partners reached from the drawer: a partner's page, insurance types and order, mobile
 * plans and purchase. A tall screen, so a partner's banner leaves room for its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SpecialPartnersJobsTest {

    /**
     * Partner titles as the seeded backend returns them. partnerPage waits until partner_title
     * equals one of them, and tests compare the action bar title with it.
     */
    private static final String INSURANCE = "Страховая «Надёжный щит»";
    private static final String MOBILE = "Мобильный оператор «Связь+»";

    @Before
    public void setUp() {
        // Called only for its side effect; the returned server is ignored here, and tests reach it
        // again through TestBackend.server() when they need its records.
        TestBackend.server();
    }

    @Test
    public void partnerPageShowsBannerPromosRefreshPanelAndOpensTheBrand() throws Exception {
        FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        partnerPage(main, "Страхование", INSURANCE);
        assertEquals(INSURANCE, main.getSupportActionBar().getTitle());
        waitShows(main, "КАСКО со скидкой 10%");
        // The brand's discount badge is read from the top fragment's view, so it must already be
        // the partner page, which partnerPage has waited for.
        assertEquals("+2", text(main, R.id.brandDiscount));
        await(() -> ((ImageView) view(main, R.id.brandHeaderIV)).getDrawable() != null);
        // This is the contrast with the mobile partner, whose info container gets a plain
        // ColorDrawable in the kcell colour (see the mobile plans test). The insurance partner
        // must not get that plain colour.
        assertFalse(view(main, R.id.container_info).getBackground() instanceof ColorDrawable);

        ListView list = (ListView) view(main, R.id.top_goods_list_view);
        // The adapter now shown is kept so that the refresh can be detected by its replacement.
        // isRefreshing() alone may already be false before the reload starts.
        Object shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(main, R.id.refresh_top_layout);
        Screens.pullToRefresh(refresh);
        await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != shown && !refresh.isRefreshing());
        // The count goes through the header wrapper. Position 1 holds the promotion, so the two
        // rows are that promotion and one entry before it, which is not a promotion.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("КАСКО со скидкой 10%", ((PromoData) list.getAdapter().getItem(1)).getTitle());

        click(view(main, R.id.map_view));
        // peek waits without taking the intent, and getNextStartedActivity below then takes it to
        // read its target class.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MapView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The tap goes to the banner image's parent view, which is the view that opens the brand;
        // the image itself is not tapped.
        click((View) view(main, R.id.brandHeaderIV).getParent());
        waitTop(main, FragmentBrand.class);
        // The order button's label is filled only once the brand page has its data, so the test
        // waits for a non-null text before comparing it.
        await(() -> text(main, R.id.order_button_text) != null);
        assertEquals(main.getString(R.string.order_insurance), text(main, R.id.order_button_text));
        assertEquals(INSURANCE, text(main, R.id.partner_title));
        // Going back must restore the partner's title in the action bar, which the brand page had
        // replaced.
        main.onBackPressed();
        waitTop(main, PromosOfSuperPartnerFragment.class);
        assertEquals(INSURANCE, main.getSupportActionBar().getTitle());
    }

    @Test
    public void aRecreatedActivityOverThePartnerPageAsksForThatPartnerAndShowsTop() throws Exception {
        // Used only for the login it leaves behind. The test then drives its own activity, built
        // through a Robolectric controller so that recreate() can be called on it.
        Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        ActivityController<FragmentHolderActivity_> screen = Robolectric.buildActivity(FragmentHolderActivity_.class).setup();
        ListView topList = (ListView) screen.get().findViewById(R.id.top_goods_list_view);
        // The top list must hold more than one row before navigating, so that its loading cannot
        // overlap the partner page's requests.
        await(() -> topList.getAdapter() != null && topList.getAdapter().getCount() > 1);
        partnerPage(screen.get(), "Страхование", INSURANCE);
        // The interceptor adds URLs on the network thread while the test thread reads the list, so
        // the list is a copy-on-write one.
        List<String> asked = new CopyOnWriteArrayList<>();
        try (AutoCloseable watch = Screens.intercepting(chain -> {
            String url = chain.request().urlString();
            // Only the two calls that load a partner page are recorded. Every request is still
            // passed on unchanged by chain.proceed.
            if (url.contains("/api/brands/info") || url.contains("/api/promos/get")) asked.add(url);
            return chain.proceed(chain.request());
        })) {
            screen.recreate();
            await(() -> asked.size() == 2);
            // settle keeps the interceptor in place for another half second, so late extra calls
            // are recorded too. The loop below then checks them, although the count is not checked
            // again.
            settle();
        }
        // Every recorded call must carry the partner's brand id, the same id that the insurance
        // order test expects in a stored order.
        for (String url : asked) assertTrue(url, url.contains("brand_id=7"));
        // After recreation the activity shows Top, not the partner page it had on screen.
        assertTrue(top(screen.get()) instanceof Top);
    }

    @Test
    public void insuranceTypesFromAPromotionOpenTheOrderForm() throws Exception {
        FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        partnerPage(main, "Страхование", INSURANCE);
        openFirstPromo(main, "КАСКО со скидкой 10%");
        View order = view(main, R.id.insurance_order_button);
        assertEquals(View.VISIBLE, order.getVisibility());
        // While the types call fails, the types screen still opens and reports the failure as a
        // toast. It does not stay on the promotion.
        try (AutoCloseable down = Screens.failing("/api/insurance/types")) {
            click(order);
            waitTop(main, InsuranceServices.class);
            await(() -> main.getString(R.string.server_connection_error).equals(toast()));
        }
        // After the failure, going back must land on the promotion again, with the same order
        // button still usable.
        Screens.back(main);
        waitTop(main, FragmentPromo.class);
        click(order);
        waitTop(main, InsuranceServices.class);
        assertEquals(main.getString(R.string.insurance_types), main.getSupportActionBar().getTitle());
        // rows waits for exactly three laid-out rows, so it fails on a longer list as well as a
        // shorter one.
        RecyclerView types = rows(main, 3);
        assertEquals("КАСКО", rowTitle(types, 0));
        assertEquals("ОГПО водителей", rowTitle(types, 1));
        assertEquals("Страхование квартиры", rowTitle(types, 2));
        // Tapping the second row opens that type's form, and its title replaces the list's title.
        click(types.getChildAt(1));
        waitTop(main, InsuranceOrderingFragment.class);
        assertEquals("ОГПО водителей", main.getSupportActionBar().getTitle());
        assertEquals("Удостоверение личности и техпаспорт автомобиля.", text(main, R.id.insurance_requirements));
    }

    @Test
    public void insuranceOrderIsFilledFromTheProfileSentAndKept() {
        String phone = TestBackend.newPhone();
        // A fresh user, so that the prefilled profile fields and the last stored order belong to
        // this test alone.
        TestBackend.signUp(phone, true);
        FragmentHolderActivity_ main = insuranceForm(phone, "secret1");
        // The name fields come from the signed-up user's profile, not from anything typed into the
        // form.
        assertEquals("Тест", text(main, R.id.user_fist_name));
        assertEquals("Тестов", text(main, R.id.user_last_name));
        assertEquals("Удостоверение личности, техпаспорт автомобиля, водительское удостоверение.",
                text(main, R.id.insurance_requirements));
        await(() -> ((ImageView) view(main, R.id.insurance_type_bunner)).getDrawable() != null);

        click(view(main, R.id.submit_ordering));
        waitShows(main, main.getString(R.string.insurance_ordering_success));
        List<String> orders = TestBackend.server().insuranceOrders();
        // Orders are appended, so the last one is this submission. Fields are matched as JSON
        // text, each value quoted as a string, and brand_id must be the partner's id.
        String kept = orders.get(orders.size() - 1);
        for (String field : new String[]{"\"insurance_id\":\"1\"", "\"brand_id\":\"7\"", "\"phone\":\"" + phone + "\"",
                "\"first_name\":\"Тест\"", "\"last_name\":\"Тестов\"", "\"finalized\":\"1\""}) {
            assertTrue(kept, kept.contains(field));
        }
        // OK on the success dialog must lead back to the types list, not to the brand page.
        pressOk();
        waitTop(main, InsuranceServices.class);
        assertEquals(main.getString(R.string.insurance_types), main.getSupportActionBar().getTitle());
    }

    @Test
    public void insuranceOrderStopsAtAnEmptyNameSurnameOrBadPhone() {
        FragmentHolderActivity_ main = insuranceForm("+7(701)123-45-67", "smart2024");
        // The count taken here lets the end of the test prove that no order reached the server.
        int kept = TestBackend.server().insuranceOrders().size();
        EditText first = (EditText) view(main, R.id.user_fist_name);
        EditText last = (EditText) view(main, R.id.user_last_name);
        EditText phone = (EditText) view(main, R.id.user_phone);
        View submit = view(main, R.id.submit_ordering);

        first.setText("");
        // The toast is read right after the tap with no wait, so each check runs in the app before
        // any request. The order of the checks is first name, then last name, then phone.
        click(submit);
        assertEquals("Введите имя", toast());
        first.setText("Айгерим");
        last.setText("");
        click(submit);
        assertEquals("Введите фамилию", toast());
        last.setText("Садыкова");
        phone.setText("70112");
        // The field formats as it is typed: the digits 7, 0, 1, 1 and 2 become +7(701)12, which is
        // still too short for a phone.
        assertEquals("+7(701)12", phone.getText().toString());
        click(submit);
        assertEquals("Неверный формат телефона", toast());

        // Gives a request that was sent by mistake time to arrive before the test checks that
        // nothing was shown or stored.
        settle();
        assertFalse(Screens.shows(main, main.getString(R.string.insurance_ordering_success)));
        assertEquals(kept, TestBackend.server().insuranceOrders().size());
        assertTrue(top(main) instanceof InsuranceOrderingFragment);
    }

    @Test
    public void insuranceOrderAnsweredAfterTheUserLeftIsKeptAndShownNowhere() throws Exception {
        FragmentHolderActivity_ main = insuranceForm("+7(701)123-45-67", "smart2024");
        int kept = TestBackend.server().insuranceOrders().size();
        submitAndLeave(main, "/api/insurance/submit", InsuranceServices.class,
                () -> TestBackend.server().insuranceOrders().size() > kept);
        assertFalse(Screens.shows(main, main.getString(R.string.insurance_ordering_success)));
    }

    @Test
    public void mobilePlansOfTheBrandAreEnabledByThePointsAndOpenThePurchase() {
        String phone = TestBackend.newPhone();
        TestBackend.signUp(phone, true);
        // The 300-point top-up is what the plan buttons below are checked against.
        TestBackend.server().correction(phone, 300, "Начисление");
        FragmentHolderActivity_ main = Screens.mainScreen(phone, "secret1", false);
        partnerPage(main, "Мобильная связь", MOBILE);
        assertEquals(MOBILE, main.getSupportActionBar().getTitle());
        // The mobile partner's info container gets a plain colour, unlike the insurance partner's.
        assertEquals(main.getResources().getColor(R.color.kcell_normall),
                ((ColorDrawable) view(main, R.id.container_info).getBackground()).getColor());

        click((View) view(main, R.id.brandHeaderIV).getParent());
        waitTop(main, FragmentBrand.class);
        await(() -> text(main, R.id.order_button_text) != null);
        assertEquals(main.getString(R.string.get_unlimited_package), text(main, R.id.order_button_text));
        // The button is reached through the label's parent view, as with the banner above.
        click((View) view(main, R.id.order_button_text).getParent());

        waitTop(main, MobileServiceOptions.class);
        assertEquals("Интернет-пакеты", main.getSupportActionBar().getTitle());
        RecyclerView plans = rows(main, 2);
        assertEquals("Интернет 5 ГБ", rowTitle(plans, 0));
        assertEquals("Интернет 20 ГБ", rowTitle(plans, 1));
        // With 300 points the first plan's button is enabled and the second's is not. The first
        // plan costs 150, as the purchase test shows.
        assertTrue(plans.getChildAt(0).findViewById(R.id.button_layout).isEnabled());
        assertFalse(plans.getChildAt(1).findViewById(R.id.button_layout).isEnabled());

        // The row itself is tapped, not its disabled button, so the purchase form still opens for
        // a plan whose button is disabled.
        click(plans.getChildAt(1));
        waitTop(main, PacketOrderingFragment.class);
        assertEquals(main.getString(R.string.package_activation), main.getSupportActionBar().getTitle());
        assertEquals("20 ГБ мобильного интернета на 30 дней.", text(main, R.id.insurance_requirements));
    }

    @Test
    public void planPurchaseFromAPromotionTakesPointsThenReportsTheActivePlan() {
        String phone = TestBackend.newPhone();
        String token = TestBackend.signUp(phone, true);
        TestBackend.server().correction(phone, 300, "Начисление");
        FragmentHolderActivity_ main = planForm(phone, 0);
        // The form shows the plan's cost, 150, and the balance, 300, next to the phone of the
        // logged-in user.
        assertEquals("150", text(main, R.id.package_cost));
        assertEquals("300", text(main, R.id.bonuses_spend));
        assertEquals(phone, text(main, R.id.user_phone));

        click(view(main, R.id.submit_ordering));
        waitShows(main, main.getString(R.string.mobile_ordering_success));
        // The balance is read back from the server: 300 − 150 = 150.
        assertEquals("150", TestBackend.<Profile>call(cb -> NetworkHelper.getProfile(cb)).getData().getPoints());
        // The newest history entry is the purchase. The phone in its message has the same format
        // as newPhone's value and the user_phone field.
        HistoryEvent event = TestBackend.<List<HistoryEvent>>call(cb -> NetworkHelper.getUserHistory(cb, token)).getData().get(0);
        assertEquals("5", event.getType());
        assertEquals("Интернет 5 ГБ для " + phone, event.getMessage());
        pressOk();

        waitTop(main, MobileServiceOptions.class);
        assertEquals("Интернет-пакеты", main.getSupportActionBar().getTitle());
        click(rows(main, 2).getChildAt(0));
        waitTop(main, PacketOrderingFragment.class);
        // The reopened form must show the new balance of 150 before the second purchase is sent.
        await(() -> "150".equals(text(main, R.id.bonuses_spend)));
        click(view(main, R.id.submit_ordering));
        // Buying a plan that is still active charges nothing. The backend answers with the days
        // left, rounded up, which right after the first purchase are the full 30.
        waitShows(main, main.getString(R.string.mobile_ordering_diff, "Интернет 5 ГБ", 30));
        assertEquals("150", TestBackend.<Profile>call(cb -> NetworkHelper.getProfile(cb)).getData().getPoints());
    }

    @Test
    public void planPurchaseStopsOnFewPointsOrBadPhoneAndShowsTheErrorOtherwise() {
        String phone = TestBackend.newPhone();
        TestBackend.signUp(phone, true);
        TestBackend.server().correction(phone, 300, "Начисление");
        FragmentHolderActivity_ main = planForm(phone, 1);
        View submit = view(main, R.id.submit_ordering);
        click(submit);
        // Plan 1 is refused in the app, before any request, because the 300-point balance does not
        // cover it.
        assertEquals("Недостаточно бонусов", toast());
        main.onBackPressed();

        waitTop(main, MobileServiceOptions.class);
        click(rows(main, 2).getChildAt(0));
        waitTop(main, PacketOrderingFragment.class);
        await(() -> phone.equals(text(main, R.id.user_phone)));
        ((EditText) view(main, R.id.user_phone)).setText("7011234");
        click(view(main, R.id.submit_ordering));
        assertEquals("Неверный формат телефона", toast());
        settle();
        assertFalse(Screens.shows(main, main.getString(R.string.mobile_ordering_error)));

        ((EditText) view(main, R.id.user_phone)).setText(phone);
        // The deduction happens on the server only, behind the open form. The form's own check
        // therefore lets the 150-point purchase go, and the server refuses it because 300 − 200 =
        // 100.
        TestBackend.server().correction(phone, -200, "Списание");
        click(view(main, R.id.submit_ordering));
        waitShows(main, main.getString(R.string.mobile_ordering_error));
        // The refused purchase leaves the balance at 100.
        assertEquals("100", TestBackend.<Profile>call(cb -> NetworkHelper.getProfile(cb)).getData().getPoints());
        pressOk();
        waitTop(main, MobileServiceOptions.class);
    }

    @Test
    public void mobileAnswersArrivingAfterTheUserLeftAreShownNowhere() throws Exception {
        String phone = TestBackend.newPhone();
        TestBackend.signUp(phone, true);
        TestBackend.server().correction(phone, 300, "Начисление");
        FragmentHolderActivity_ main = planForm(phone, 0);
        submitAndLeave(main, "/api/operators/purchase", MobileServiceOptions.class,
                () -> "150".equals(TestBackend.<Profile>call(cb -> NetworkHelper.getProfile(cb)).getData().getPoints()));
        assertFalse(Screens.shows(main, main.getString(R.string.mobile_ordering_success)));

        Screens.back(main);
        waitTop(main, FragmentPromo.class);
        AtomicBoolean leftPlans = new AtomicBoolean();
        // The plans screen's profile call is both held and made to fail. Its failing answer
        // therefore arrives only after the screen has been left, and it must not crash anything.
        try (Screens.Crashes crashes = new Screens.Crashes(); AutoCloseable slow = Screens.heldUntil("/api/user/profile", leftPlans::get);
             AutoCloseable down = Screens.failing("/api/user/profile")) {
            click(view(main, R.id.insurance_order_button));
            waitTop(main, MobileServiceOptions.class);
            main.onBackPressed();
            waitTop(main, FragmentPromo.class);
            leftPlans.set(true);
            settle();
            assertEquals("[]", crashes.seen.toString());
        }
    }

    /** Logged in, from the insurance partner's banner to its brand, its order button and the first type. */
    private static FragmentHolderActivity_ insuranceForm(String phone, String password) {
        FragmentHolderActivity_ main = Screens.mainScreen(phone, password, false);
        partnerPage(main, "Страхование", INSURANCE);
        click((View) view(main, R.id.brandHeaderIV).getParent());
        waitTop(main, FragmentBrand.class);
        await(() -> text(main, R.id.order_button_text) != null);
        click((View) view(main, R.id.order_button_text).getParent());
        waitTop(main, InsuranceServices.class);
        click(rows(main, 3).getChildAt(0));
        waitTop(main, InsuranceOrderingFragment.class);
        // The name is filled in later than the form opens, so the test waits for it before
        // checking the phone. The phone passed in must be in the form that the field shows.
        await(() -> !text(main, R.id.user_fist_name).isEmpty());
        assertEquals(phone, text(main, R.id.user_phone));
        return main;
    }

    /** Logged in, from the mobile partner's promotion to its plans and the purchase form of a plan. */
    private static FragmentHolderActivity_ planForm(String phone, int plan) {
        FragmentHolderActivity_ main = Screens.mainScreen(phone, "secret1", false);
        partnerPage(main, "Мобильная связь", MOBILE);
        openFirstPromo(main, "Интернет 20 ГБ за баллы");
        View get = view(main, R.id.insurance_order_button);
        // A promotion of the mobile partner reuses the insurance order button, carrying its own
        // label.
        assertEquals("Получить Интернет-пакеты", ((TextView) get.findViewById(R.id.order_button_text)).getText().toString());
        click(get);
        waitTop(main, MobileServiceOptions.class);
        click(rows(main, 2).getChildAt(plan));
        waitTop(main, PacketOrderingFragment.class);
        // The balance arrives later than the form opens, so callers can read bonuses_spend right
        // away.
        await(() -> !text(main, R.id.bonuses_spend).isEmpty());
        return main;
    }

    /** Opens the drawer group with the title and waits for the partner's banner. */
    private static void partnerPage(FragmentHolderActivity_ main, String group, String partner) {
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.listview);
        ExpandableListAdapter groups = drawer.getExpandableListAdapter();
        int position = 0;
        while (!group.equals(((ExpandableAdapter.GroupItem) groups.getGroup(position)).getTitle())) position++;
        // Expanded groups before this one shift its row, so the group position is turned into a
        // flat list position. getChildAt then relies on that row being laid out on the tall
        // screen.
        int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position));
        drawer.performItemClick(drawer.getChildAt(flat), flat, position);
        waitTop(main, PromosOfSuperPartnerFragment.class);
        await(() -> partner.equals(text(main, R.id.partner_title)));
    }

    /** Taps the first slide of the first promotion row and waits for the promotion page. */
    private static void openFirstPromo(FragmentHolderActivity_ main, String title) {
        waitShows(main, title);
        ListView list = (ListView) view(main, R.id.top_goods_list_view);
        ViewGroup frame = (ViewGroup) list.getChildAt(1).findViewById(R.id.sliderFrame);
        // The slider's pager is looked up by the slider library's own id inside the first
        // SliderLayout of the promotion row.
        ViewGroup pager = (ViewGroup) ((SliderLayout) frame.getChildAt(0)).findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // Slides are added later than the row, so the test waits for one before tapping it.
        await(() -> pager.getChildCount() > 0);
        click(pager.getChildAt(0));
        waitTop(main, FragmentPromo.class);
        await(() -> view(main, R.id.insurance_order_button) != null);
    }

    /** The list's rows once the stand-in answered and they are laid out. */
    private static RecyclerView rows(FragmentHolderActivity_ main, int count) {
        RecyclerView list = (RecyclerView) view(main, R.id.insurance_services_list);
        // Waits for an exact count, so callers name how many rows the seeded data gives.
        await(() -> list.getChildCount() == count);
        return list;
    }

    private static String rowTitle(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.insurance_type_title)).getText().toString();
    }

    private static void pressOk() {
        // Presses the positive button of the dialog opened most recently, which is the success or
        // error dialog of a submission.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A tap, then the frame after it (ButterKnife's debounced clicks take one tap per frame). */
    private static void click(View view) {
        view.performClick();
        // Running the main looper here lets the fragment transaction or toast caused by the tap
        // happen before the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Submits the order form and goes back to the screen before it while the server holds the
     * answer, then lets the answer land (the server has done its work) without a crash.
     */
    private static void submitAndLeave(FragmentHolderActivity_ main, String path, Class<? extends Fragment> back,
                                       BooleanSupplier done) throws Exception {
        AtomicBoolean left = new AtomicBoolean();
        try (Screens.Crashes crashes = new Screens.Crashes(); AutoCloseable slow = Screens.heldUntil(path, left::get)) {
            click(view(main, R.id.submit_ordering));
            // Leaves at once, while the answer is still held, and only then releases it by setting
            // left.
            main.onBackPressed();
            waitTop(main, back);
            left.set(true);
            await(done);
            settle();
            // Crashes.seen is compared as text, so any crash shows in the failure message.
            assertEquals("[]", crashes.seen.toString());
        }
    }

    /** Gives a request that should not have been made the time to answer. */
    private static void settle() {
        // Polls through await rather than sleeping, so await's work between checks continues
        // during the half second.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }

    private static Fragment top(FragmentHolderActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T waitTop(FragmentHolderActivity_ main, Class<T> type) {
        // Requires a created view as well as the type, because view() dereferences getView() with
        // no check.
        await(() -> type.isInstance(top(main)) && top(main).getView() != null);
        return (T) top(main);
    }

    private static View view(FragmentHolderActivity_ main, int id) {
        // Searches only the top fragment's view. The activity's drawer and action bar are not
        // reached this way.
        return top(main).getView().findViewById(id);
    }

    private static String text(FragmentHolderActivity_ main, int id) {
        TextView view = (TextView) view(main, id);
        // Returns null while the view is absent, which lets awaits treat it as "not yet shown".
        return view == null ? null : view.getText().toString();
    }
}
