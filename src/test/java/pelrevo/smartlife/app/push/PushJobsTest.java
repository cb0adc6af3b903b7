/*
 * Robolectric tests of push handling. push sends a GCM RECEIVE broadcast, expects the receiver to
 * start GcmIntentService, runs that service, and returns the notification it posted under its
 * fixed id; tap sends that notification's content intent and returns the activity intent it
 * started. The first test hands such intents to a running main screen and checks which fragment
 * lands in the container. The second checks the extras that older notifications keep, and which
 * activity the deleted-messages and send-error pushes open, depending on whether a main-screen
 * task is listed.
 */
package pelrevo.smartlife.app.push;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Collections;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.Screens;
import pelrevo.smartlife.app.TestBackend;
import pelrevo.smartlife.app.activity.FragmentHolderActivity_;
import pelrevo.smartlife.app.activity.LoginActivity_;
import pelrevo.smartlife.app.fragments.Top;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentBrand;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentPromo;
import pelrevo.smartlife.app.fragments.history_fragment.HistoryFragment;
import pelrevo.smartlife.app.fragments.history_fragment.PurchasePreviewFragment;
import pelrevo.smartlife.app.fragments.messages_fragment.MessagesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrevo.smartlife.app.TestBackend.await;

/** Push: a GCM broadcast becomes a notification whose tap opens the screen of its type. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the helpers: push compares this manager's count before and after the service runs.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void setUp() {
        TestBackend.server();
    }

    @Test
    public void tappedPushOpensTheScreenOfItsTypeInTheMainScreen() {
        FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        // Top must be in place first, since every round goes back to it.
        await(() -> container(main) instanceof Top);
        String[] types = {"promoaction", "brand", "history", "transfer", "correction"};
        // Types and screens are paired by index; "transfer" and "correction" both open the
        // history.
        Class<?>[] screens = {FragmentPromo.class, FragmentBrand.class, PurchasePreviewFragment.class,
                HistoryFragment.class, HistoryFragment.class};
        for (int i = 0; i < types.length; i++) {
            Notification shown = push(null, message("1", types[i], "Новое: " + types[i]));
            assertEquals("Новое: " + types[i], shadowOf(shown).getContentText().toString());
            // Delivered as a new intent, as a main screen already running would get it.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap(shown));
            Class<?> screen = screens[i];
            await(() -> screen.isInstance(container(main)));
            // Only the first two types carry an id, under "promoId" for index 0 and "brandId" for
            // index 1.
            if (i < 2) assertEquals("1", container(main).getArguments().getString(i == 0 ? "promoId" : "brandId"));
            // Going back restores Top so the next round starts from the same screen.
            Screens.back(main);
            await(() -> container(main) instanceof Top);
        }

        // a "profile" push opens the messages when it starts the main screen
        Intent profile = tap(push(null, message("7", "profile", "Ответ на обращение")));
        // Here the intent starts a new activity, not a new intent to a running one.
        FragmentHolderActivity_ started = Robolectric.buildActivity(FragmentHolderActivity_.class, profile).setup().get();
        await(() -> container(started) instanceof MessagesFragment);
        started.onBackPressed();
        await(() -> container(started) instanceof Top);
    }

    @Test
    public void olderNotificationsKeepTheirTargetsAndFallbacksOpenGeneratedScreens() {
        Notification promo = push(null, message("3", "promoaction", "Скидка на ланч"));
        Notification brand = push(null, message("2", "brand", "Новый партнёр"));
        // push reads the latest notification under the shared id, yet the earlier object still
        // holds its own intent: tapping it gives back type and id "3".
        Intent older = tap(promo);
        assertEquals("promoaction", older.getStringExtra("type"));
        assertEquals("3", older.getStringExtra("id"));
        assertEquals("brand", tap(brand).getStringExtra("type"));

        // a deleted-messages push with no main screen running opens the login screen
        Intent login = tap(push(GoogleCloudMessaging.MESSAGE_TYPE_DELETED, null));
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        LoginActivity_ loginScreen = Robolectric.buildActivity(LoginActivity_.class, login).setup().get();
        assertTrue(loginScreen.findViewById(R.id.activity_login_phone).isShown());

        // with the main screen running it brings Top forward without stacking another one
        FragmentHolderActivity_ main = Screens.mainScreen("+7(701)123-45-67", "smart2024", false);
        await(() -> container(main) instanceof Top);
        // A listed task whose base activity is the main screen makes the service treat it as
        // running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, FragmentHolderActivity_.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent top = tap(push(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR, null));
        assertEquals(FragmentHolderActivity_.class.getName(), top.getComponent().getClassName());
        assertTrue(top.getBooleanExtra(FragmentHolderActivity_.START_TOP, false));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, top);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 200 ms on the looper, START_TOP leaves exactly one back stack entry with Top
        // shown.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(container(main) instanceof Top);
    }

    // ------------------------------------------------------------------ helpers

    private static String message(String id, String type, String text) {
        // Values are pasted in as they are, so they must hold no quotes or backslashes.
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"message\":\"" + text + "\"}";
    }

    /**
     * Broadcasts a GCM message as Google Play services does, runs the service the receiver
     * started, and returns the notification it posted.
     */
    private Notification push(String messageType, String json) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The category names this app's package, as Google Play services does.
        gcm.addCategory(app.getPackageName());
        if (json != null) gcm.putExtra("message", json);
        if (messageType != null) gcm.putExtra("message_type", messageType);
        app.sendBroadcast(gcm);
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the next started service also removes it from the shadow's queue.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        int before = notifications.size();
        // Runs the service with flags 0 and start id 1.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().startCommand(0, 1);
        // Waits until the service has posted at least one more notification than before.
        await(() -> notifications.size() > before);
        return notifications.getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    /** Taps the notification: sends its PendingIntent and returns the activity intent it started. */
    private Intent tap(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            // A cancelled PendingIntent fails the test.
            throw new AssertionError(e);
        }
        // Taking the next started activity also removes it from the shadow's queue.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Fragment container(FragmentHolderActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
