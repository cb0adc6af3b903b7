/*
 * Robolectric tests that drive a promotion page from the main screen against the test backend.
 * Each test signs in, types a promotion's title into Top's search field, taps that row's slide,
 * and usually waits until the page's content list has more than one child. It then checks blocks,
 * countdown, sharing, image previews, likes, favourites, comments and failure cases. The helpers
 * run the main looper before and after every click and poll with await, so each step waits for
 * asynchronous answers instead of sleeping. Two tests reshape traffic with interceptors: one holds
 * promo answers until the page is gone or covered, the other strips the brand from answers.
 */
package pelrevo.smartlife.app.brandspromos;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.Screens;
import pelrevo.smartlife.app.TestBackend;
import pelrevo.smartlife.app.activity.FragmentHolderActivity_;
import pelrevo.smartlife.app.activity.ImagesPreviewActivity;
import pelrevo.smartlife.app.fragments.FragmentComments;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentPromo;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.PromosOfBrandFragment;
import pelrevo.smartlife.app.utils.NetworkHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrevo.smartlife.app.TestBackend.await;

/** Jobs of a promotion's page: content, like, favourites, comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PromoJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one talks to the test backend; the network helper's
        // adapter is reset only after the server call.
        TestBackend.server();
        NetworkHelper.resetAdapter("YOUR_API_TOKEN");
    }

    @Test
    public void promoPageShowsBlocksCountdownSharesPreviewsAndOpensThePartner() {
        FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        FragmentPromo promo = openPromo(main, "Новый сезонный латте");
        View page = promo.getView();
        // texts joins each visible, non-empty TextView's text with a newline, so matching
        // "title\n" needs a view whose text ends with the title; the first message prints the
        // whole page text when it fails.
        assertTrue(texts(page), texts(page).contains("Новый сезонный латте\n"));
        assertTrue(texts(page).contains("Новинка\n"));
        // The description TextView is looked up inside the expand/collapse toggle's parent, so the
        // generic "textview" id resolves to the one beside the toggle.
        TextView text = (TextView) ((View) page.findViewById(R.id.expand_collapse_tv).getParent()).findViewById(R.id.textview);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://zerno.kz/menu", links[0].getURL());
        // Collapsed, the description is capped at 4 lines; after the toggle its label reads
        // "Свернуть" and the cap rises above 4.
        assertEquals(4, text.getMaxLines());
        click(page.findViewById(R.id.expand_collapse_tv));
        assertEquals("Свернуть", ((TextView) page.findViewById(R.id.expand_collapse_tv)).getText().toString());
        assertTrue(text.getMaxLines() > 4);

        TextView timer = (TextView) main.findViewById(R.id.timerTextView);
        // Polled because the countdown text is updated asynchronously; the form is days, then
        // hh:mm:ss.
        await(() -> timer.getText().toString().matches("44 дн\\. \\d\\d:\\d\\d:\\d\\d"));

        click(main.findViewById(R.id.shareButtonImage));
        // The share button starts a chooser whose EXTRA_INTENT holds the real share intent: its
        // subject is the title and its text ends with the promo image path.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Новый сезонный латте", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/img/promo_latte.png"));

        SliderLayout slider = (SliderLayout) page.findViewById(R.id.promo_block_slider_view);
        slider.stopAutoCycle(); // as a finger on the slider does
        slider.setCurrentPosition(1, false); // a swipe to the second picture
        click(slider.getCurrentSlider().getView()); // the shown slide's view
        ImagesPreviewActivity preview = Screens.next(main);
        ViewPager images = (ViewPager) preview.findViewById(R.id.images_preview_pager);
        // The preview opens with both pictures and on the one that was tapped, index 1.
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(1, images.getCurrentItem());

        click(page.findViewById(R.id.partnerButtonTV));
        PromosOfBrandFragment brandPromos = shown(main, PromosOfBrandFragment.class);
        // The partner button opens the brand's promo list, and another promotion of the same brand
        // must appear in it.
        waitText(brandPromos.getView(), "Второй кофе в подарок");
    }

    @Test
    public void likeFollowsTheStandInAndASecondLikeTakesItBack() {
        FragmentHolderActivity_ main = user(true);
        FragmentPromo promo = openPromo(main, "Бизнес-ланч со скидкой 20%");
        // The count is read first so the test holds whatever number of likes the backend already
        // has.
        int before = Integer.parseInt(likes(promo));
        click(promo.getView().findViewById(R.id.button_like));
        // The first like raises the shown count by exactly one and marks promoData as liked with
        // "1"; the second brings it back to the starting count and "0".
        await(() -> likes(promo).equals(String.valueOf(before + 1)));
        assertEquals("1", promo.promoData.getIs_liked());
        waitToast("Вам это нравится!");
        click(promo.getView().findViewById(R.id.button_like));
        await(() -> likes(promo).equals(String.valueOf(before)));
        assertEquals("0", promo.promoData.getIs_liked());
        waitToast("Отметка «Нравится» снята");
    }

    @Test
    public void favouritesFromAPromoAddThenSayAlreadyThere() {
        FragmentHolderActivity_ main = user(true);
        FragmentPromo promo = openPromo(main, "Витамины −15%");
        // The first tap adds the partner, and the second tap on the same page gets the
        // already-in-favourites toast instead.
        click(promo.getView().findViewById(R.id.button_favorite));
        waitToast("Партнёр добавлен в избранное");
        click(promo.getView().findViewById(R.id.button_favorite));
        waitToast("Этот партнёр уже в избранном");
    }

    @Test
    public void commentsListWriteEmptyThenSentCommentAppears() {
        FragmentHolderActivity_ main = user(true);
        FragmentPromo promo = openPromo(main, "Второй кофе в подарок");
        click(promo.getView().findViewById(R.id.button_comments));
        FragmentComments comments = shown(main, FragmentComments.class);
        waitText(comments.getView(), "Отличная акция, хожу каждый день!");
        assertTrue(texts(comments.getView()).contains("Спасибо, ждём вас снова!"));
        // The comments screen shows both a visitor comment and a reply, and sets the action bar
        // title.
        assertEquals("Отзывы", main.getSupportActionBar().getTitle());

        click(main.findViewById(R.id.action_comment));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Sending with an empty field shows a toast and keeps the dialog open.
        click(dialog.findViewById(R.id.button_send));
        assertEquals("Напишите текст отзыва", Screens.toast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edittext_comment)).setText("Беру каждое утро");
        click(dialog.findViewById(R.id.button_send));
        // With text the dialog closes, and the comment shows up in the list with the new user's
        // name.
        assertFalse(dialog.isShowing());
        waitText(comments.getView(), "Беру каждое утро");
        assertTrue(texts(comments.getView()).contains("Тест Тестов"));
    }

    @Test
    public void aPromoThatFailedToLoadIgnoresShareAndContacts() throws Exception {
        FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        // The info request fails only inside this block, so tapPromo is used rather than
        // openPromo, whose content never arrives.
        try (AutoCloseable noPromo = Screens.failing("/api/promos/info")) {
            FragmentPromo promo = tapPromo(main, "Новый сезонный латте");
            waitToast("Ошибка соединения с сервером");
            click(main.findViewById(R.id.shareButtonImage));
            click(promo.getView().findViewById(R.id.button_shops_info));
            // click still asserts each button is clickable, but neither tap may open anything: the
            // same promo fragment stays on top.
            assertEquals(promo, shown(main, FragmentPromo.class));
        }
    }

    @Test
    public void anAnswerLandingAfterThePromoIsLeftOrCoveredNeitherCrashesNorLeavesACountdownTicking() throws Exception {
        // Signs in first, then builds a second main screen through a controller so the test can
        // pause it later.
        Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        ActivityController<FragmentHolderActivity_> device = Robolectric.buildActivity(FragmentHolderActivity_.class).setup();
        FragmentHolderActivity_ main = device.get();
        ListView top = (ListView) main.findViewById(R.id.top_goods_list_view);
        // Row 1 must exist because tapPromo reads and taps that row.
        await(() -> top.getAdapter() != null && top.getAdapter().getCount() > 1);
        // No permits at first: the interceptor blocks every promos/info request on its network
        // thread until the test releases one, so each answer lands at a chosen moment.
        Semaphore answers = new Semaphore(0);
        try (AutoCloseable late = Screens.intercepting(chain -> {
            if (chain.request().httpUrl().encodedPath().equals("/api/promos/info")) answers.acquireUninterruptibly();
            return chain.proceed(chain.request());
        }); Screens.Crashes crashes = new Screens.Crashes()) {
            tapPromo(main, "Новый сезонный латте");
            main.onBackPressed(); // left before its answer
            answers.release();

            FragmentPromo promo = tapPromo(main, "Второй кофе в подарок");
            click(promo.getView().findViewById(R.id.button_comments)); // covered before its answer
            shown(main, FragmentComments.class);
            answers.release();
            // Confirms the second answer was handled while the comments screen covered the page.
            await(() -> promo.promoData != null);
            Screens.back(main);
            device.pause(); // stops the countdown
            TextView countdown = new TextView(main);
            // A fresh view takes the timer's place after the pause; any countdown still ticking
            // would write into it.
            promo.timerTV = countdown;
            // Fifteen rounds of 100 ms of real time, about 1.5 s in all, each round running
            // whatever the main looper has due.
            for (int i = 0; i < 15; i++) {
                LockSupport.parkNanos(100_000_000L);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("", countdown.getText().toString());
            // Crashes gathers errors raised while the block runs; none may appear.
            assertEquals(Collections.emptyList(), crashes.seen);
        }
    }

    @Test
    public void aPromoWithoutItsBrandIsListedFoundMappedAndOpened() throws Exception {
        // Opened before sign-in so Top's list is already loaded without brands.
        try (AutoCloseable noBrand = Screens.intercepting(chain -> withoutBrand(chain.proceed(chain.request())))) {
            FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
            FragmentPromo promo = openPromo(main, "Новый сезонный латте");
            click(promo.getView().findViewById(R.id.partnerButtonTV));
            // Without a brand the partner button opens nothing and the page stays.
            assertEquals(promo, shown(main, FragmentPromo.class));
            main.onBackPressed();
            click(main.findViewById(R.id.button_all_on_map));
            // The map button still starts an activity.
            assertTrue(shadowOf(main).getNextStartedActivity() != null);
            View insurance = openPromo(main, "КАСКО со скидкой 10%").getView();
            assertEquals(View.GONE, insurance.findViewById(R.id.insurance_order_button).getVisibility());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A new user (fully registered or not) on the main screen. */
    static FragmentHolderActivity_ user(boolean full) {
        // A fresh phone is signed up, fully or not, then signed in with the password the sign-up
        // sets.
        String phone = TestBackend.newPhone();
        TestBackend.signUp(phone, full);
        return Screens.mainScreen(phone, "secret1", false);
    }

    /** Finds the promotion on Top with the search field, taps its picture and waits for its content. */
    static FragmentPromo openPromo(FragmentHolderActivity_ main, String title) {
        FragmentPromo promo = tapPromo(main, title);
        // More than one child means the content has arrived beyond the first item.
        await(() -> ((RecyclerView) promo.getView().findViewById(R.id.content_recycler_view)).getChildCount() > 1);
        return promo;
    }

    /** Finds the promotion on Top with the search field and taps its picture. */
    private static FragmentPromo tapPromo(FragmentHolderActivity_ main, String title) {
        ListView top = (ListView) main.findViewById(R.id.top_goods_list_view);
        ((EditText) main.findViewById(R.id.search_header_edit_text)).setText(title);
        // Typing filters Top; the match is checked on row 1, and row 0 is never used.
        await(() -> top.getChildCount() > 1 && title.equals(
                ((TextView) top.getChildAt(1).findViewById(R.id.top_good_item_category)).getText().toString()));
        // every slide of a row opens its promotion
        click(((ViewGroup) top.getChildAt(1).findViewById(R.id.daimajia_slider_viewpager)).getChildAt(0));
        return shown(main, FragmentPromo.class);
    }

    /** The answer with the brand taken out of each promotion of Top's list or of a promotion page. */
    private static com.squareup.okhttp.Response withoutBrand(com.squareup.okhttp.Response response) throws IOException {
        String path = response.request().httpUrl().encodedPath();
        // Only Top's list and a promo page are rewritten; all other answers pass unchanged.
        if (!path.equals("/api/promos/top") && !path.equals("/api/promos/info")) return response;
        // string() consumes the body, so a new one with the same content type is built below.
        JsonObject body = new JsonParser().parse(response.body().string()).getAsJsonObject();
        JsonElement data = body.get("data");
        // Top's data is an array and a page's is one object; wrapping the object in a one-item
        // list lets one loop handle both.
        for (JsonElement promo : data.isJsonArray() ? data.getAsJsonArray() : Collections.singletonList(data)) {
            promo.getAsJsonObject().remove("brand");
        }
        return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body.toString())).build();
    }

    private static String likes(FragmentPromo promo) {
        return ((TextView) promo.getView().findViewById(R.id.promoLikesTV)).getText().toString();
    }

    /** Waits until the container's top fragment is of the type and has its view. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentHolderActivity_ main, Class<T> type) {
        // Both checks are needed: a fragment already in the container may not have created its
        // view yet.
        await(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container))
                && main.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void click(View view) {
        // Idling before lets pending posts settle the view's state; idling after runs what the
        // click posted.
        shadowOf(Looper.getMainLooper()).idle();
        // performClick returns false when no click listener ran, so a dead button fails here.
        assertTrue("not clickable: " + view, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown in the view and its children, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped with its whole subtree, so hidden text never counts.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static void waitText(View view, String text) {
        try {
            await(() -> texts(view).contains(text));
        } catch (AssertionError e) {
            // Replaces await's failure with one that prints the texts actually shown.
            throw new AssertionError("\"" + text + "\" not shown in:\n" + texts(view));
        }
    }

    /** Waits for a toast with the text, a plain one or one with its own view. */
    static void waitToast(String text) {
        // Only the latest toast is checked; a custom view that is not a TextView is read through
        // texts, a plain one through the shadow's text.
        await(() -> {
            Toast toast = ShadowToast.getLatestToast();
            if (toast == null) return false;
            String shown = toast.getView() != null && !(toast.getView() instanceof TextView)
                    ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast();
            return shown != null && shown.contains(text);
        });
    }
}
