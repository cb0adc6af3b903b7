package pelrevo.smartlife.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import pelrevo.smartlife.app.activity.FragmentHolderActivity_;
import pelrevo.smartlife.app.model.Categories;
import pelrevo.smartlife.app.model.Category;
import pelrevo.smartlife.app.model.Profile;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.Constant;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.SharedPreferencesHelper;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a logged-in main screen, what a screen shows, and the activity it starts next. */
public final class Screens {

    private Screens() {
    }

    /**
     * Logs the user in through NetworkHelper, stores the session as LoginActivity does, caches the
     * categories, marks every first-run tip as seen unless tips are wanted, and opens the main screen
     * once Top's list is in.
     */
    public static FragmentHolderActivity_ mainScreen(String phone, String password, boolean tips) {
        TestBackend.server();
        Context context = RuntimeEnvironment.getApplication();
        Response<Profile> login = TestBackend.call(cb -> NetworkHelper.login(cb, phone, password, ""));
        SharedPrefs_ prefs = new SharedPrefs_(context);
        prefs.getToken().put(login.getData().getSessionToken());
        prefs.getQr().put(login.getData().getQr());
        Response<List<Category>> categories = TestBackend.call(cb -> NetworkHelper.getCategories(cb, "", ""));
        context.getSharedPreferences(Constant.SMART_SHARED, Context.MODE_PRIVATE).edit()
                .putString("categories", new Gson().toJson(new Categories(categories.getData()))).commit();
        if (!tips) {
            SharedPreferencesHelper.setInstructionTopPromoShowed(context);
            SharedPreferencesHelper.setInstructionTopPanelShowed(context);
            SharedPreferencesHelper.setSideMenuInstructionShowed(context);
            SharedPreferencesHelper.setInstructionHelpShowed(context);
            SharedPreferencesHelper.setPromoPanelInstructionShowed(context);
            SharedPreferencesHelper.setInstructionProfileIdShowed(context);
            SharedPreferencesHelper.setInstructionChangePinShowed(context);
            SharedPreferencesHelper.setInstructionMyCardsShowed(context);
        }
        FragmentHolderActivity_ main = Robolectric.buildActivity(FragmentHolderActivity_.class).setup().get();
        ListView top = (ListView) main.findViewById(R.id.top_goods_list_view);
        TestBackend.await(() -> top.getAdapter() != null && top.getAdapter().getCount() > 1);
        return main;
    }

    /** Waits until the activity shows the text (in it or its open dialog). */
    public static void waitShows(Activity activity, String text) {
        try {
            TestBackend.await(() -> shows(activity, text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown in:\n" + dump(activity));
        }
    }

    /** Whether a screen added over another hides it and takes the taps on its empty parts. */
    public static boolean covers(Fragment screen) {
        View root = screen.getView();
        return root.isClickable() && root.getBackground() != null
                && root.getBackground().getOpacity() == PixelFormat.OPAQUE;
    }

    /**
     * Presses back once no answer of the app is on its way or being handled off the main thread and
     * what the answers posted to it has run, as a user sees a screen's data before leaving it.
     */
    public static void back(Activity activity) {
        TestBackend.await(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(NetworkHelper.class.getName())
                        || frame.getClassName().startsWith("retrofit.RxSupport"))
                && shadowOf(Looper.getMainLooper()).isIdle());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text of the last toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Drags the layout down past the trigger and lets go, as a finger does. Robolectric never ends
     * the spinner's view animation, whose end starts the refresh, so that end is signalled here.
     */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 90; y <= 690; y += 40) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 690, 0));
        if (!layout.isRefreshing()) throw new AssertionError("the pull did not start a refresh");
        try {
            Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
            end.setAccessible(true);
            ((Animation.AnimationListener) end.get(layout)).onAnimationEnd(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds the interceptor to the app's HTTP client until closed. */
    public static AutoCloseable intercepting(Interceptor interceptor) {
        try {
            Field field = NetworkHelper.class.getDeclaredField("okHttpClient");
            field.setAccessible(true);
            List<Interceptor> interceptors = ((OkHttpClient) field.get(null)).interceptors();
            interceptors.add(interceptor);
            return () -> interceptors.remove(interceptor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Fails the app's requests to any of the paths, as when the network is down, until closed. */
    public static AutoCloseable failing(String... paths) {
        List<String> down = Arrays.asList(paths);
        return intercepting(chain -> {
            if (down.contains(chain.request().httpUrl().encodedPath())) throw new IOException("network is down");
            return chain.proceed(chain.request());
        });
    }

    /** Holds the app's requests to the path until the condition holds, until closed. */
    public static AutoCloseable heldUntil(String path, BooleanSupplier release) {
        return intercepting(chain -> {
            if (chain.request().httpUrl().encodedPath().equals(path)) TestBackend.await(release);
            return chain.proceed(chain.request());
        });
    }

    /** Collects what threads throw uncaught until closed; on a device each of these ends the app. */
    public static final class Crashes implements AutoCloseable {
        public final List<Throwable> seen = new CopyOnWriteArrayList<>();
        private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

        public Crashes() {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen.add(e));
        }

        @Override
        public void close() {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The shown texts of the activity and of its open dialog, then the ids of clickable views. */
    public static String dump(Activity activity) {
        StringBuilder texts = new StringBuilder();
        StringBuilder clickable = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts, clickable);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts, clickable);
        }
        return texts + "clickable:" + clickable;
    }

    public static boolean shows(Activity activity, String text) {
        return dump(activity).contains(text);
    }

    /** Builds and shows the activity the given one started, or fails if it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started by " + activity);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void collect(View view, StringBuilder texts, StringBuilder clickable) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view.isClickable() && view.getId() != View.NO_ID) {
            clickable.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts, clickable);
        }
    }
}
