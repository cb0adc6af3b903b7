/*
 * Shared string and int constants for the app: the preferences file name and key, the status
 * codes, the push-message field names and type values, and the numeric type codes. Code elsewhere
 * compares against these values, so changing one changes every match on it.
 */
package pelrevo.smartlife.app.utils;

public class Constant {
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	/**
	 * Name of the private preferences file that SharedPreferencesHelper reads and writes for its
	 * saved objects and its instruction flags.
	 */
	public static final String SMART_SHARED = "smart_shared";
	/**
	 * Key under which SharedPreferencesHelper.retreiveCategories looks for the categories JSON, so
	 * the categories must be saved under this exact key.
	 */
	public static final String CATEGORIES = "categories";

    /**
     * Status codes are upper-case strings whose value equals the constant name, except where noted
     * below.
     */
    public static final String STATUS_INVALID_CODE = "INVALID_CODE";
    /**
     * Holds the same string as STATUS_SMS_LIMIT, so a check against either constant matches the
     * same status.
     */
    public static final String STATUS_SMS_LINIT = "SMS_LIMIT";
    public static final String STATUS_INVALID_PHONE = "INVALID_PHONE";
    public static final String STATUS_NO_USER = "NO_USER";
    public static final String STATUS_USER_BANNED = "USER_BANNED";
    public static final String STATUS_EMAIL_EXISTS = "EMAIL_EXISTS";
    public static final String STATUS_INVALID_EMAIL = "INVALID_EMAIL";
    public static final String STATUS_INVALID_NAME = "INVALID_NAME";
    public static final String STATUS_INVALID_BIRTHDATE = "INVALID_BIRTHDATE";
    public static final String STATUS_INVALID_CITY = "INVALID_CITY";
    public static final String STATUS_INVALID_GENDER = "INVALID_GENDER";
    public static final String STATUS_AUTH_FAILED = "AUTH_FAILED";
    public static final String STATUS_NO_BRAND = "NO_BRAND";
    public static final String STATUS_NO_HISTORY = "NO_HISTORY";
    public static final String STATUS_NO_FAVORITE = "NO_FAVORITE";
    public static final String STATUS_NO_PROMO_ACTION = "NO_PROMO_ACTION";
    public static final String RESULT_EMPTY = "RESULT_EMPTY";
    /**
     * Same value as RESULT_EMPTY, so the two constants are interchangeable in comparisons.
     */
    public static final String STATUS_RESULT_EMPTY = "RESULT_EMPTY";
    public static final String ALREADY_FAVORITED = "ALREADY_FAVORITED";
    /**
     * Unlike the status codes, ERROR and SUCCESS are lower-case, so a match must keep the case
     * exactly.
     */
    public static final String ERROR = "error";
    public static final String SUCCESS = "success";
    
    //money and cards
    public static final String STATUS_CARD_NON_EXISTANT = "CARD_NON_EXISTANT";
    public static final String STATUS_INCORRECT_PIN = "INCORRECT_PIN";
    public static final String STATUS_INVALID_SECURITY_CODE = "INVALID_SECURITY_CODE";
    public static final String STATUS_INVALID_POINTS = "INVALID_POINTS";
    public static final String STATUS_CARD_ALREADY_ACTIVATED = "CARD_ALREADY_ACTIVATED";
    public static final String STATUS_RECIPIENT_NON_EXISTANT = "RECIPIENT_NON_EXISTANT";
    public static final String STATUS_INVALID_RECIPIENT = "INVALID_RECIPIENT";
    public static final String STATUS_LOW_BALANCE = "LOW_BALANCE";
    public static final String STATUS_REQUEST_ALREADY_SENT = "REQUEST_ALREADY_SENT";
    public static final String STATUS_INCORRECT_SECURITY_CODE = "INCORRECT_SECURITY_CODE";

    public static final String STATUS_ACCESS_DENIED = "ACCESS_DENIED";

    //sms
    public static final String STATUS_SMS_LIMIT = "SMS_LIMIT";

    public static final String STATUS_SMS_UNAVAILABLE = "SMS_UNAVAILABLE";

    //activation
    public static final String STATUS_USER_ALREADY_ACTIVATED = "USER_ALREADY_ACTIVATED";
    public static final String STATUS_USER_NOT_ACTIVATED = "USER_NOT_ACTIVATED";
    public static final String STATUS_USER_IS_ACTIVATED = "USER_IS_ACTIVATED";

    public static final String STATUS_INCORRECT_PASSWORD = "INCORRECT_PASSWORD";
    public static final String STATUS_SHORT_PASSWORD = "SHORT_PASSWORD";

    //callback type
    public static final String PUSH_FIELD_ID = "id";
    public static final String PUSH_FIELD_TYPE = "type";
    public static final String PUSH_FIELD_MESSAGE = "message";
    public static final String PUSH_TYPE_TRANSFER = "transfer";
    public static final String PUSH_TYPE_HISTORY = "history";
    public static final String PUSH_TYPE_PROFILE = "profile";
    public static final String PUSH_TYPE_CORRECTION = "correction";
    public static final String PUSH_TYPE_BRAND = "brand";
    public static final String PUSH_TYPE_PROMOACTION = "promoaction";
    public static final String PUSH_TYPE_MESSAGE = "message";

    /**
     * The integer type codes run from 0 to 2 for purchase, transfer and correction. TYPE_MOBILE
     * sits apart at 5, so any code that maps these to positions or array indexes must not assume
     * they are contiguous.
     */
    public static final int TYPE_CORRECTION = 2;
    public static final int TYPE_TRANSFER = 1;
    public static final int TYPE_PURCHASE = 0;

    public static final int TYPE_MOBILE = 5;
}
