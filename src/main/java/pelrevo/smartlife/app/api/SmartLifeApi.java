/*
 * Declares the app's REST endpoints for a Retrofit 1 RestAdapter, using three call styles. Methods
 * that return Response run the request on the caller's thread and block until the reply arrives.
 * Void methods with a Callback run in the background and report back through that callback.
 * Observable methods send nothing until someone subscribes. Most calls send the session token as a
 * form field or query parameter. Methods typed with a raw Response leave the payload untyped, so
 * callers must cast it.
 */
package pelrevo.smartlife.app.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pelrevo.smartlife.app.activity.RegisterActivity;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.Card;
import pelrevo.smartlife.app.model.Category;
import pelrevo.smartlife.app.model.City;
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
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;

public interface SmartLifeApi {

    /**
     * Exchanges an activation code and the token from registration for the user's Profile.
     */
    @FormUrlEncoded
    @POST("/api/auth/activate")
    Response<Profile> activateUser(@Field("code") String code, @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/user/activatecard")
    Response activateCard(@Field("token") String token, @Field("card_number") String cardNumber, @Field("pin") String cardPIN);

    @FormUrlEncoded
    @POST("/api/user/favorites/add")
    Response addBrandToFavorites(@Field("token") String token, @Field("brand_id") String brand_id);

    /**
     * Needs the account's security code as well as the old password.
     */
    @FormUrlEncoded
    @POST("/api/user/changepassword")
    Response changePassword(@Field("token") String token, @Field("security_code") String security_code, @Field("old_password") String old_password,
                            @Field("new_password") String new_password);

    @FormUrlEncoded
    @POST("/api/user/changecode")
    Response changeSecurityCode(@Field("token") String token, @Field("old_security_code") String old_security_code,
                                @Field("security_code") String security_code);

    /**
     * Posts to the same path as editCity and fullRegister's profile fields; this call sends the
     * personal fields only.
     */
    @FormUrlEncoded
    @POST("/api/user/profile")
    Response editProfile(@Field("token") String token, @Field("email") String email, @Field("first_name") String first_name,
                         @Field("last_name") String last_name, @Field("gender") String gender, @Field("birthdate") String birthdate);

    @FormUrlEncoded
    @POST("/api/brands/comments/post")
    Response postBrandComment(@Field("token") String token, @Field("brand_id") String brand_id, @Field("text") String text);

    /**
     * The first parameter, although named sender, goes out as the token field; points travel as a
     * string.
     */
    @FormUrlEncoded
    @POST("/api/user/sendpoints")
    Response sendPoint(@Field("token") String sender, @Field("security_code") String security_code, @Field("recipient") String recipient,
                       @Field("points") String points, @Field("message") String message);

    /**
     * Both like endpoints return LikeData and take the liked item's id as a string.
     */
    @FormUrlEncoded
    @POST("/api/promos/like")
    Response<LikeData> likePromo(@Field("token") String token, @Field("promo_id") String promo_id);

    @FormUrlEncoded
    @POST("/api/brands/like")
    Response<LikeData> likeBrand(@Field("token") String token, @Field("brand_id") String brand_id);

    /**
     * Sends device_token along with the credentials; getUnreadNotifications also sends a device
     * token.
     */
    @FormUrlEncoded
    @POST("/api/auth/login")
    Response<Profile> login(@Field("phone") String phone, @Field("password") String password, @Field("device_token") String device_token);

    @FormUrlEncoded
    @POST("/api/auth/logout")
    Response logout(@Field("token") String token);

    /**
     * Shares its path with restorePassword; this variant adds security_code, while restorePassword
     * sends only the phone.
     */
    @FormUrlEncoded
    @POST("/api/auth/recover")
    Response recoverPassword(@Field("phone") String msisdn, @Field("security_code") String security_code);

    /**
     * Returns a RegistrationToken type declared inside RegisterActivity, which activateUser and
     * the resend calls then take as token.
     */
    @FormUrlEncoded
    @POST("/api/auth/register")
    Response<RegisterActivity.RegistrationToken> register(@Field("phone") String msisdn, @Field("password") String password,
                                                          @Field("city_id") String city_id, @Field("security_code") String securityCode);

    /**
     * Sends the same fields as editProfile but posts to the full-registration path.
     */
    @FormUrlEncoded
    @POST("/api/user/fullreg")
    Response fullRegister(@Field("token") String token, @Field("email") String email, @Field("first_name") String first_name,
                          @Field("last_name") String last_name, @Field("gender") String gender, @Field("birthdate") String birthdate);


    @FormUrlEncoded
    @POST("/api/user/favorites/remove")
    Response removeFavourite(@Field("token") String token, @Field("favorite_id") String favorite_id);

    @FormUrlEncoded
    @POST("/api/auth/resend")
    Response resendActivationCode(@Field("token") String token);

    @FormUrlEncoded
    @POST("/api/auth/resend-sms")
    Response resendSms(@Field("token") String token);

    @FormUrlEncoded
    @POST("/api/promos/comments/post")
    Response postComment(@Field("token") String token, @Field("promo_id") String promo_id, @Field("text") String text);

    @FormUrlEncoded
    @POST("/api/auth/recover")
    Response restorePassword(@Field("phone") String msisdn);

    /**
     * Sent as multipart, so the avatar part carries the image file's bytes.
     */
    @Multipart
    @POST("/api/user/changeavatar")
    Response changeAvatar(@Part("token") String token, @Part("avatar") TypedFile avatar);

    /**
     * Asynchronous, unlike editProfile on the same path, and sends only the token and city_id.
     */
    @FormUrlEncoded
    @POST("/api/user/profile")
    void editCity(@Field("token") String token, @Field("city_id") String city_id, Callback<Response> callback);

    /**
     * Needs no token; the request runs only when the Observable is subscribed.
     */
    @GET("/api/promos/info")
    Observable<Response<PromoData>> getPromoInfo(@Query("promo_id") String promo_id);

    @GET("/api/brands/info")
    Observable<Response<Brand>> getBrandInfo(@Query("brand_id") String brand_id);

    @GET("/api/history/info")
    Response<HistoryEvent> getHistoryInfo(@Query("token") String token, @Query("history_id") String history_id);

    /**
     * Needs no token, so it can run before login.
     */
    @GET("/api/cities")
    void getAvailableCities(Callback<Response<List<City>>> response);

    @GET("/api/brands/comments/get")
    Response<List<Comment>> getBrandComments(@Query("token") String token, @Query("brand_id") String brand_id);

    /**
     * no_promo is passed as a string flag; Retrofit 1 leaves out query parameters whose value is
     * null.
     */
    @GET("/api/brands/get")
    Response<List<Brand>> getBrands(@Query("token") String token, @Query("category_id") String category_id, @Query("no_promo") String no_promo);

    @GET("/api/operators/serviceplans")
    Observable<Response<List<ServicePlan>>> getServicePlansList(@Query("service_id") String serviceId, @Query("type_id") String typeId);

    /**
     * With Retrofit 1 dropping null queries, passing null for either id leaves that filter out of
     * the URL.
     */
    @GET("/api/promos/get")
    Response<List<PromoData>> getPromoActions(@Query("brand_id") String brand_id, @Query("category_id") String category_id);

    @GET("/api/user/new-notifications")
    Response<UnreadNotificationCounter> getUnreadNotifications(@Query("token") String token, @Query("device_token") String deviceToken);

    @GET("/api/promos/comments/get")
    Response<List<Comment>> getComments(@Query("token") String token, @Query("promo_id") String promo_id);

    @GET("/api/categories/get")
    Response<List<Category>> getCategories(@Query("token") String token, @Query("parent_id") String parent_id);

    @GET("/api/user/checkauth")
    Response isUserLoggedIn(@Query("token") String token);

    @GET("/api/user/notifications")
    Response<List<Message>> getAllNotifications(@Query("token") String token);

    @GET("/api/user/favorites/get")
    Response<List<Brand>> getUserFavories(@Query("token") String token, @Query("full") String full);

    @GET("/api/history/get")
    Response<List<HistoryEvent>> getUserHistory(@Query("token") String token);

    @GET("/api/insurance/types")
    Observable<Response<List<InsuranceService>>> getInsuranceServices(@Query("brand_id") String brand_id);

    /**
     * Returns an ArrayList instead of a List, so callers get the concrete type.
     */
    @GET("/api/promos/top")
    Response<ArrayList<PromoData>> getTop(@Query("token") String token);

    @GET("/api/user/cards")
    Response<List<Card>> getUserCards(@Query("token") String token);

    @GET("/api/user/profile")
    Response<Profile> getProfile();

    /**
     * Its reply is a PackageOrderResponse itself, not wrapped in Response like the other calls.
     */
    @FormUrlEncoded
    @POST("/api/operators/purchase")
    Observable<PackageOrderResponse> purchaseKCellServicePlan(@Field("service_plan_id") String servicePlanId, @Field("phone") String phone);

    /**
     * finalized is sent as a string; the reply payload maps string keys to integers.
     */
    @FormUrlEncoded
    @POST("/api/insurance/submit")
    Observable<Response<HashMap<String, Integer>>> submitInsuranceOrder(@Field("insurance_id") String insuranceId, @Field("brand_id") String brandId, @Field("phone") String userPhone,
                                                                        @Field("first_name") String firstName, @Field("last_name") String lastName, @Field("finalized") String finalized);
}
