/*
 * Stores app data in the private preferences file named by Constant.SMART_SHARED. save serialises
 * any object to JSON with Gson under a caller-chosen key, and retreiveCategories reads it back
 * from the CATEGORIES key. Each instruction flag is a pair of methods: a getter that defaults to
 * false and a setter that can only write true. getToken reads from a separate file named
 * "SharedPrefs".
 */
package pelrevo.smartlife.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import pelrevo.smartlife.app.model.Categories;

import static pelrevo.smartlife.app.utils.Constant.SMART_SHARED;

public class SharedPreferencesHelper {
    /**
     * The same file holds the instruction booleans, so objectName must not reuse one of their
     * keys. A string stored there would make the matching getBoolean call fail with a
     * ClassCastException.
     */
    public static void save(Activity activity, String objectName, Object objectToSave) {
        SharedPreferences mPrefs = activity.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(objectToSave);
        prefsEditor.putString(objectName, json);
        // commit writes synchronously, so a read that follows right away sees the new JSON.
        prefsEditor.commit();
    }

    public static Categories retreiveCategories(Activity activity) {
        SharedPreferences mPrefs = activity.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // When nothing was saved, the empty default makes Gson return null, so callers must handle
        // a null Categories.
        String json = mPrefs.getString(Constant.CATEGORIES, "");
        return gson.fromJson(json, Categories.class);
    }


    /**
     * Every flag key below must stay distinct within SMART_SHARED. Two flags sharing a key would
     * mark each other as shown.
     */
    private static final String INSTRUCTION_TOP_PANEL_SHOWED = "top_panel_showed";
    public static boolean isTopPanelInstructionsShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        return mPrefs.getBoolean(INSTRUCTION_TOP_PANEL_SHOWED, false);
    }
    public static void setInstructionTopPanelShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        // There is no method here that sets a flag back to false, so once shown, an instruction
        // stays marked.
        mPrefs.edit().putBoolean(INSTRUCTION_TOP_PANEL_SHOWED, true).commit();
    }

    private static final String INSTRUCTION_MENU_FIRST_SHOWED = "side_top_showed";
    public static boolean isSideMenuInstructionsShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        return mPrefs.getBoolean(INSTRUCTION_MENU_FIRST_SHOWED, false);
    }
    public static void setSideMenuInstructionShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean(INSTRUCTION_MENU_FIRST_SHOWED, true).commit();
    }

    private static final String INSTRUCTION_PROMO_PANEL_SHOWED = "promo_panel_showed";
    public static boolean isPromoPanelInstructionsShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        return mPrefs.getBoolean(INSTRUCTION_PROMO_PANEL_SHOWED, false);
    }
    public static void setPromoPanelInstructionShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean(INSTRUCTION_PROMO_PANEL_SHOWED, true).commit();
    }

    private static final String INSTRUCTION_PROFILE_ID_SHOWED = "profile_id";
    public static boolean isInstructionProfileIdShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        return mPrefs.getBoolean(INSTRUCTION_PROFILE_ID_SHOWED, false);
    }
    public static void setInstructionProfileIdShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean(INSTRUCTION_PROFILE_ID_SHOWED, true).commit();
    }

    private static final String INSTRUCTION_CHANGE_PIN_SHOWED = "change_pin";
    public static boolean isInstructionChangePinShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        return mPrefs.getBoolean(INSTRUCTION_CHANGE_PIN_SHOWED, false);
    }
    public static void setInstructionChangePinShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean(INSTRUCTION_CHANGE_PIN_SHOWED, true).commit();
    }

    private static final String INSTRUCTION_MY_CARDS_SHOWED = "my_cards";
    public static boolean isInstructionMyCardsShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        return mPrefs.getBoolean(INSTRUCTION_MY_CARDS_SHOWED, false);
    }
    public static void setInstructionMyCardsShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean(INSTRUCTION_MY_CARDS_SHOWED, true).commit();
    }

    /**
     * True while any of the three profile tips (profile id, change pin, my cards) is still
     * unshown. For example, if the first two are shown and my cards is not, the result is true. It
     * becomes false only after all three setters have run.
     */
    public static boolean remineUnshowedProfTips(Context context) {
        return !isInstructionProfileIdShowed(context) || !isInstructionChangePinShowed(context) || !isInstructionMyCardsShowed(context);
    }


    private static final String INSTRUCTION_HELP_SHOWED = "help_showed";
    public static void setInstructionHelpShowed(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean(INSTRUCTION_HELP_SHOWED, true).commit();
    }
    public static boolean isInstructionHelpShowed(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        return mPrefs.getBoolean(INSTRUCTION_HELP_SHOWED, false);
    }


    private static final String INSTRUCTION_PROMO_SHOWED = "promo_showed";
    public static boolean isTopPromoInstructionsShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        return mPrefs.getBoolean(INSTRUCTION_PROMO_SHOWED, false);
    }
    public static void setInstructionTopPromoShowed(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(SMART_SHARED, Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean(INSTRUCTION_PROMO_SHOWED, true).commit();
    }

    public static String getToken(Context context) {
        // Reads the token from a preferences file other than SMART_SHARED and returns an empty
        // string when none is stored.
        SharedPreferences prefs = context.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);

        return prefs.getString("getToken", "");
    }
}
