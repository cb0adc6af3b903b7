package pelrevo.smartlife.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: what a screen shows, and the activity it starts next. */
public final class Screens {

    private Screens() {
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
