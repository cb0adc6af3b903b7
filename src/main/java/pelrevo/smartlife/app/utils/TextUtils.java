package pelrevo.smartlife.app.utils;

import android.widget.EditText;

import com.daimajia.androidanimations.library.attention.ShakeAnimator;

/**
 * Checks of input fields.
 */
public class TextUtils {

    public static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * True if any of the fields is empty.
     */
    public static boolean empty(EditText... fields) {
        for (EditText field : fields) {
            if (empty(get(field))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any of the fields is empty; each empty field is shaken.
     */
    public static boolean emptyAnimate(EditText... fields) {
        boolean anyEmpty = false;
        for (EditText field : fields) {
            if (empty(get(field))) {
                new ShakeAnimator().animate(field);
                anyEmpty = true;
            }
        }
        return anyEmpty;
    }

    public static String get(EditText field) {
        return field.getText().toString().trim();
    }
}
