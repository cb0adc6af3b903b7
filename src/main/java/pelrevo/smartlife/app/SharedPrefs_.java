package pelrevo.smartlife.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Backs the SharedPrefs interface with the private preferences file "SharedPrefs".
 */
public final class SharedPrefs_
    extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper
{

    private Context context_;

    public SharedPrefs_(Context context) {
        // The file name and MODE_PRIVATE fix where the values live. Renaming the file leaves
        // existing values behind.
        super(context.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    /**
     * Each call returns a new editor. Nothing is stored until that editor is applied.
     */
    public SharedPrefsEditor_ edit() {
        return new SharedPrefsEditor_(getSharedPreferences());
    }


    public org.androidannotations.api.sharedpreferences.StringPrefField getToken() {
        // The key is the method name itself. Renaming getToken in SharedPrefs changes the key, and
        // the old value stops being read.
        return stringField("getToken", "");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField getGCMToken() {
        return stringField("getGCMToken", "");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField getPhone() {
        return stringField("getPhone", "");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField getPassword() {
        return stringField("getPassword", "");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField getQr() {
        return stringField("getQr", "");
    }


    public static final class SharedPrefsEditor_ extends org.androidannotations.api.sharedpreferences.EditorHelper<SharedPrefsEditor_> {

        SharedPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<SharedPrefsEditor_> getToken() {
            return stringField("getToken");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<SharedPrefsEditor_> getGCMToken() {
            return stringField("getGCMToken");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<SharedPrefsEditor_> getPhone() {
            return stringField("getPhone");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<SharedPrefsEditor_> getPassword() {
            return stringField("getPassword");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<SharedPrefsEditor_> getQr() {
            return stringField("getQr");
        }

    }

}
