/*
 * Robolectric tests walk the account entry flows against the test backend. They cover the launcher
 * with its walkthrough and token check, registration with rules, login through the play-services
 * dialog into the tutorial, SMS activation by typed code or by a received SMS, password recovery,
 * the profile's full registration dialog, and a date picker across a recreate. Each test builds
 * activities with Robolectric and follows the next started intent from screen to screen through
 * Screens.next and awaitNext. The main looper is idled after each click, and answers from network
 * threads are awaited by polling. The stored token, GCM token and qr in shared prefs show what a
 * flow kept.
 */
package pelrevo.smartlife.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.ResponseBody;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import pelrevo.smartlife.app.ActivityInitialNavigation;
import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.Screens;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.TestBackend;
import pelrevo.smartlife.app.fragments.profile_fragment.FragmentProfile;
import pelrevo.smartlife.app.instructions.InstructionsPagerActivity;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.SharedPreferencesHelper;
import pelrevo.smartlife.app.view.AlertDialogFullRegistration;
import pelrevo.smartlife.app.view.DatePickerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrevo.smartlife.app.TestBackend.await;

/** First start, register with rules, log in, SMS activation, password recovery, tutorial, full registration. */
@RunWith(RobolectricTestRunner.class)
public class AccountEntryJobsTest {

    /**
     * Application used for strings, prefs, permissions and the SMS broadcast.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.server();
        // Puts NetworkHelper on a fixed token before each test, so no login carries over from
        // another test.
        NetworkHelper.resetAdapter("YOUR_API_TOKEN");
    }

    @Test
    public void firstStartShowsTheWalkthroughOnceThenTheLauncherChecksTheToken() throws Exception {
        // On a first start the launcher opens the walkthrough at once, with three pages and its
        // indicator.
        LoginRegisterActivity_ launcher = Robolectric.buildActivity(LoginRegisterActivity_.class).setup().get();
        ActivityInitialNavigation walkthrough = Screens.next(launcher);
        assertEquals(3, ((ViewPager) walkthrough.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(walkthrough.findViewById(R.id.activityInitialNavigationCircleIndicator).isShown());
        walkthrough.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.initial_navigation_exit), shadowOf(ask).getMessage().toString());
        // Declining the exit prompt keeps the walkthrough open.
        click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(walkthrough.isFinishing());
        walkthrough.onBackPressed();
        // A second back press finishes it without asking again.
        assertTrue(walkthrough.isFinishing());
        // Categories are fetched in the background and stored; polled until they exist.
        await(() -> SharedPreferencesHelper.retreiveCategories(launcher) != null);

        // Later starts: no walkthrough; a dead token keeps the register / login choices.
        new SharedPrefs_(app).getToken().put("dead0token");
        // Captures the network thread that sent the check with the dead token, so the test can
        // wait for that thread to finish.
        AtomicReference<Thread> check = new AtomicReference<>();
        LoginRegisterActivity_ again;
        try (AutoCloseable watch = Screens.intercepting(chain -> {
            if (chain.request().httpUrl().encodedPath().equals("/api/user/checkauth")
                    && "dead0token".equals(chain.request().httpUrl().queryParameter("token"))) check.set(Thread.currentThread());
            return chain.proceed(chain.request());
        })) {
            again = Robolectric.buildActivity(LoginRegisterActivity_.class).setup().get();
            // The session check's thread ends once it has handled the answer.
            await(() -> check.get() != null && !check.get().isAlive());
        }
        // Runs the result the check posted to the main looper after its thread ended.
        idle();
        // With a dead token nothing starts; the launcher stays with both buttons.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.findViewById(R.id.activity_login_register_button_login).isShown());
        assertTrue(again.findViewById(R.id.activity_login_register_button_login_fb).isShown());
    }

    @Test
    public void registerWithReadRulesCreatesTheUserAndOpensLogin() {
        RegisterActivity_ register = registerScreen();
        Spinner city = (Spinner) register.findViewById(R.id.activity_register_city);
        await(() -> city.getAdapter() != null);
        assertEquals("Алматы", city.getAdapter().getItem(0));
        String phone = TestBackend.newPhone();
        // Strips non-digits and the leading country digit; the field's mask adds them back, so its
        // text equals the full phone.
        type(register, R.id.activity_register_phone, phone.replaceAll("\\D", "").substring(1));
        assertEquals(phone, text(register, R.id.activity_register_phone));
        type(register, R.id.activity_register_password, "12345");
        city.setSelection(1);

        // Submitting without a security code gives the fill-all-fields toast.
        click(register.findViewById(R.id.activity_register_submit));
        assertEquals(app.getString(R.string.fill_all_fields_message), Screens.toast());
        type(register, R.id.activity_register_security_code, "2580");
        click(register.findViewById(R.id.activity_register_rules));
        // Opened and closed without accepting, so the next submit asks for the rules.
        click(Screens.next(register).findViewById(R.id.buttonCloseRules));
        click(register.findViewById(R.id.activity_register_submit));
        assertEquals(app.getString(R.string.accept_rules_message), Screens.toast());

        click(register.findViewById(R.id.activity_register_rules));
        RulesActivity_ rules = Screens.next(register);
        Button scroll = (Button) rules.findViewById(R.id.buttonScrollRules);
        View page = rules.findViewById(R.id.rulesWebView);
        // The first tap scrolls the web view to its height minus 10 and relabels the button; the
        // second tap accepts and finishes.
        click(scroll);
        assertEquals(0, page.getScrollX());
        assertEquals(page.getHeight() - 10, page.getScrollY());
        assertEquals(app.getString(R.string.button_submit_rules), scroll.getText().toString());
        click(scroll);
        assertTrue(rules.isFinishing());
        assertEquals(app.getString(R.string.rules_accepted), text(register, R.id.activity_register_rules));

        EditText phoneField = (EditText) register.findViewById(R.id.activity_register_phone);
        // A phone that is already registered, so the backend refuses it.
        phoneField.setText("+7(701)123-45-67");
        click(register.findViewById(R.id.activity_register_submit));
        awaitToast(R.string.phone_already_registered);
        phoneField.setText(phone);
        // The stand-in's answer: a password that is too short.
        click(register.findViewById(R.id.activity_register_submit));
        // The backend refuses the five-character password; appending one digit below gives six
        // characters, which it accepts.
        awaitToast(R.string.short_password_message);
        type(register, R.id.activity_register_password, "6");
        click(register.findViewById(R.id.activity_register_submit));
        // A good registration opens login, the backend issues a code for the phone, and a token is
        // stored.
        awaitNext(register, LoginActivity_.class);
        assertEquals(app.getString(R.string.registration_success), Screens.toast());
        assertNotNull(TestBackend.server().lastCode(phone));
        assertFalse(new SharedPrefs_(app).getToken().get().isEmpty());
    }

    @Test
    public void loginWithoutPlayServicesThenTutorialAndMainScreen() throws Exception {
        String phone = TestBackend.newPhone();
        TestBackend.signUp(phone, true);
        SharedPrefs_ prefs = new SharedPrefs_(app);
        LoginActivity_ login = loginScreen();
        logIn(login, phone, "wrong1");
        AlertDialog play = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(play.isShowing());
        // Ticking "never again" before declining means the dialog is not shown on later logins.
        click(play.findViewById(R.id.checkBoxNeverAgain));
        click(play.getButton(DialogInterface.BUTTON_NEGATIVE));
        awaitToast(R.string.incorrect_login_or_pass);
        // Declining with the box ticked leaves the GCM token pref as the string "empty".
        assertEquals("empty", prefs.getGCMToken().get());

        // A success answer without the profile: the token is called invalid and nothing is kept.
        String stored = prefs.getToken().get();
        // Fakes the login answer with only a success status and no profile; every other request
        // goes to the backend.
        try (AutoCloseable noProfile = Screens.intercepting(chain -> chain.request().httpUrl().encodedPath().equals("/api/auth/login")
                ? new com.squareup.okhttp.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), "{\"status\":\"success\"}")).build()
                : chain.proceed(chain.request()))) {
            logIn(login, phone, "secret1");
            awaitToast(R.string.invalid_token_message);
        }
        // Peeking leaves the intent queue alone; null shows that nothing started and the stored
        // token is unchanged.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals(stored, prefs.getToken().get());

        // "Don't ask again": the next login goes straight on with device token "".
        logIn(login, phone, "secret1");
        // Same dialog object as before, so no new play-services dialog was shown.
        assertSame(play, ShadowAlertDialog.getLatestAlertDialog());
        InstructionsPagerActivity tutorial = awaitNext(login, InstructionsPagerActivity.class);
        assertEquals("", prefs.getGCMToken().get());
        String token = prefs.getToken().get();
        // The stored token is accepted by the backend, and the qr pref holds a "/qr/" path.
        assertTrue(TestBackend.<Void>call(cb -> NetworkHelper.isUserLoggedIn(cb, token)).isSuccess());
        assertTrue(prefs.getQr().get().contains("/qr/"));

        // Advances the main looper's clock by 100 ms so the tutorial's delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pages = (ViewPager) tutorial.findViewById(R.id.instructions_pager);
        assertEquals(5, pages.getAdapter().getCount());
        Screens.waitShows(tutorial, app.getString(R.string.instruction_title_0));
        // The radio buttons jump the pager: from page 3 the skip button reads "close", and back on
        // page 1 it reads "skip" again.
        click(tutorial.findViewById(R.id.radioButton3));
        assertEquals(3, pages.getCurrentItem());
        assertEquals(app.getString(R.string.close_instructions), text(tutorial, R.id.skip_instructions));
        click(tutorial.findViewById(R.id.radioButton1));
        assertEquals(app.getString(R.string.skip_instructions), text(tutorial, R.id.skip_instructions));
        click(tutorial.findViewById(R.id.skip_instructions));
        assertEquals(FragmentHolderActivity_.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activationWithTheCodeFromTheSmsAfterAWrongOne() {
        // Registered but not activated, so login asks for the SMS code.
        String phone = registered();
        LoginActivity_ login = loginScreen();
        logInIgnoringPlayServices(login, phone, "secret1");
        Dialog code = awaitSmsDialog();
        ((EditText) code.findViewById(R.id.edittext_sms_code)).setText(wrong(TestBackend.server().lastCode(phone)));
        click(code.findViewById(R.id.button_ok));
        awaitToast(R.string.invalid_activation_code_error_message);
        Dialog again = awaitSmsDialog();
        // The error brings up a new dialog instance, not the old one again.
        assertFalse(again == code);
        ((EditText) again.findViewById(R.id.edittext_sms_code)).setText(TestBackend.server().lastCode(phone));
        click(again.findViewById(R.id.button_ok));
        awaitNext(login, InstructionsPagerActivity.class);
        String token = new SharedPrefs_(app).getToken().get();
        assertTrue(TestBackend.<Void>call(cb -> NetworkHelper.isUserLoggedIn(cb, token)).isSuccess());
    }

    @Test
    public void resendWaitsForTheSmsThatFinishesTheActivation() {
        String phone = registered();
        String first = TestBackend.server().lastCode(phone);
        // Granted so the login screen may listen for incoming SMS broadcasts.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        ActivityController<LoginActivity_> screen = loginController();
        LoginActivity_ login = screen.get();
        // Timer threads alive before the flow, compared at the end to show that the waiting timer
        // has ended.
        long running = timers();
        logInIgnoringPlayServices(login, phone, "secret1");
        click(awaitSmsDialog().findViewById(R.id.button_resend_sms));
        // The resend issues a new code; polled until the backend's last code changes.
        await(() -> !first.equals(TestBackend.server().lastCode(phone)));
        // After the resend the shown dialog has no code field: it waits for the SMS.
        Dialog waiting = awaitDialog(false);
        // The broadcast carries the backend's last SMS text as a "pdus" extra, like a delivered
        // message.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("77001234567", TestBackend.server().lastSms(phone))}));
        awaitNext(login, InstructionsPagerActivity.class);
        assertFalse(waiting.isShowing());
        String token = new SharedPrefs_(app).getToken().get();
        assertTrue(TestBackend.<Void>call(cb -> NetworkHelper.isUserLoggedIn(cb, token)).isSuccess());
        // The finished screen, once destroyed, is let go by EventBus and its waiting timer ends.
        screen.destroy();
        assertFalse(EventBus.getDefault().isRegistered(login));
        await(() -> timers() == running);
    }

    @Test
    public void recoverThePasswordAndLogInWithTheNewOne() {
        String phone = TestBackend.newPhone();
        TestBackend.signUp(phone, false);
        LoginActivity_ login = loginScreen();
        // An unknown phone, then a wrong security code, each gives its own toast before the
        // correct pair succeeds.
        recover(login, TestBackend.newPhone(), "2580");
        awaitToast(R.string.invalid_phone_input);
        recover(login, phone, "1111");
        awaitToast(R.string.invalid_security_code);
        recover(login, phone, "2580");
        awaitToast(R.string.new_pass_sent_to_u);
        // The backend's last code for the phone holds the new password sent.
        String password = TestBackend.server().lastCode(phone);
        assertFalse(password.equals("secret1"));
        logInIgnoringPlayServices(login, phone, password);
        awaitNext(login, InstructionsPagerActivity.class);
    }

    @Test
    public void fullRegistrationFromTheProfileButton() throws Exception {
        String phone = TestBackend.newPhone();
        TestBackend.signUp(phone, false);
        FragmentHolderActivity_ main = Screens.mainScreen(phone, "secret1", false);
        FragmentManager fragments = main.getSupportFragmentManager();
        // Back stack size before the profile tap, so each later check counts only the profile
        // push.
        int stack = fragments.getBackStackEntryCount();
        click(main.findViewById(R.id.button_profile));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof AlertDialogFullRegistration);
        fill(dialog, main, "", "Тестов", "bad-mail");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // No toast is expected, so a fixed wait gives any request time to answer before the check.
        Thread.sleep(500);
        idle();
        assertNull("an empty name is not sent", Screens.toast());
        ((EditText) dialog.findViewById(R.id.edit_text_first_name)).setText("Дана");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> Screens.toast() != null);
        // The server's message is shown as sent, not a string resource.
        assertEquals("E-mail введен некорректно", Screens.toast());
        assertTrue(dialog.isShowing());
        assertEquals(stack, fragments.getBackStackEntryCount());

        ((EditText) dialog.findViewById(R.id.edit_text_email)).setText("dana" + phone.replaceAll("\\D", "") + "@example.kz");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> !dialog.isShowing());
        idle();
        // Success pushes the profile once.
        assertEquals(stack + 1, fragments.getBackStackEntryCount());
        assertTrue(fragments.findFragmentById(R.id.container) instanceof FragmentProfile);
        SharedPrefs_ prefs = new SharedPrefs_(app);
        await(() -> !prefs.getQr().get().isEmpty());
        main.onBackPressed();
        idle();
        // With the qr stored, the profile tap opens the profile directly, with no dialog.
        click(main.findViewById(R.id.button_profile));
        assertEquals(stack + 1, fragments.getBackStackEntryCount());
        assertTrue(fragments.findFragmentById(R.id.container) instanceof FragmentProfile);

        // Without the stored qr the dialog comes again; the stand-in says "already registered".
        main.onBackPressed();
        idle();
        // Without the qr, the next tap asks for full registration again.
        prefs.getQr().remove();
        click(main.findViewById(R.id.button_profile));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        fill(second, main, "Дана", "Тестова", "other" + phone.replaceAll("\\D", "") + "@example.kz");
        click(second.getButton(DialogInterface.BUTTON_POSITIVE));
        awaitToast(R.string.already_registered);
        // "Already registered" still closes the dialog and leads to the profile.
        await(() -> !second.isShowing());
        idle();
        assertEquals(stack + 1, fragments.getBackStackEntryCount());
        assertTrue(fragments.findFragmentById(R.id.container) instanceof FragmentProfile);
    }

    @Test
    public void aDatePickerGivesItsDateAndOnceARotationRecreatedItJustCloses() {
        ActivityController<LoginActivity_> screen = loginController();
        int[] picked = new int[3];
        // Packs the date into one int as year*10000 + month*100 + day; year 12, month 3, day 4
        // gives 120304.
        DatePickerFragment.newInstance((year, month, day) -> picked[0] = year * 10000 + month * 100 + day)
                .show(screen.get().getFragmentManager(), "date");
        idle();
        // Confirming without a change gives the picker's initial date.
        click(datePicker(screen).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(19900101, picked[0]);

        DatePickerFragment.newInstance((year, month, day) -> picked[0] = 0).show(screen.get().getFragmentManager(), "date");
        idle();
        // The recreated dialog comes back without the test's listener.
        screen.recreate();
        idle();
        AlertDialog again = datePicker(screen);
        click(again.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(again.isShowing());
        // So confirming only closes it and the earlier value stays.
        assertEquals(19900101, picked[0]);
    }

    // ------------------------------------------------------------------ helpers

    private RegisterActivity_ registerScreen() {
        // Marks the walkthrough as done, so the launcher shows its buttons at once.
        ActivityInitialNavigation.setNeeded(app, false);
        LoginRegisterActivity_ launcher = Robolectric.buildActivity(LoginRegisterActivity_.class).setup().get();
        // The launcher's button_login leads to the register screen, as the type returned by
        // Screens.next shows.
        click(launcher.findViewById(R.id.activity_login_register_button_login));
        return Screens.next(launcher);
    }

    private LoginActivity_ loginScreen() {
        return loginController().get();
    }

    /** The login screen opened from the launcher, as its controller. */
    private ActivityController<LoginActivity_> loginController() {
        ActivityInitialNavigation.setNeeded(app, false);
        LoginRegisterActivity_ launcher = Robolectric.buildActivity(LoginRegisterActivity_.class).setup().get();
        click(launcher.findViewById(R.id.activity_login_register_button_login_fb));
        // Builds the login screen from the intent the launcher started, so any extras it set come
        // along.
        return Robolectric.buildActivity(LoginActivity_.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    /** Live threads of java.util.Timer. */
    private static long timers() {
        // java.util.Timer names its threads "Timer-" plus a number unless given a name.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** A new user registered as the register screen leaves it: not activated, its token stored. */
    private String registered() {
        String phone = TestBackend.newPhone();
        // Registers through NetworkHelper directly and stores the token, as the register screen
        // would.
        Response<RegisterActivity.RegistrationToken> reg =
                TestBackend.call(cb -> NetworkHelper.register(cb, phone, "secret1", "1", "2580"));
        new SharedPrefs_(app).getToken().put(reg.getData().getToken());
        return phone;
    }

    private static void logIn(LoginActivity_ login, String phone, String password) {
        EditText field = (EditText) login.findViewById(R.id.activity_login_phone);
        // Clears the field, then appends the digits so the mask formats them as typing would.
        field.setText("");
        field.append(phone.replaceAll("\\D", "").substring(1));
        assertEquals(phone, field.getText().toString());
        ((EditText) login.findViewById(R.id.activity_login_password)).setText(password);
        click(login.findViewById(R.id.activity_login_submit));
    }

    private static void logInIgnoringPlayServices(LoginActivity_ login, String phone, String password) {
        logIn(login, phone, password);
        // Declines the play-services dialog so the login goes on.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    private static void recover(LoginActivity_ login, String phone, String code) {
        click(login.findViewById(R.id.activity_login_forgot_password));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The recovery phone field starts with the mask's prefix; the digits are appended after
        // it.
        assertEquals("+7(", ((EditText) dialog.findViewById(R.id.recover_password_phone_number)).getText().toString());
        ((EditText) dialog.findViewById(R.id.recover_password_phone_number)).append(phone.replaceAll("\\D", "").substring(1));
        ((EditText) dialog.findViewById(R.id.recover_password_pin)).setText(code);
        // Cleared so awaitToast sees only this recovery's toast.
        ShadowToast.reset();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The dialog closes on submit whatever the answer.
        assertFalse(dialog.isShowing());
    }

    private static void fill(AlertDialog dialog, FragmentHolderActivity_ main, String first, String last, String email) {
        ((EditText) dialog.findViewById(R.id.edit_text_first_name)).setText(first);
        ((EditText) dialog.findViewById(R.id.edit_text_last_name)).setText(last);
        ((EditText) dialog.findViewById(R.id.edit_text_email)).setText(email);
        click(dialog.findViewById(R.id.radio_button_female));
        click(dialog.findViewById(R.id.button_birth_date));
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(AlertDialogFullRegistration.DATE_PICKER_DIALOG);
        // Done keeps the picker's default date; the birth date button then shows a label.
        click(picker.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done));
        assertFalse(((TextView) dialog.findViewById(R.id.button_birth_date)).getText().toString().isEmpty());
        // Cleared so the submit's toast is the only one after filling.
        ShadowToast.reset();
    }

    private static AlertDialog datePicker(ActivityController<LoginActivity_> screen) {
        return (AlertDialog) ((android.app.DialogFragment) screen.get().getFragmentManager().findFragmentByTag("date")).getDialog();
    }

    private static Dialog awaitSmsDialog() {
        return awaitDialog(true);
    }

    /** The shown dialog of the SMS code, or else the one waiting for the SMS. */
    private static Dialog awaitDialog(boolean smsCode) {
        // Matches only a showing dialog that has the code field when smsCode is true and lacks it
        // when false.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (ShadowDialog.getLatestDialog().findViewById(R.id.edittext_sms_code) != null) == smsCode);
        return ShadowDialog.getLatestDialog();
    }

    private void awaitToast(int message) {
        String text = app.getString(message);
        await(() -> text.equals(Screens.toast()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends android.app.Activity> T awaitNext(android.app.Activity from, Class<T> type) {
        // The next activity starts after an asynchronous answer; peek leaves the intent in place
        // for Screens.next.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        return Screens.next(from);
    }

    private static String wrong(String code) {
        // Returns one of two four-digit codes, always different from the one given.
        return code.equals("0000") ? "1111" : "0000";
    }

    /** A GSM SMS-DELIVER PDU from the number, with the text in UCS-2. */
    private static byte[] smsPdu(String from, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length is its digit count, before any padding.
        pdu.write(from.length());
        pdu.write(0x91);
        // An odd digit count is padded with "F": 11 digits become 12.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each byte holds a digit pair swapped: "12" is written as 0x21, and a final "7F" as
            // 0xF7.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        byte[] time = {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
        pdu.write(time, 0, time.length);
        // The UCS-2 text is written as UTF-16BE, preceded by its length in bytes, one byte wide.
        byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).append(text);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        // Idles after the click so its posted work has run before the caller asserts.
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
