/*
 * Holds the server's status strings and its endpoint URLs, each endpoint built by appending a path
 * to DOMAIN.
 */
package parser;

public class ServerRequest {
	public static final String DOMAIN = "https://shop.example";
	
	public static final String STATUS_ERROR = "error";
	public static final String STATUS_SUCCESS = "success";	
	public static final String SMS_VERIFICATION_ERROR = "sms_error";
	
	public static final String ADD_FAVORITES = DOMAIN + "/actions/favorites";
	public static final String ADD_PARTNER_FAVORITES = DOMAIN + "/actions/addbrands";
	/**
	 * Same path as ADD_PARTNER_FAVORITES.
	 */
	public static final String ADD_FAVORITES_MULTIPLE = DOMAIN + "/actions/addbrands";
	/**
	 * Ends in token= so the token value is appended directly; GetContentFromUrl masks such values
	 * in its log line.
	 */
	public static final String FAVORITES = DOMAIN + "/actions/favorites?token=";
	public static final String GET_CATEGORIES = DOMAIN + "/categories";
	public static final String GET_SUBCATEGORIES = DOMAIN + "/categories/";
	public static final String GET_PARTNERS = DOMAIN + "/brands";
	public static final String ATTACH_CARD = DOMAIN + "/actions/activatecard";	
	public static final String GIVE_BONUSES = DOMAIN + "/points/send";
	public static final String CHANGE_CITY = DOMAIN + "/actions/changecity";
	public static final String LICENSE = DOMAIN + "/actions/rules";
	/**
	 * Ends with a slash, leaving the next path segment to be appended.
	 */
	public static final String GET_USER_INFO = DOMAIN + "/users/"; 
	public static final String CHANGE_PASSWORD = DOMAIN + "/changepass";
	public static final String CHANGE_EMAIL = DOMAIN + "/changeemail";
	public static final String CHANGE_SECRET = DOMAIN + "/changesecret";
	/**
	 * Already carries a query string, so any further parameters are joined with an ampersand.
	 */
	public static final String GET_TOP = DOMAIN + "/products?" + "top=true";
}
