/*
 * Declares the app's string preferences for AndroidAnnotations, which generates the accessor
 * class; each getter names one stored value and returns an empty string when nothing was saved.
 */
package pelrevo.smartlife.app;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * UNIQUE scope gives one preference file named after this interface, shared across the app.
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface SharedPrefs {

    @DefaultString("")
    public String getToken();

    @DefaultString("")
    public String getGCMToken();

    @DefaultString("")
    public String getPhone();

    @DefaultString("")
    public String getPassword();

    @DefaultString("")
    public String getQr();
}
