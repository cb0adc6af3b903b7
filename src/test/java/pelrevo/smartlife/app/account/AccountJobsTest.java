/*
 * Drives the account screens the way a user would. The main screen comes from Screens.mainScreen,
 * and each job is reached by clicking views on the fragment in R.id.container. The helpers at the
 * end type, click, idle the main looper and wait for the expected toast, and the field a is the
 * shared state they all read. Most tests sign up a new phone through TestBackend, so users and
 * balances don't collide between tests. One test uses a user the backend already holds, because
 * that user has cards bound.
 */
package pelrevo.smartlife.app.account;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.Screens;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.TestBackend;
import pelrevo.smartlife.app.activity.FragmentHolderActivity_;
import pelrevo.smartlife.app.fragments.FragmentEditProfile;
import pelrevo.smartlife.app.fragments.FragmentQrCode;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.CheckAvailableBrandsFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentBrand;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentPromo;
import pelrevo.smartlife.app.fragments.cards_fragment.ConnectedCardsListFragment;
import pelrevo.smartlife.app.fragments.history_fragment.HistoryFragment;
import pelrevo.smartlife.app.fragments.messages_fragment.MessagesFragment;
import pelrevo.smartlife.app.fragments.profile_fragment.AddUserCardFragment;
import pelrevo.smartlife.app.fragments.profile_fragment.FragmentProfile;
import pelrevo.smartlife.app.fragments.profile_fragment.IdentifyClientFragment;
import pelrevo.smartlife.app.fragments.profile_fragment.ProfileFavouriesFragment;
import pelrevo.smartlife.app.fragments.profile_fragment.SendBonusesFragment;
import pelrevo.smartlife.app.instructions.usage_tips.ProfileTopTipsFrag;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.Profile;
import pelrevo.smartlife.app.utils.Constant;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.QrUtils;
import pelrevo.smartlife.app.utils.SharedPreferencesHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrevo.smartlife.app.TestBackend.await;
import static pelrevo.smartlife.app.TestBackend.call;

/** Jobs of the user's account, reached from the main screen's profile button as a user does. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The application context, used for the shared preferences both directly and through
     * SharedPrefs_.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The screen under test. Each test sets it before using any helper, and the gifting test
     * reassigns it once for each phone.
     */
    private FragmentHolderActivity_ a;

    @Before
    public void setUp() {
        // Starts the backend before any NetworkHelper call in the tests.
        TestBackend.server();
    }

    @Test
    public void profileShowsTheUserItsRowsOpenTheirScreensAndItsTipsShowOnce() {
        String phone = TestBackend.newPhone();
        TestBackend.signUp(phone, true);
        // Gives the new user 300 points, so the profile's points label can be checked against an
        // exact number.
        TestBackend.server().correction(phone, 300, "Бонус");
        a = Screens.mainScreen(phone, "secret1", false);
        // mainScreen marked every tip as seen. Removing these three marks makes the profile's tips
        // count as unseen again, so they show on opening.
        app.getSharedPreferences(Constant.SMART_SHARED, Context.MODE_PRIVATE).edit()
                .remove("profile_id").remove("change_pin").remove("my_cards").commit();
        openProfile();
        assertEquals("Тест Тестов", text(R.id.profile_name));
        assertEquals(phone, text(R.id.profile_phone));
        // The label is the string resource followed by a space and the balance, here 300 from the
        // correction above.
        assertEquals(a.getString(R.string.profile_points) + " 300", text(R.id.profile_points));

        await(() -> a.getSupportFragmentManager().findFragmentByTag(ProfileTopTipsFrag.TAG) != null);
        // Lets 100 ms of posted work run, so the tips view is set up before its description is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View tips = a.getSupportFragmentManager().findFragmentByTag(ProfileTopTipsFrag.TAG).getView();
        assertEquals(View.VISIBLE, tips.findViewById(R.id.id_description).getVisibility());
        tips.findViewById(R.id.canvas_view).performClick();
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag(ProfileTopTipsFrag.TAG));
        // Tapping the canvas both closes the tips and records them as seen.
        assertFalse(SharedPreferencesHelper.remineUnshowedProfTips(app));

        // These are parallel arrays: row i must open screens[i]. A non-zero answers[i] is the
        // toast expected there, and only favourites has one, since a new user has none.
        int[] rows = {R.id.profile_qr, R.id.profile_my_cards, R.id.profile_send_bonuses, R.id.profile_favourites, R.id.profile_edit};
        Class<?>[] screens = {FragmentQrCode.class, ConnectedCardsListFragment.class, SendBonusesFragment.class,
                ProfileFavouriesFragment.class, FragmentEditProfile.class};
        int[] answers = {0, 0, 0, R.string.empty_favouries_message, 0};
        for (int i = 0; i < rows.length; i++) {
            // Clears any earlier toast, so awaitToast can't match a leftover one.
            ShadowToast.reset();
            click(rows[i]);
            assertTrue(String.valueOf(top()), screens[i].isInstance(top()));
            // Each opened screen must hide the profile beneath it and take the taps on its empty
            // parts.
            assertTrue(String.valueOf(top()), Screens.covers(top()));
            if (answers[i] != 0) awaitToast(answers[i]);
            // Returns to the profile before the next row is clicked.
            Screens.back(a);
        }
        // Leaves the profile entirely. It is opened again below to show that the tips appear only
        // once.
        Screens.back(a);
        openProfile();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(ProfileTopTipsFrag.TAG));
    }

    @Test
    public void changePinChangesTheCodeAndSaysWhenTheOldOneIsWrong() {
        // Signs in with the password and security code that signUp gives every new user.
        a = Screens.mainScreen(signedUp(), "secret1", false);
        openProfile();
        // Three attempts in order: a two-digit new code is rejected as invalid input, a wrong old
        // code is rejected, and the signUp code 2580 finally succeeds.
        changePin("2580", "12", R.string.invalid_pin_input);
        changePin("1111", "4444", R.string.incorrect_pin_error_message);
        changePin("2580", "4444", R.string.pin_changed);
    }

    @Test
    public void editProfileIsFilledFromTheProfileSavesAndSaysWhatIsWrong() {
        a = Screens.mainScreen(signedUp(), "secret1", false);
        openProfile();
        click(R.id.profile_edit);
        assertTrue(top() instanceof FragmentEditProfile);
        // The name, surname and e-mail below are the ones signUp sent to fullRegister. The date
        // 1990-01-31 is expected to show as "31 January 1990".
        assertEquals("Тест", text(R.id.etName));
        assertEquals("Тестов", text(R.id.etSurname));
        assertTrue(text(R.id.etEmail).endsWith("@example.kz"));
        assertEquals("31 January 1990", text(R.id.buttonPickDate));
        assertTrue(((RadioButton) view(R.id.edit_profile_male)).isChecked());

        // Each submit fixes one fault and expects the next message: an empty name, a malformed
        // e-mail, an e-mail another user already has, and finally success.
        type(R.id.etName, "");
        submit(R.id.buttonSend, R.string.fill_all_fields);
        type(R.id.etName, "Пётр");
        type(R.id.etEmail, "petr-at-example");
        submit(R.id.buttonSend, R.string.invalid_email);
        type(R.id.etEmail, "aigerim@example.kz");
        submit(R.id.buttonSend, R.string.email_exists);
        type(R.id.etEmail, "petr@example.kz");
        submit(R.id.buttonSend, R.string.profile_edited_successfully);
        // After a successful save the app returns to the profile, and the name there refreshes
        // once the new profile arrives.
        await(() -> top() instanceof FragmentProfile);
        await(() -> text(R.id.profile_name).equals("Пётр Тестов"));
        click(R.id.profile_edit);
        assertEquals("Пётр", text(R.id.etName));
        // Reads the profile back from the backend, so the save is proved beyond what the screen
        // shows.
        Profile saved = TestBackend.<Profile>call(NetworkHelper::getProfile).getData();
        assertEquals("Пётр petr@example.kz", saved.getFirst_name() + " " + saved.getEmail());
    }

    @Test
    public void qrCodeShowsTheUsersQrAndKeepsItInTheAppFile() throws Exception {
        String phone = signedUp();
        a = Screens.mainScreen(phone, "secret1", false);
        // The profile id is what the QR image is expected to encode.
        String id = TestBackend.<Profile>call(NetworkHelper::getProfile).getData().getId();
        openProfile();
        click(R.id.profile_qr);
        assertTrue(top() instanceof FragmentQrCode);
        // The file is written on another thread: wait until the whole image reads back.
        await(() -> savedQrText() != null);
        // The QR image decoded from the app's file must read back as the user's id.
        assertEquals(id, savedQrText());
        ImageView image = (ImageView) view(R.id.imageview_qrcode);
        await(() -> image.getDrawable() != null);
    }

    @Test
    public void myCardsListTheBoundCardsAndPlusOpensAddCard() {
        // This user already exists on the backend with two bound cards, so the list has rows to
        // check.
        a = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        openProfile();
        click(R.id.profile_my_cards);
        ListView list = (ListView) view(R.id.connectedCardsListView);
        await(() -> list.getAdapter() != null);
        String shown = Screens.dump(a);
        // Card numbers show in groups of four, each followed by its partner, issuer and connection
        // time.
        assertTrue(shown, shown.contains("4000 1234 1234 1234\nПартнёр:\nКофейня «Зерно»\nВыдана:\nSmartLife\nПодключена:\n01 March 2024 10:00"));
        assertTrue(shown, shown.contains("4000 1234 1234 5678\nПартнёр:\nРесторан «Дастархан»"));
        // On the cards list, the toolbar's plus opens the add-card screen.
        toolbarButton();
        assertTrue(top() instanceof AddUserCardFragment);
    }

    @Test
    public void addCardIsCheckedHereThenAtTheStandInAndTheListThenShowsIt() {
        a = Screens.mainScreen(signedUp(), "secret1", false);
        openProfile();
        click(R.id.profile_my_cards);
        // A new user has no cards, so opening the list first toasts that it is empty.
        awaitToast(R.string.empty_card_list);
        toolbarButton();
        // A short number and a short code are cleared as soon as the toast shows, so the checks
        // after them don't wait.
        addCard("4000 1111", "1234", R.string.invalid_card_input);
        assertEquals("", text(R.id.editTextNewCardNumber));
        addCard("4000111122223333", "12", R.string.invalid_pin_input);
        assertEquals("", text(R.id.editTextNewPin));
        addCard("4000999999999999", "1234", R.string.card_non_existant_error_message);
        // An unknown card is rejected by the backend. The field is cleared only after that answer
        // arrives, so the test waits for it.
        await(() -> text(R.id.editTextNewCardNumber).isEmpty());
        addCard("4000777788889999", "9999", R.string.incorrect_pin_error_message);
        await(() -> text(R.id.editTextNewPin).isEmpty());
        // A wrong code clears only the code field and keeps the number for the next try.
        assertEquals("4000777788889999", text(R.id.editTextNewCardNumber));
        // This number is already bound to another user, so it is refused as already activated.
        addCard("4000123412341234", "1111", R.string.card_already_activated_error_message);
        type(R.id.editTextNewCardNumber, "4000111122223333");
        type(R.id.editTextNewPin, "1234");
        click(R.id.addCardButton);
        // A successful add goes back to the list, which then holds exactly this one card.
        await(() -> top() instanceof ConnectedCardsListFragment);
        ListView list = (ListView) view(R.id.connectedCardsListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Runs the posted layout work, so list.getChildAt(0) returns a row.
        idle();
        assertEquals("4000 1111 2222 3333", ((TextView) list.getChildAt(0).findViewById(R.id.cardNumberTextView)).getText().toString());
    }

    @Test
    public void cameraButtonOpensTheScannerWhoseSixteenDigitCodeFillsTheCardNumber() throws Exception {
        // The permission is granted before the screen opens, so the scanner can start without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a = Screens.mainScreen(signedUp(), "secret1", false);
        openProfile();
        click(R.id.profile_my_cards);
        // The first press on the cards list opens add-card, and the second press, made on
        // add-card, opens the scanner screen.
        toolbarButton();
        toolbarButton();
        assertTrue(top() instanceof IdentifyClientFragment);
        // A prefixed text and an eight-digit code are both refused as a wrong QR format. Only a
        // bare sixteen-digit code is accepted.
        for (String wrong : new String[]{"card:4000111122223333", "40001111"}) {
            ShadowToast.reset();
            scan(wrong);
            assertEquals("Неверный формат QR-кода", Screens.toast());
        }
        scan("4000444455556666");
        assertEquals("Успешно идентифицировано", Screens.toast());
        assertEquals("4000444455556666", text(R.id.cardET));
        // Identifying hands the scanned number to the add-card screen's number field.
        click(R.id.authClient);
        assertTrue(top() instanceof AddUserCardFragment);
        assertEquals("4000444455556666", text(R.id.editTextNewCardNumber));
    }

    @Test
    public void giftBonusesAreCheckedHereThenAtTheStandInAndBothHistoriesShowTheTransfer() {
        String sender = signedUp();
        String recipient = signedUp();
        // Gives the sender 300 points. The 301-point gift below is the first amount over that
        // balance.
        TestBackend.server().correction(sender, 300, "Бонус");
        a = Screens.mainScreen(sender, "secret1", false);
        openProfile();
        click(R.id.profile_send_bonuses);
        // The recipient field starts out with the "+7(" prefix already typed.
        assertEquals("+7(", text(R.id.editTextRecipientNumber));
        gift("707123", "50", "Держи", "2580", R.string.invalid_phone_input);
        // An invalid phone resets the field back to the bare prefix.
        assertEquals("+7(", text(R.id.editTextRecipientNumber));
        gift(recipient, "50", "Держи", "25", R.string.invalid_pin_input);
        gift(recipient, "50", "", "2580", R.string.invalid_comment_input);
        gift("+7(700)000-00-00", "50", "Держи", "2580", R.string.recipient_non_existant_error_message);
        // Gifting to one's own number is refused as an invalid recipient.
        gift(sender, "50", "Держи", "2580", R.string.invalid_recipient_error_message);
        gift(recipient, "301", "Держи", "2580", R.string.low_balance_error_message);
        gift(recipient, "50", "Держи", "1111", R.string.incorrect_pin_error_message);
        gift(recipient, "", "Держи", "2580", R.string.invalid_points_error_message);
        // 120 of 300 points sent leaves 180, which the profile then shows.
        gift(recipient, "120", "С праздником", "2580", R.string.bonusessuccesfully_sent);
        await(() -> top() instanceof FragmentProfile);
        await(() -> text(R.id.profile_points).equals(a.getString(R.string.profile_points) + " 180"));

        for (String phone : new String[]{sender, recipient}) {
            // Logs in again as each user in turn, so both histories can be read.
            a = Screens.mainScreen(phone, "secret1", false);
            click(R.id.history_button);
            ListView list = (ListView) view(R.id.historyList);
            await(() -> list.getAdapter() != null);
            idle();
            View row = list.getChildAt(0);
            assertEquals(a.getString(R.string.type_transfer), rowText(row, R.id.history_event_type));
            // phone == sender compares references. It holds exactly on the pass that uses the
            // sender's own String from the array, where the amount shows as -120.
            assertEquals(phone == sender ? "-120" : "120", rowText(row, R.id.historyTRansCorAmount));
            assertEquals(recipient, rowText(row, R.id.historyTransCorTo));
            assertEquals("С праздником", rowText(row, R.id.historyTransCorMessage));
            // Both histories name the sender by first name, which signUp set to "Тест" for every
            // user.
            assertEquals("От: Тест", rowText(row, R.id.history_brand_name));
        }
    }

    @Test
    public void favouritesListTheBrandsASwipeRemovesOneAtTheStandInAndPlusOpensChooseBrands() {
        String phone = signedUp();
        a = Screens.mainScreen(phone, "secret1", false);
        String token = new SharedPrefs_(app).getToken().get();
        // Adds brands 1 and 3 to the favourites through the API, with the token that mainScreen
        // stored.
        call(cb -> NetworkHelper.addBrandToFavorites(cb, token, "1,3"));
        openProfile();
        click(R.id.profile_favourites);
        ListView list = (ListView) view(R.id.listView);
        await(() -> list.getAdapter() != null);
        idle();
        assertEquals(2, list.getCount());
        assertEquals("Кофейня «Зерно»", rowText(list.getChildAt(0), R.id.brand_item_title));
        assertEquals("Салон «Лотос»", rowText(list.getChildAt(1), R.id.brand_item_title));

        // Swiping the first row right removes that brand from the list and from the backend. Brand
        // 3 is the one that remains.
        swipeRight(list, 0);
        await(() -> list.getCount() == 1);
        idle();
        assertEquals("Салон «Лотос»", rowText(list.getChildAt(0), R.id.brand_item_title));
        await(() -> favourites(token).size() == 1);
        assertEquals("3", favourites(token).get(0).getId());

        // On favourites, the toolbar's plus opens the screen for choosing brands.
        toolbarButton();
        assertTrue(top() instanceof CheckAvailableBrandsFragment);
    }

    @Test
    public void messagesShowDateTitleTextAndIconAndOpenWhatTheirTypeSaysOrSayThereAreNone() {
        String phone = signedUp();
        a = Screens.mainScreen(phone, "secret1", false);
        ShadowToast.reset();
        click(R.id.button_mail);
        // A new user has no messages, so the button only toasts and the test goes back.
        awaitToast(R.string.empty_notificatons_message);
        Screens.back(a);

        // The correction produces a third message besides the two added next. The rows come in
        // reverse order of creation: promo, brand, correction.
        TestBackend.server().correction(phone, 100, "Начисление за отзыв");
        TestBackend.server().message(phone, "Салон «Лотос»", "Новый партнёр", "brand", "3", "@img/brand_lotos");
        TestBackend.server().message(phone, "Новинка", "Сезонный латте", "promoaction", "2", "");
        click(R.id.button_mail);
        assertTrue(top() instanceof MessagesFragment);
        ListView list = (ListView) view(R.id.messages_list);
        await(() -> list.getAdapter() != null);
        idle();
        assertEquals(3, list.getChildCount());
        View brand = list.getChildAt(1);
        assertEquals("Салон «Лотос»", rowText(brand, R.id.message_title));
        assertEquals("Новый партнёр", rowText(brand, R.id.message_text));
        // The date reads as, for example, "05 March 2024 14:30": two-digit day, month name, year,
        // then hours and minutes.
        assertTrue(rowText(brand, R.id.message_date).matches("\\d\\d \\p{L}+ \\d{4} \\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, brand.findViewById(R.id.message_icon).getVisibility());
        // The brand message has an image and shows its icon, while the promo message's empty image
        // leaves its icon invisible.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.message_icon).getVisibility());

        // opens[i] is the screen that row i must open, in the same order as the rows.
        Class<?>[] opens = {FragmentPromo.class, FragmentBrand.class, HistoryFragment.class};
        for (int i = 0; i < opens.length; i++) {
            list.getChildAt(i).performClick();
            idle();
            assertTrue(String.valueOf(top()), opens[i].isInstance(top()));
            Screens.back(a);
        }
    }

    // ------------------------------------------------------------------ driving the screens

    private static String signedUp() {
        String phone = TestBackend.newPhone();
        // Every signed-up user is fully registered, with password "secret1" and code "2580".
        TestBackend.signUp(phone, true);
        return phone;
    }

    private void openProfile() {
        click(R.id.button_profile);
        assertTrue(top() instanceof FragmentProfile);
        // The profile's data arrives asynchronously, so the name is awaited before any test reads
        // the screen.
        await(() -> !text(R.id.profile_name).isEmpty());
    }

    /** The QR image kept in the app's file, once it is fully written. */
    /** The text of the QR code kept in the app's file, or null while it is not (wholly) written. */
    private String savedQrText() {
        // Any failure here, such as a missing or half-written file or an image that doesn't
        // decode, yields null, so the caller's await simply tries again.
        try {
            Bitmap saved = BitmapFactory.decodeFile(QrUtils.getQrFilePath(a));
            int[] pixels = new int[saved.getWidth() * saved.getHeight()];
            saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(saved.getWidth(), saved.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    private static List<Brand> favourites(String token) {
        // Reads the favourites from the backend rather than from the screen.
        return TestBackend.<List<Brand>>call(cb -> NetworkHelper.getFavories(cb, token, false)).getData();
    }

    private void changePin(String oldPin, String newPin, int message) {
        click(R.id.profile_change_pin);
        // The change-code dialog is the latest alert dialog, and both fields are filled inside it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextOldPin)).setText(oldPin);
        ((EditText) dialog.findViewById(R.id.editTextNewPinCode)).setText(newPin);
        // The reset comes before the confirming click, so only this attempt's toast can match.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast(message);
    }

    private void addCard(String number, String pin, int message) {
        type(R.id.editTextNewCardNumber, number);
        type(R.id.editTextNewPin, pin);
        submit(R.id.addCardButton, message);
    }

    private void gift(String phone, String amount, String comment, String pin, int message) {
        EditText recipient = (EditText) view(R.id.editTextRecipientNumber);
        recipient.setText("+7(");
        // Types like a user behind the prefix: only the digits, without the leading country 7. For
        // example, "+7(707)000-00-02" becomes "7070000002".
        recipient.append(phone.replaceAll("\\D", "").substring(1));
        type(R.id.editTextSendAmount, amount);
        type(R.id.editTextComment, comment);
        type(R.id.editTextPin, pin);
        submit(R.id.sendBonusesButton, message);
    }

    /** Hands a scanned text over as the scanner view does, which drops its handler first. */
    private void scan(String text) throws Exception {
        // $1 is the scanner view's first anonymous class. It is built with the view and a decoded
        // Result, and running it delivers the text the way the view does.
        Constructor<?> handOver = Class.forName(ZXingScannerView.class.getName() + "$1")
                .getDeclaredConstructor(ZXingScannerView.class, Result.class);
        handOver.setAccessible(true);
        ((Runnable) handOver.newInstance(view(R.id.qrCamPreview), new Result(text, null, null, BarcodeFormat.QR_CODE))).run();
    }

    private void swipeRight(ListView list, int position) {
        View row = list.getChildAt(position);
        // The swipe runs through the middle of the row's height.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 5; step++) {
            // Five moves, each a sixth of the row's width. For a 600-pixel row x goes 110, 210,
            // 310, 410, 510, and the finger lifts at 510.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 10 + step * row.getWidth() / 6f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10 + row.getWidth() * 5 / 6f, y, 0));
        // Lets a second of posted work and animation run, so the removal finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void submit(int button, int message) {
        // Clears the last toast, so an earlier identical message can't satisfy the wait.
        ShadowToast.reset();
        click(button);
        awaitToast(message);
    }

    private void awaitToast(int message) {
        String expected = a.getString(message);
        try {
            await(() -> expected.equals(Screens.toast()));
        } catch (AssertionError e) {
            // The failure names both the expected toast and the last one actually shown.
            throw new AssertionError("toast \"" + expected + "\" not shown; last: " + Screens.toast());
        }
    }

    private Fragment top() {
        // The screen on top is whatever fragment currently fills R.id.container.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        // Looks only inside the top fragment, so a view from a screen beneath fails the check.
        View v = top().getView().findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id) + " in " + top(), v);
        return v;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        // Runs the work the click posted before the next step looks at the screen.
        idle();
    }

    private void toolbarButton() {
        // Several screens put their plus button in the action bar's custom view under this id.
        a.getSupportActionBar().getCustomView().findViewById(R.id.addFavourButtonLayout).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
