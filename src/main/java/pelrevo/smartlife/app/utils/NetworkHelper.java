/*
 * Gives the app static entry points to one Retrofit REST interface, all sharing a single adapter
 * and API proxy built around a shared OkHttpClient. Most helpers start a new thread, make a
 * blocking call and report to a RetrofitCallback through complete or failure. A few hand a
 * Retrofit Callback straight through, and others return RxJava Observables, some set to run on the
 * io scheduler and deliver on the Android main thread. resetAdapter swaps in an adapter whose
 * interceptor adds a session token to every request. showDialog and hideDialog share one static
 * modal dialog on the current holder activity.
 */
package pelrevo.smartlife.app.utils;

import android.app.Dialog;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pelrevo.smartlife.app.ContextApplication;
import pelrevo.smartlife.app.activity.RegisterActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.api.SmartLifeApi;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.Card;
import pelrevo.smartlife.app.model.Category;
import pelrevo.smartlife.app.model.Comment;
import pelrevo.smartlife.app.model.HistoryEvent;
import pelrevo.smartlife.app.model.InsuranceService;
import pelrevo.smartlife.app.model.LikeData;
import pelrevo.smartlife.app.model.Message;
import pelrevo.smartlife.app.model.PackageOrderResponse;
import pelrevo.smartlife.app.model.Profile;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.model.ServicePlan;
import pelrevo.smartlife.app.model.UnreadNotificationCounter;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every member is static, so all callers share one adapter, one API proxy and one dialog, and a
 * change made by resetAdapter is seen by every later request.
 */
public class NetworkHelper {

    /**
     * Read from the system property smartlife.site_url, so the app can be pointed at another
     * server; the production address otherwise.
     */
    private static final String SITE_URL = System.getProperty("smartlife.site_url", "https://service.example");
    /**
     * Used by the dialog log lines and by the error log in getMobileServiceOptions.
     */
    private final static String TAG = "NETWORK_HELPER";
    /**
     * The adapter built here and every adapter built by resetAdapter wrap this same client, so
     * rebuilding the adapter never creates a second HTTP client.
     */
    protected static OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Built during class initialization; it reads SITE_URL, which must be declared above it
     * because static fields are initialized in textual order.
     */
    private static RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(SITE_URL)
            .setClient(new OkClient(okHttpClient))
            .setErrorHandler(new ErrorHandler() {

                // Returning the RetrofitError itself keeps the exception type that every catch
                // (RetrofitError) block below relies on; network, HTTP-status and conversion
                // failures all reach those blocks this way.
                @Override
                public Throwable handleError(RetrofitError cause) {
                    // The stack trace goes to standard error before the same error is rethrown to
                    // the caller, so it is printed even when a caller handles the failure.
                    cause.printStackTrace();
                    return cause;
                }
            })
            .setRequestInterceptor(new RequestInterceptor() {
                // Every request carries the API token as a query parameter
                @Override
                public void intercept(RequestFacade request) {
                    // Until resetAdapter runs, this fixed value is the one the interceptor appends
                    // to each request.
                    request.addQueryParam("token", "YOUR_API_TOKEN");
                }
            })
            .setLogLevel(RestAdapter.LogLevel.NONE)
            .build();
    /**
     * Must follow restAdapter, because getRestAdapter returns that field and it would still be
     * null if this line came first. The proxy stays bound to the adapter it was created from,
     * which is why resetAdapter rebuilds it as well.
     */
    private static SmartLifeApi smartLifeApi = getRestAdapter().create(SmartLifeApi.class);
    /**
     * Shared by showDialog and hideDialog; it stays null until the first showDialog runnable has
     * run on the UI thread.
     */
    private static Dialog dialog;

    /**
     * Returns whatever adapter is current; a reference taken before resetAdapter keeps the old
     * adapter and its old token.
     */
    public static RestAdapter getRestAdapter() {
        return restAdapter;
    }

    /**
     * Rebuilds the adapter with the same endpoint, client, error handler and log level, changing
     * only the token the interceptor adds, then rebuilds the proxy. Helpers read smartLifeApi when
     * their thread runs, not when they are called, so a request whose thread starts after the
     * reset uses the new token.
     */
    public static void resetAdapter(final String token) {
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(SITE_URL)
                .setClient(new OkClient(okHttpClient))
                .setErrorHandler(new ErrorHandler() {

                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        cause.printStackTrace();
                        return cause;
                    }
                })
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The captured token goes on every request made through this adapter,
                        // including calls that take no token argument, such as getProfile,
                        // getPromosByBrandId and the Observable methods.
                        request.addQueryParam("token", token);
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        // Must come after the assignment above: getRestAdapter returns the field, so swapping the
        // two lines would bind the new proxy to the previous adapter and its old token.
        smartLifeApi = getRestAdapter().create(SmartLifeApi.class);
    }

    /**
     * Hands the Retrofit Callback straight to the asynchronous interface method; Retrofit
     * schedules the request itself, and no thread is started here.
     */
    public static void getAvailableCities(Callback callbackCities) {
        smartLifeApi.getAvailableCities(callbackCities);
    }

    /**
     * Template for the thread-based helpers below: each call starts a new unpooled thread, makes
     * the blocking request and calls complete or failure on that background thread, so a callback
     * that touches views must post to the UI thread itself.
     */
    public static void register(final RetrofitCallback retrofitCallback, final String phone, final String password, final String cityId, final String securityCode) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<RegisterActivity.RegistrationToken> registerResponse = null;
                try {
                    registerResponse = smartLifeApi.register(phone, password, cityId, securityCode);
                    // complete sits inside the try, so a RetrofitError thrown from complete is
                    // also reported through failure; any other exception ends the thread and
                    // reaches neither callback method.
                    retrofitCallback.complete(registerResponse);
                } catch (RetrofitError error) {
                    // Reached only for RetrofitError; the response variable is never read here, so
                    // failure gets only the error.
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * The activation code is sent together with the token passed in, and the typed Response
     * carrying a Profile goes to complete.
     */
    public static void activateUser(final RetrofitCallback retrofitCallback, final String code, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<Profile> activateResponse = null;
                try {
                    activateResponse = smartLifeApi.activateUser(code, token);
                    retrofitCallback.complete(activateResponse);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();

    }

    /**
     * Sends phone, password and device_token in the order the interface method declares them; a
     * Response typed with Profile reaches the callback.
     */
    public static void login(final RetrofitCallback retrofitCallback, final String phone, final String password,
                             final String device_token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<Profile> loginResponse = null;
                try {
                    loginResponse = smartLifeApi.login(phone, password, device_token);
                    retrofitCallback.complete(loginResponse);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();

    }

    /**
     * Only the phone is sent; the raw, untyped Response goes to complete uninterpreted.
     */
    public static void restorePassword(final RetrofitCallback retrofitCallback, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response restorePasswordResponse = null;
                try {
                    restorePasswordResponse = smartLifeApi.restorePassword(phone);
                    retrofitCallback.complete(restorePasswordResponse);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * parentId is passed through as given; the helper adds no default and does no validation.
     */
    public static void getCategories(final RetrofitCallback retrofitCallback, final String token, final String parentId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<List<Category>> categoriesResponse = null;
                try {
                    categoriesResponse = smartLifeApi.getCategories(token, parentId);
                    retrofitCallback.complete(categoriesResponse);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * The helper never interprets the result; deciding whether the user is logged in is left to
     * the callback reading the Response.
     */
    public static void isUserLoggedIn(final RetrofitCallback retrofitCallback, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.isUserLoggedIn(token);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * The Response holds an ArrayList of PromoData, passed through unchanged.
     */
    public static void getTop(final RetrofitCallback retrofitCallback, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<ArrayList<PromoData>> topResponse = null;
                try {
                    topResponse = smartLifeApi.getTop(token);
                    retrofitCallback.complete(topResponse);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Returns the proxy's Observable with no scheduler set, unlike the insurance and service-plan
     * methods below, so the caller chooses the subscribe and observe threads.
     */
    public static Observable<Response<PromoData>> getPromoInfo(String promoId) {
        return smartLifeApi.getPromoInfo(promoId);
    }

    /**
     * Promo comments; the brand version below follows the same pattern with a brand id.
     */
    public static void getComments(final RetrofitCallback retrofitCallback, final String token, final String promoId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<List<Comment>> commentResponse = null;
                try {
                    commentResponse = smartLifeApi.getComments(token, promoId);
                    retrofitCallback.complete(commentResponse);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * The comment text is sent exactly as given, with no trimming or length check.
     */
    public static void postComment(final RetrofitCallback retrofitCallback, final String token, final String promoId, final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.postComment(token, promoId, text);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Same flow as getComments, calling getBrandComments with a brand id instead of a promo id.
     */
    public static void getBrandComments(final RetrofitCallback retrofitCallback, final String token, final String brandId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<List<Comment>> commentResponse = null;
                try {
                    commentResponse = smartLifeApi.getBrandComments(token, brandId);
                    retrofitCallback.complete(commentResponse);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Same flow as postComment, calling postBrandComment with the brand id and text.
     */
    public static void postBrandComment(final RetrofitCallback retrofitCallback, final String token, final String brandId, final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.postBrandComment(token, brandId, text);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Sends the same field set as editProfile, in the same order, but through the fullRegister
     * interface method; birthdate and gender go out as the strings given.
     */
    public static void fullRegister(final RetrofitCallback retrofitCallback, final String token, final String email,
                                    final String firstName, final String lastName, final String gender, final String birthdate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.fullRegister(token, email, firstName, lastName, gender, birthdate);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * The LikeData result is passed on; this helper keeps no like state of its own.
     */
    public static void likePromo(final RetrofitCallback retrofitCallback, final String token, final String promoId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<LikeData> likePromoResponse = null;
                try {
                    likePromoResponse = smartLifeApi.likePromo(token, promoId);
                    retrofitCallback.complete(likePromoResponse);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Brand counterpart of likePromo, also typed with LikeData.
     */
    public static void likeBrand(final RetrofitCallback retrofitCallback, final String token, final String brandId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<LikeData> likeBrandResponse = null;
                try {
                    likeBrandResponse = smartLifeApi.likeBrand(token, brandId);
                    retrofitCallback.complete(likeBrandResponse);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * The brandsId string is forwarded as a single argument without splitting or checking.
     */
    public static void addBrandToFavorites(final RetrofitCallback retrofitCallback, final String token, final String brandsId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.addBrandToFavorites(token, brandsId);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Maps onto the removeFavourite interface method, whose name differs from this helper's.
     */
    public static void removeBrandFromFavorites(final RetrofitCallback retrofitCallback, final String token, final String brandId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.removeFavourite(token, brandId);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Takes no token argument, so the only token this request carries is the one the interceptor
     * adds; after a login, resetAdapter has to run before this call for the profile to match the
     * session.
     */
    public static void getProfile(final RetrofitCallback retrofitCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<Profile> profile = null;
                try {
                    profile = smartLifeApi.getProfile();
                    retrofitCallback.complete(profile);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Same parameter order as fullRegister: token, email, first name, last name, gender,
     * birthdate.
     */
    public static void editProfile(final RetrofitCallback retrofitCallback, final String token, final String email, final String firstName, final String lastName, final String gender, final String birthdate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.editProfile(token, email, firstName, lastName, gender, birthdate);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * The security code is sent alongside both passwords in a single request.
     */
    public static void changePassword(final RetrofitCallback retrofitCallback, final String token, final String securityCode, final String oldPassword, final String newPassword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.changePassword(token, securityCode, oldPassword, newPassword);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Both the old and the new security code go in one request; the result comes back as a raw
     * Response.
     */
    public static void changeSecurityCode(final RetrofitCallback retrofitCallback, final String token, final String oldSecurityCode, final String securityCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.changeSecurityCode(token, oldSecurityCode, securityCode);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Calls only the server; the adapter keeps adding its current token until resetAdapter is
     * called again.
     */
    public static void logout(final RetrofitCallback retrofitCallback, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.logout(token);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Sends the phone with the security code and no token, unlike changePassword.
     */
    public static void recoverPassword(final RetrofitCallback retrofitCallback, final String phone, final String securityCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.recoverPassword(phone, securityCode);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Like getAvailableCities, this passes the Retrofit Callback through and starts no thread; the
     * argument order here differs from the interface call's, which takes the callback last.
     */
    public static void editCity(String token, String cityId, Callback callbackCities) {
        smartLifeApi.editCity(token, cityId, callbackCities);
    }

    /**
     * Only the token is sent; the result is a raw Response.
     */
    public static void resendSms(final RetrofitCallback retrofitCallback, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.resendSms(token);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * The full list of Message objects is returned in one Response, with no paging parameters.
     */
    public static void getAllNotifications(final RetrofitCallback retrofitCallback, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<List<Message>> response = null;
                try {
                    response = smartLifeApi.getAllNotifications(token);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * The device token is sent next to the session token; the result is an
     * UnreadNotificationCounter.
     */
    public static void getUnreadNotifications(final RetrofitCallback retrofitCallback, final String token, final String deviceToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<UnreadNotificationCounter> response = null;
                try {
                    response = smartLifeApi.getUnreadNotifications(token, deviceToken);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * The card list is delivered as received, with no filtering or sorting.
     */
    public static void getUserCards(final RetrofitCallback retrofitCallback, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<List<Card>> response = null;
                try {
                    response = smartLifeApi.getUserCards(token);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Card number and PIN are forwarded to the activateCard interface method, whose name differs
     * from this helper's.
     */
    public static void activateUserCard(final RetrofitCallback retrofitCallback, final String token,
                                        final String cardNumber, final String pin) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.activateCard(token, cardNumber, pin);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Returns every HistoryEvent in one Response; getHistoryInfo below fetches a single one.
     */
    public static void getUserHistory(final RetrofitCallback retrofitCallback, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<List<HistoryEvent>> response = null;
                try {
                    response = smartLifeApi.getUserHistory(token);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * history_id is passed through as the second argument of getHistoryInfo.
     */
    public static void getHistoryInfo(final RetrofitCallback retrofitCallback, final String token, final String history_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<HistoryEvent> response = null;
                try {
                    response = smartLifeApi.getHistoryInfo(token, history_id);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Shares the getBrands interface method with getPromosByBrandCategory; this helper sends an
     * empty category and fills only the third argument.
     */
    public static void getBrands(final RetrofitCallback retrofitCallback, final String token, final boolean withPromoActions) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag maps inversely here: withPromoActions true sends "0" and false
                    // sends "1". getFavories below maps true to "1".
                    Response<List<Brand>> response = smartLifeApi.getBrands(token, "", withPromoActions ? "0" : "1");
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();

    }

    /**
     * Like getPromoInfo, returns the bare Observable and leaves scheduling to the caller.
     */
    public static Observable<Response<Brand>> getBrandInfo(String brandId) {
        return smartLifeApi.getBrandInfo(brandId);
    }

    public static void getPromosByBrandCategory(final RetrofitCallback retrofitCallback, final String token, final String category) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<List<Brand>> response = null;
                try {
                    // Here the category is filled and the third argument is an empty string, the
                    // reverse of getBrands above.
                    response = smartLifeApi.getBrands(token, category, "");
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();


    }

    /**
     * No token parameter; the request relies on the interceptor's token, and the second argument
     * is sent as an empty string.
     */
    public static void getPromosByBrandId(final RetrofitCallback retrofitCallback, final String brandId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<List<PromoData>> response = null;
                try {
                    response = smartLifeApi.getPromoActions(brandId, "");
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    public static void getFavories(final RetrofitCallback retrofitCallback, final String token, final boolean withPromoactions) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<List<Brand>> response = null;
                try {
                    // withPromoactions true sends "1" and false sends "0".
                    response = smartLifeApi.getUserFavories(token, withPromoactions ? "1" : "0");
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }

    /**
     * Maps onto the sendPoint interface method; the bonus amount stays a string and is not parsed
     * or range-checked here.
     */
    public static void sendBonuses(final RetrofitCallback retrofitCallback, final String token, final String pin,
                                   final String recipient, final String bonuses, final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = smartLifeApi.sendPoint(token, pin, recipient, bonuses, message);
                    retrofitCallback.complete(response);
                } catch (RetrofitError error) {
                    retrofitCallback.failure(error);
                }
            }
        }).start();
    }


    /**
     * Posts to the holder activity's UI thread, so it may be called from any thread. The dialog is
     * created with the holder activity current at the call and reused while that activity stays
     * the holder; a new holder activity gets a new dialog.
     */
    public static void showDialog() {
        ContextApplication.getHolderActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The owner is compared by reference, so a dialog made for an earlier holder
                // activity is replaced instead of being shown on an activity that is no longer the
                // holder.
                if (dialog == null || dialog.getOwnerActivity() != ContextApplication.getHolderActivity()) {
                    dialog = new Dialog(ContextApplication.getHolderActivity());
                    dialog.setOwnerActivity(ContextApplication.getHolderActivity());
                }
                // The title is set again on every call, including when the existing dialog is
                // reused.
                dialog.setTitle("- - -");
                // A dialog that cannot be cancelled ignores the back key, so it stays until
                // hideDialog cancels it.
                dialog.setCancelable(false);
                dialog.show();
                Log.e(TAG, "showDialog");
            }
        });
    }

    /**
     * Cancels whatever dialog the static field holds, using the same holder activity's UI thread;
     * showDialog must have run first, because the field stays null until its runnable has
     * executed.
     */
    public static void hideDialog() {
        ContextApplication.getHolderActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling does not clear the field, so a later showDialog on the same holder
                // activity reuses this dialog.
                dialog.cancel();
                Log.e(TAG, "hideDialog");
            }
        });
    }

    /**
     * partnerId is turned into its decimal string, for example 42L becomes "42". The request is
     * made on the io scheduler and results are delivered on the Android main thread.
     */
    public static Observable<Response<List<InsuranceService>>> getInsuranceServices(long partnerId) {
        return smartLifeApi.getInsuranceServices(String.valueOf(partnerId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Response<HashMap<String, Integer>>> submitInsuranceRequest(String insuranceId,
                                                                                        String brandId,
                                                                                        String phone,
                                                                                        String firstName,
                                                                                        String lastName,
                                                                                        boolean finalized) {
        // finalized true sends "1" and false sends "0"; the result maps string keys to integers,
        // typed exactly as the proxy returns it.
        return smartLifeApi.submitInsuranceOrder(insuranceId, brandId, phone, firstName, lastName, finalized ? "1" : "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<List<ServicePlan>> getMobileServiceOptions(String serviceId) {
        // null is passed as the second argument, and the map below unwraps each Response to its
        // data list.
        return smartLifeApi.getServicePlansList(serviceId, null)
                .map(new Func1<Response<List<ServicePlan>>, List<ServicePlan>>() {
                    @Override
                    public List<ServicePlan> call(Response<List<ServicePlan>> listResponse) {
                        // A failed response is only logged with its status code; the map does not
                        // throw, so the subscriber never sees an error for it.
                        if (!listResponse.isSuccess()) {
                            Log.d(TAG, "getMobileServiceOptions error. StatusCode " + listResponse.getStatus_code());
                        }
                        // Returned whatever the success flag says, so on a failed response the
                        // subscriber gets whatever list the Response holds, possibly null.
                        return listResponse.getData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The PackageOrderResponse is passed on without unwrapping, unlike getMobileServiceOptions, so
     * the subscriber must check the result itself; it runs on io and is delivered on the main
     * thread.
     */
    public static Observable<PackageOrderResponse> purchaseKCellServicePlan(String servicePlanId, String phone) {
        return smartLifeApi.purchaseKCellServicePlan(servicePlanId, phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
