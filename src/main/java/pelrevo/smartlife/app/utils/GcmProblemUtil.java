/*
 * Handles a Play Services problem by asking the user either to solve it or to ignore it, and
 * remembers a "never ask again" choice in its own private preferences file. checkDenyAskAgain
 * reads that flag, and it stays false until setDenyAskAgain stores a value. showOptionsDialog
 * inflates a layout with a checkbox. Solve passes the caller's status code to onSolve, and Ignore
 * first saves the checkbox state and then calls onIgnore.
 */
package pelrevo.smartlife.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import pelrevo.smartlife.app.R;

public class GcmProblemUtil {

    public static final String PLAY_SERVICES_PREFS = "play_services_prefs";
    public static final String PREF_DENY_ASK_AGAIN = "deny_ask_again";

    /**
     * Receives the user's choice. onSolve gets back the same statusCode that was passed to
     * showOptionsDialog.
     */
    public interface GcmProblemCallback{
        void onSolve(int statusCode);
        void onIgnore();
    }

    public static boolean checkDenyAskAgain(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PLAY_SERVICES_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PREF_DENY_ASK_AGAIN, false);
    }

    public static void setDenyAskAgain(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PLAY_SERVICES_PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously, so a checkDenyAskAgain call made right after this already
        // sees the new value.
        sharedPreferences.edit().putBoolean(PREF_DENY_ASK_AGAIN, value).commit();
    }

    public static void showOptionsDialog(final Context context,
                                         final GcmProblemCallback problemCallback,
                                         final int statusCode) {

        final View dontShowOptionView;

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent because the dialog adopts it through setView.
        dontShowOptionView = layoutInflater.inflate(R.layout.playservices_newer_again, null);
        final CheckBox neverAskAgain = (CheckBox) dontShowOptionView.findViewById(R.id.checkBoxNeverAgain);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Проблема с PlayServices")
                .setView(dontShowOptionView)
                .setPositiveButton(R.string.solve, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (problemCallback != null)
                            problemCallback.onSolve(statusCode);
                    }
                })
                .setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checkbox state is saved only when a callback was given. With a null
                        // callback, pressing Ignore stores nothing and the earlier flag stays in
                        // place.
                        if (problemCallback != null) {
                            GcmProblemUtil.setDenyAskAgain(context, neverAskAgain.isChecked());
                            problemCallback.onIgnore();
                        }
                    }
                });
        builder.create().show();
    }
}
