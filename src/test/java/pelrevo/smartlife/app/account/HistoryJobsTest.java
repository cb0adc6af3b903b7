/*
 * Robolectric tests drive the history screen of the main activity against the shared test backend.
 * Each test logs into the main screen and opens the history list. It then checks what each event
 * type's row shows and hides, what the filter screen keeps for a type, brand or date range, and
 * the receipt reached by tapping a purchase or by a "history" push intent. The helpers at the
 * bottom find a row by event id by scrolling the ListView to it, join several TextViews into one
 * "|"-separated string, and flush the main looper after every click so fragment changes settle
 * before the next assertion. Network answers are held or rewritten through Screens.intercepting
 * inside try-with-resources, so the hook ends with the block.
 */
package pelrevo.smartlife.app.account;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.Screens;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.TestBackend;
import pelrevo.smartlife.app.activity.FragmentHolderActivity_;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.CheckAvailableBrandsFragment;
import pelrevo.smartlife.app.fragments.history_fragment.HistoryFilterFragment;
import pelrevo.smartlife.app.fragments.history_fragment.HistoryFragment;
import pelrevo.smartlife.app.fragments.history_fragment.PurchasePreviewFragment;
import pelrevo.smartlife.app.model.HistoryEvent;
import pelrevo.smartlife.app.utils.NetworkHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrevo.smartlife.app.TestBackend.await;
import static pelrevo.smartlife.app.TestBackend.call;

/**
 * History jobs: the list as each event type draws, its filter and the purchase receipt. The seeded
 * user's history is only read; events are made for own users.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    /**
     * Phone of the pre-seeded user whose history events 1 to 5 the tests expect by id and text;
     * that history is only read, so the expectations stay fixed from test to test.
     */
    private static final String SEEDED = "+7(701)123-45-67";
    /**
     * Activity under test; top(), view(), str() and click() all read through it, so a test sets it
     * before using them and sets it again after a recreate.
     */
    private FragmentHolderActivity_ a;

    @Before
    public void setUp() {
        // Makes sure the test backend is in place before any screen sends a request.
        TestBackend.server();
    }

    @Test
    public void historyDrawsEachEventAsItsTypeSaysAndAPurchaseOpensItsReceipt() {
        a = Screens.mainScreen(SEEDED, "smart2024", false);
        ListView list = openHistory();
        // row() scrolls the list to the event first, because a ListView only holds views for rows
        // on screen.
        View purchase = row(list, "1");
        // The joined text follows the order of the ids passed: type, date, card, brand, address,
        // amount, bonuses gained.
        assertEquals(str(R.string.type_payment) + "|10 May 2024 09:15|4000123412341234|Кофейня «Зерно»|Алматы, пр. Абая, 52|2400|120",
                texts(purchase, R.id.history_event_type, R.id.history_date, R.id.history_card_number, R.id.history_brand_name,
                        R.id.history_brand_address, R.id.history_payment_amount, R.id.history_bonuses_gained));
        assertEquals(View.GONE, purchase.findViewById(R.id.bonuses_gaining_text_view).getVisibility());
        View later = row(list, "2");
        // The gaining text is its prefix string, the day count, the days string and the amount run
        // together with no separator, so any change of spacing in the row breaks this match.
        assertEquals(str(R.string.type_returnable_payment) + "|5600|200|" + str(R.string.bonuses_will_be_gained) + "14" + str(R.string.days) + "392",
                texts(later, R.id.history_event_type, R.id.history_payment_amount, R.id.history_bonuses_spent, R.id.bonuses_gaining_text_view));
        assertShown(later, R.id.purchaseLayout, R.id.bonuses_gaining_text_view, R.id.history_bon_spent_row);
        assertEquals(View.GONE, later.findViewById(R.id.correctionTransferLayout).getVisibility());
        View transfer = row(list, "3");
        assertEquals(str(R.string.type_transfer) + "|20 May 2024 20:05|50|" + SEEDED + "|С днём рождения!",
                texts(transfer, R.id.history_event_type, R.id.history_date, R.id.historyTRansCorAmount, R.id.historyTransCorTo, R.id.historyTransCorMessage));
        assertShown(transfer, R.id.correctionTransferLayout, R.id.messageTable, R.id.historyTRansCorAmount, R.id.historyTransCorTo);
        assertEquals(View.GONE, transfer.findViewById(R.id.purchaseLayout).getVisibility());
        assertEquals(str(R.string.type_correction) + "|От: SmartLife|100|Начисление за отзыв о партнёре",
                texts(row(list, "4"), R.id.history_event_type, R.id.history_brand_name, R.id.historyTRansCorAmount, R.id.historyTransCorMessage));
        View mobile = row(list, "5");
        assertEquals(str(R.string.type_packet_ordering) + "|Мобильный оператор «Связь+»|150|Интернет 5 ГБ для " + SEEDED,
                texts(mobile, R.id.history_event_type, R.id.history_brand_name, R.id.history_payment_amount, R.id.historyTransCorMessage));
        assertShown(mobile, R.id.purchaseLayout, R.id.correctionTransferLayout);

        // performItemClick takes the row view, its adapter position and its id, the same three
        // values the ListView passes to its item click listener.
        int position = position(list, "1");
        list.performItemClick(row(list, "1"), position, list.getItemIdAtPosition(position));
        idle();
        // The top fragment is the failure message, so a failure shows which screen opened instead.
        assertTrue(String.valueOf(top()), top() instanceof PurchasePreviewFragment);
        // The receipt's header order differs from the row's: brand and address come before the
        // card number.
        assertReceipt(str(R.string.type_payment) + "|10 May 2024 09:15|Кофейня «Зерно»|Алматы, пр. Абая, 52|4000123412341234|2400|120",
                "Капучино|900|2|Кофейни", "Чизкейк|600|1|Кофейни");
    }

    @Test
    public void historyPushOfTypeHistoryOpensThatPurchasesReceiptAlsoWhenLeftWhileLoadingAndAfterARecreate() throws Exception {
        Screens.mainScreen(SEEDED, "smart2024", false);
        // Mimics a notification tap: type "history" with the event id that the receipt should
        // load.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity_.class)
                .putExtra("type", "history").putExtra("id", "2");
        // Holds each receipt request on its network thread until the test counts down, so the
        // answer lands only after the user has left the screen.
        CountDownLatch answer = new CountDownLatch(1);
        // Copy-on-write list, because the interceptor adds from network threads while the test
        // thread reads.
        List<String> asked = new CopyOnWriteArrayList<>();
        try (AutoCloseable held = Screens.intercepting(chain -> {
            // Only the receipt endpoint is recorded and held; every other request goes through at
            // once.
            if (chain.request().httpUrl().encodedPath().equals("/api/history/info")) {
                asked.add(String.valueOf(chain.request().httpUrl().queryParameter("history_id")));
                try {
                    // The wait runs inside an OkHttp interceptor, which may only throw
                    // IOException, so an interrupt is wrapped in one.
                    answer.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        })) {
            // setup() runs create, start and resume with the push intent, so the receipt is
            // expected on top right after idling.
            ActivityController<FragmentHolderActivity_> controller = Robolectric.buildActivity(FragmentHolderActivity_.class, push).setup();
            a = controller.get();
            idle();
            assertTrue(String.valueOf(top()), top() instanceof PurchasePreviewFragment);
            // The user opens the profile from the menu before the receipt's answer lands, then comes back.
            a.profileSelected();
            idle();
            // Released only once the profile is on top, so the answer arrives while the receipt is
            // off screen.
            answer.countDown();
            // Back must show the receipt again, now filled with event 2's data.
            Screens.back(a);
            assertTrue(String.valueOf(top()), top() instanceof PurchasePreviewFragment);
            String receipt = str(R.string.type_returnable_payment) + "|18 May 2024 13:40|Ресторан «Дастархан»|Алматы, ул. Толе би, 15|4000123412345678|5600|0";
            assertReceipt(receipt, "Бешбармак|3200|1|Кафе и рестораны", "Чай с чак-чаком|1200|2|Кафе и рестораны");

            // Recreated (e.g. turned), the receipt the system restores asks for its own event too.
            asked.clear();
            // Recreating rebuilds the activity from saved state; the requests counted after the
            // clear show that event 2 was asked for twice.
            a = controller.recreate().get();
            idle();
            assertReceipt(receipt, "Бешбармак|3200|1|Кафе и рестораны", "Чай с чак-чаком|1200|2|Кафе и рестораны");
            // Polled, because the requests leave from background threads after the looper is idle.
            await(() -> asked.size() == 2);
            assertEquals("[2, 2]", asked.toString());
        }
    }

    @Test
    public void eventsWithoutTypeBrandPointsOrPurchasesStillDrawTakeTapsAndOpenTheirReceipt() throws Exception {
        a = Screens.mainScreen(SEEDED, "smart2024", false);
        // Purchase 1 arrives returnable without brand, points and purchase list; the correction without a type.
        try (AutoCloseable edited = editingEvents(e -> {
            if ("1".equals(e.get("id").getAsString())) {
                e.remove("brand");
                e.remove("points");
                e.remove("purchases");
                e.addProperty("returnable", "1");
            } else if ("4".equals(e.get("id").getAsString())) {
                e.remove("type");
            }
        })) {
            ListView list = openHistory();
            // The missing brand draws as an empty brand name while the address still shows.
            assertEquals(str(R.string.type_returnable_payment) + "||Алматы, пр. Абая, 52",
                    texts(row(list, "1"), R.id.history_event_type, R.id.history_brand_name, R.id.history_brand_address));
            int position = position(list, "4");
            list.performItemClick(row(list, "4"), position, list.getItemIdAtPosition(position));
            idle();
            // A tap on the event without a type opens nothing, so the history list stays on top.
            assertTrue(String.valueOf(top()), top() instanceof HistoryFragment);

            position = position(list, "1");
            list.performItemClick(row(list, "1"), position, list.getItemIdAtPosition(position));
            idle();
            assertTrue(String.valueOf(top()), top() instanceof PurchasePreviewFragment);
            // With no points the bonuses field is empty, and with no items given assertReceipt
            // expects an empty purchase list.
            assertReceipt(str(R.string.type_returnable_payment) + "|10 May 2024 09:15||Алматы, пр. Абая, 52|4000123412341234|2400|");
        }
    }

    @Test
    public void filterKeepsTheChosenTypeBrandsAndDaysWithTheEventsOfTheFirstAndLastDay() {
        a = Screens.mainScreen(SEEDED, "smart2024", false);
        ListView list = openHistory();
        openFilter();
        // Months are zero-based here: 4 shows as May in the "From" label checked below.
        pickDate(R.id.textViewDateFrom, 2024, 4, 10);
        pickDate(R.id.textViewDateTo, 2024, 4, 20);
        assertEquals("От: 10 May 2024", text(R.id.textViewDateFrom));
        click(R.id.apply_history_filter_button);
        // Both end days are kept, and the ids come in adapter order, newest first.
        assertEquals("[3, 2, 1]", shownIds(list).toString());

        openFilter();
        click(R.id.history_type_purchase);
        click(R.id.selectBrandLayout);
        assertTrue(top() instanceof CheckAvailableBrandsFragment);
        ListView brands = (ListView) view(R.id.availableBrandsList);
        // The brand list arrives asynchronously; after its adapter is set, idling lays out the
        // rows so the visible children can be scanned.
        await(() -> brands.getAdapter() != null);
        idle();
        for (int i = 0; i < brands.getChildCount(); i++) {
            if ("Кофейня «Зерно»".equals(rowText(brands.getChildAt(i), R.id.brand_item_title))) brands.getChildAt(i).performClick();
        }
        // The action bar's custom view confirms the brand choice and returns to the filter.
        a.getSupportActionBar().getCustomView().performClick();
        idle();
        assertTrue(top() instanceof HistoryFilterFragment);
        assertEquals(str(R.string.selected_brands) + " 1", text(R.id.selectedBrandTextView));
        click(R.id.apply_history_filter_button);
        // The date range chosen earlier is still in force, so only the purchase at that brand and
        // in that range remains.
        assertEquals("[1]", shownIds(list).toString());

        // The dates and brand picked before may still apply, so each check looks for its event
        // with contains rather than an exact list.
        for (int type : new int[]{R.id.history_type_present, R.id.history_type_correction}) {
            openFilter();
            click(type);
            click(R.id.apply_history_filter_button);
            List<String> ids = shownIds(list);
            assertTrue(ids.toString(), ids.contains(type == R.id.history_type_present ? "3" : "4"));
            // Drawn where the purchase was: neither has a store, so no address shows.
            TextView address = (TextView) list.getChildAt(0).findViewById(R.id.history_brand_address);
            // A visible but empty address also passes, so either way of clearing the recycled row
            // is accepted.
            assertTrue(address.getText().toString(), address.getVisibility() != View.VISIBLE || address.length() == 0);
            for (int i = 0; i < list.getCount(); i++) {
                // Each choice must leave rows of a single type code: "1" for present, "2" for
                // correction.
                assertEquals(type == R.id.history_type_present ? "1" : "2", ((HistoryEvent) list.getItemAtPosition(i)).getType());
            }
        }
    }

    @Test
    public void aTransferOrCorrectionDrawnWhereAMobilePlanWasShowsItsAmountReceiverAndMessage() {
        // A fresh user, so the history starts empty and the three events made below are the only
        // ones.
        String me = TestBackend.newPhone();
        TestBackend.signUp(me, true);
        a = Screens.mainScreen(me, "secret1", false);
        ShadowToast.reset();
        click(R.id.history_button);
        // An empty history shows a toast instead of a list; polled because the answer arrives off
        // the main thread.
        await(() -> str(R.string.empty_history_message).equals(Screens.toast()));
        // With no list to filter, the filter still applies and leads back.
        openFilter();
        click(R.id.apply_history_filter_button);
        assertTrue(String.valueOf(top()), top() instanceof HistoryFragment);
        Screens.back(a);

        String sender = TestBackend.newPhone();
        String senderToken = TestBackend.signUp(sender, true);
        // Corrections give both users bonuses before the sender transfers 100 to this user.
        TestBackend.server().correction(sender, 300, "Бонус");
        TestBackend.server().correction(me, 200, "Начисление");
        call(cb -> NetworkHelper.sendBonuses(cb, senderToken, "2580", me, "100", "Подарок"));
        // The plan purchase takes no token argument, so NetworkHelper is rebound to this user's
        // stored token before it.
        NetworkHelper.resetAdapter(new SharedPrefs_(a).getToken().get());
        assertEquals("ALL_FINE", TestBackend.first(NetworkHelper.purchaseKCellServicePlan("1", me)).getStatus_code());
        ListView list = openHistory();
        // Correction, transfer and plan purchase; the plan, made last, is first in the list.
        assertEquals(3, list.getCount());
        assertEquals("5", ((HistoryEvent) list.getItemAtPosition(0)).getType());

        openFilter();
        click(R.id.history_type_present);
        click(R.id.apply_history_filter_button);
        assertEquals("100|" + me + "|Подарок", texts(list.getChildAt(0), R.id.historyTRansCorAmount, R.id.historyTransCorTo, R.id.historyTransCorMessage));
        assertShown(list.getChildAt(0), R.id.messageTable, R.id.historyTRansCorAmount, R.id.historyTransCorTo);
        // Resets the filter to all before choosing correction, so that choice starts from the full
        // list.
        openFilter();
        click(R.id.history_type_all);
        click(R.id.apply_history_filter_button);
        openFilter();
        click(R.id.history_type_correction);
        click(R.id.apply_history_filter_button);
        assertEquals("200|" + me + "|Начисление", texts(list.getChildAt(0), R.id.historyTRansCorAmount, R.id.historyTransCorTo, R.id.historyTransCorMessage));
        assertShown(list.getChildAt(0), R.id.messageTable, R.id.historyTRansCorAmount, R.id.historyTransCorTo);
    }

    // ------------------------------------------------------------------ driving the screens

    private ListView openHistory() {
        // Waits for the adapter, which is set once the history answer arrives, then idles so rows
        // exist before callers read children.
        click(R.id.history_button);
        assertTrue(top() instanceof HistoryFragment);
        ListView list = (ListView) view(R.id.historyList);
        await(() -> list.getAdapter() != null);
        idle();
        return list;
    }

    private void openFilter() {
        // The filter button sits in the action bar's custom view, not in the fragment, so view()
        // cannot reach it.
        a.getSupportActionBar().getCustomView().findViewById(R.id.filterButtonLayout).performClick();
        idle();
        assertTrue(top() instanceof HistoryFilterFragment);
    }

    /** Picks the day in the filter's date picker as a tap on the day does, then "Done". */
    private void pickDate(int field, int year, int month, int day) {
        click(field);
        // The filter shows its date picker under this tag; onDayOfMonthSelected sets the day
        // without touching the calendar's views.
        DatePickerDialog picker = (DatePickerDialog) a.getSupportFragmentManager().findFragmentByTag("FILTER_DATE_PICKER");
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        idle();
    }

    private void assertReceipt(String header, String... items) {
        // Waits for the item list's adapter, so the header is read only after the receipt's answer
        // has been shown.
        ListView purchases = (ListView) view(R.id.purchase_list);
        await(() -> purchases.getAdapter() != null);
        idle();
        View top = top().getView();
        assertEquals(header, texts(top, R.id.history_event_type, R.id.history_date, R.id.history_brand_name, R.id.history_brand_address,
                R.id.history_card_number, R.id.history_payment_amount, R.id.history_bonuses_gained));
        assertEquals(View.VISIBLE, top.findViewById(R.id.purchase_header_view).getVisibility());
        assertEquals(items.length, purchases.getCount());
        for (int i = 0; i < items.length; i++) {
            // rowAt scrolls each item into view, since the list may be taller than the screen.
            assertEquals(items[i], texts(rowAt(purchases, i), R.id.purchase_title_tv, R.id.purchase_cost_tv, R.id.purchase_amount_tv, R.id.purchase_type_tv));
        }
    }

    /** Serves the stand-in's history answers with each event passed through the edit first. */
    private static AutoCloseable editingEvents(Consumer<JsonObject> edit) {
        return Screens.intercepting(chain -> {
            // The answer's body can be read only once, so it is parsed and the response rebuilt
            // with the edited JSON as a new body.
            com.squareup.okhttp.Response r = chain.proceed(chain.request());
            // Non-history answers pass through unchanged.
            if (!chain.request().httpUrl().encodedPath().startsWith("/api/history/")) return r;
            JsonObject body = new JsonParser().parse(r.body().string()).getAsJsonObject();
            JsonElement data = body.get("data");
            // The list endpoint sends "data" as an array and the info endpoint as one object; both
            // shapes go through the same edit.
            for (JsonElement e : data.isJsonArray() ? data.getAsJsonArray() : Collections.singletonList(data)) edit.accept(e.getAsJsonObject());
            return r.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), body.toString())).build();
        });
    }

    /**
     * Reads the adapter, so it lists every event in order, not just the rows on screen.
     */
    private static List<String> shownIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) ids.add(((HistoryEvent) list.getItemAtPosition(i)).getId());
        return ids;
    }

    private static int position(ListView list, String eventId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (eventId.equals(((HistoryEvent) list.getItemAtPosition(i)).getId())) return i;
        }
        // Fails the test naming the id, rather than returning an index that would fail later
        // without saying why.
        throw new AssertionError("no event " + eventId);
    }

    /** The row of the event, scrolled into view as the user scrolls to it. */
    private static View row(ListView list, String eventId) {
        return rowAt(list, position(list, eventId));
    }

    /**
     * Scrolls to the position, then maps it to a child index: with position 7 and first visible
     * row 5, the view is child 2.
     */
    private static View rowAt(ListView list, int position) {
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void assertShown(View row, int... ids) {
        for (int id : ids) {
            // The resource entry name is the message, so a failure names the hidden view.
            assertEquals(row.getResources().getResourceEntryName(id), View.VISIBLE, row.findViewById(id).getVisibility());
        }
    }

    private static String texts(View row, int... ids) {
        StringBuilder s = new StringBuilder();
        // Joins with "|" between values, so texts "A", "" and "B" give "A||B", which is how an
        // empty brand shows in the expected strings.
        for (int id : ids) s.append(s.length() == 0 ? "" : "|").append(rowText(row, id));
        return s.toString();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String str(int id) {
        return a.getString(id);
    }

    private Fragment top() {
        // The screen on top is whatever fragment fills the activity's container.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including fragment transactions and posted UI
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
