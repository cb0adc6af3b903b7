/*
 * Carries one user's profile as plain strings, filled from intent extras, a JSON object or a
 * parcel, and written back to a parcel for passing between components. The eleven parcel fields
 * travel as a single string array, whose order must match between writeToParcel and the parcel
 * constructor. card_number is set only through its setter and is not part of the parcel, intent or
 * JSON paths.
 */
package pelrevo.smartlife.app;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Parcelable {


    /**
     * Rebuilds instances through the parcel constructor; newArray sizes arrays for the framework.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Keys shared by the intent extras and the JSON object.
     */
    public static final String USER_ID = "id";
    public static final String USER_BIRTHDATE = "birthdate";
    public static final String USER_EMAIL = "email";
    public static final String USER_QR = "qr";
    public static final String USER_FIRSTNAME = "first_name";
    public static final String USER_PHONE = "phone";
    public static final String USER_GENDER = "gender";

    public static final String PARCELABLE_KEY = "user_info";
    public static final String USER_LAST_NAME = "last_name";
    public static final String USER_POINTS = "points";
    public static final String USER_CITY = "city";
    public static final String USER_POINTS_INACTIVE = "points_inactive";

    private String id, birthdate, email,
            qr, first_name, phone, city, gender,
            last_name, points, card_number, points_inactive;

    public UserInfo(Intent extras) {
        // Any absent extra leaves its field null.
        id = extras.getStringExtra(USER_ID);
        email = extras.getStringExtra(USER_EMAIL);
        birthdate = extras.getStringExtra(USER_BIRTHDATE);
        first_name = extras.getStringExtra(USER_FIRSTNAME);
        gender = extras.getStringExtra(USER_GENDER);
        phone = extras.getStringExtra(USER_PHONE);
        qr = extras.getStringExtra(USER_QR);
        last_name = extras.getStringExtra(USER_LAST_NAME);
        points = extras.getStringExtra(USER_POINTS);
        city = extras.getStringExtra(USER_CITY);
        points_inactive = extras.getStringExtra(USER_POINTS_INACTIVE);
    }

    public UserInfo(JSONObject userObj) throws JSONException {
        // getString throws JSONException if any of these eleven keys is missing, so a partial
        // object builds nothing.
        id = userObj.getString(USER_ID);
        email = userObj.getString(USER_EMAIL);
        birthdate = userObj.getString(USER_BIRTHDATE);
        first_name = userObj.getString(USER_FIRSTNAME);
        gender = userObj.getString(USER_GENDER);
        phone = userObj.getString(USER_PHONE);
        qr = userObj.getString(USER_QR);
        last_name = userObj.getString(USER_LAST_NAME);
        points = userObj.getString(USER_POINTS);
        city = userObj.getString(USER_CITY);
        points_inactive = userObj.getString(USER_POINTS_INACTIVE);
    }

    public UserInfo(Parcel parcel) {
        // The length must equal the eleven strings written by writeToParcel, because
        // readStringArray rejects an array of a different length.
        String[] data = new String[11];

        parcel.readStringArray(data);

        // Indices follow the order in writeToParcel, from 0 for id to 10 for points_inactive;
        // reordering one side without the other puts values in the wrong fields.
        id = data[0];
        birthdate = data[1];
        email = data[2];
        first_name = data[3];
        gender = data[4];
        qr = data[5];
        phone = data[6];
        last_name = data[7];
        points = data[8];
        city = data[9];
        points_inactive = data[10];
    }

    public UserInfo() {
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getQr() {
        return (qr);
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    public String getLastName() {
        return last_name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getPoints_inactive() {
        return points_inactive;
    }

    public void setPoints_inactive(String points_inactive) {
        this.points_inactive = points_inactive;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the indices read back in the parcel constructor; card_number is left
        // out.
        String str[] = {id, birthdate, email, first_name, gender, qr, phone, last_name, points, city, points_inactive};
        dest.writeStringArray(str);
    }

    public String getPoints() {
        // Unlike the other getters, this returns the count behind a fixed display label rather
        // than the raw value, so 120 stored points come back as the label followed by 120.
        return "К-во бонусов: "+points;
    }
    public void minusPoints(String minus) {
        // Does nothing if either value is null; both must parse as whole numbers, or
        // Integer.valueOf throws NumberFormatException. Example: points "120" minus "30" stores
        // "90", and a larger minus makes the result negative.
        if (points!=null && minus!=null) {
            points = String.valueOf(Integer.valueOf(points) - Integer.valueOf(minus));
        }
    }
}
