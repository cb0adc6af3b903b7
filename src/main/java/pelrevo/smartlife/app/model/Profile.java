/*
 * The user record parsed from several replies. Only some replies fill sessionToken;
 * FragmentProfile copies the other fields into UserInfo for the edit screen.
 */
package pelrevo.smartlife.app.model;

/**
 * The user as login, activation and the profile call return it; points is a numeric string.
 */
public class Profile {
    /**
     * Filled by login and activation replies; the profile call reads only the other fields.
     */
    private String sessionToken;
    private String qr;
    private String first_name;
    private String last_name;
    private String phone;
    /**
     * Kept as text, so a caller must parse it before comparing or adding amounts.
     */
    private String points;
    private String id;
    private String email;
    private String gender;
    private String birthdate;

    public String getSessionToken() {
        return sessionToken;
    }

    public String getQr() {
        return qr;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPoints() {
        return points;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthdate() {
        return birthdate;
    }
}
