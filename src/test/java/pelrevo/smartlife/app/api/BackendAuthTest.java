package pelrevo.smartlife.app.api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import pelrevo.smartlife.app.TestBackend;
import pelrevo.smartlife.app.activity.RegisterActivity.RegistrationToken;
import pelrevo.smartlife.app.model.City;
import pelrevo.smartlife.app.model.Profile;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;
import smartlife.backend.SmartLifeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static pelrevo.smartlife.app.TestBackend.call;

/** Registration, activation, login and account calls against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendAuthTest {
    private SmartLifeServer server;

    @Before
    public void setUp() {
        server = TestBackend.server();
        NetworkHelper.resetAdapter("YOUR_API_TOKEN");
    }

    private static String code(Response<?> r) {
        return r.getStatus() + "/" + r.getStatus_code();
    }

    @Test
    public void registerActivateLoginAndFullyRegister() throws Exception {
        String phone = TestBackend.newPhone();
        assertEquals("error/INVALID_PHONE", code(call(cb -> NetworkHelper.register(cb, "+7(707)12", "secret1", "1", "1111"))));
        assertEquals("error/INVALID_CITY", code(call(cb -> NetworkHelper.register(cb, phone, "secret1", "99", "1111"))));
        assertEquals("error/SHORT_PASSWORD", code(call(cb -> NetworkHelper.register(cb, phone, "12345", "1", "1111"))));
        assertEquals("error/INVALID_SECURITY_CODE", code(call(cb -> NetworkHelper.register(cb, phone, "secret1", "1", "12a4"))));
        Response<RegistrationToken> reg = call(cb -> NetworkHelper.register(cb, phone, "secret1", "1", "2580"));
        assertEquals("success/OK", code(reg));
        String regToken = reg.getData().getToken();
        assertEquals("error/INVALID_PHONE", code(call(cb -> NetworkHelper.register(cb, phone, "secret1", "1", "2580"))));

        String sms = server.lastCode(phone);
        assertTrue(sms, sms.matches("\\d{4}"));
        assertEquals("error/USER_NOT_ACTIVATED", code(call(cb -> NetworkHelper.login(cb, phone, "secret1", "dev"))));
        assertEquals("success/OK", code(call(cb -> NetworkHelper.resendSms(cb, regToken))));
        String code = server.lastCode(phone);
        String wrong = code.equals("0000") ? "1111" : "0000";
        assertEquals("error/AUTH_FAILED", code(call(cb -> NetworkHelper.activateUser(cb, code, "no-such-token"))));
        assertEquals("error/INVALID_CODE", code(call(cb -> NetworkHelper.activateUser(cb, wrong, regToken))));
        Response<Profile> activated = call(cb -> NetworkHelper.activateUser(cb, code, regToken));
        assertEquals("success/OK", code(activated));
        assertEquals("", activated.getData().getQr());
        assertEquals(phone, activated.getData().getPhone());
        assertEquals("error/USER_ALREADY_ACTIVATED", code(call(cb -> NetworkHelper.activateUser(cb, code, regToken))));
        assertEquals("error/USER_IS_ACTIVATED", code(call(cb -> NetworkHelper.resendSms(cb, regToken))));

        assertEquals("error/AUTH_FAILED", code(call(cb -> NetworkHelper.login(cb, phone, "wrong-pass", "dev"))));
        assertEquals("error/AUTH_FAILED", code(call(cb -> NetworkHelper.isUserLoggedIn(cb, "no-such-token"))));
        Response<Profile> login = call(cb -> NetworkHelper.login(cb, phone.replaceAll("\\D", ""), "secret1", "dev"));
        String token = login.getData().getSessionToken();
        assertNotEquals(regToken, token);
        assertEquals("0", login.getData().getPoints());
        NetworkHelper.resetAdapter(token);
        assertEquals("success/OK", code(call(cb -> NetworkHelper.isUserLoggedIn(cb, token))));

        assertEquals("error/PARTIAL_REGISTRATION", code(call(cb -> NetworkHelper.likePromo(cb, token, "1"))));
        assertEquals("error/INVALID_EMAIL", code(call(cb -> NetworkHelper.fullRegister(cb, token, "no-at-sign", "Ерлан", "Омаров", "1", "1990-05-01"))));
        assertEquals("error/EMAIL_EXISTS", code(call(cb -> NetworkHelper.fullRegister(cb, token, "aigerim@example.kz", "Ерлан", "Омаров", "1", "1990-05-01"))));
        assertEquals("success/OK", code(call(cb -> NetworkHelper.fullRegister(cb, token, "erlan@example.kz", "Ерлан", "Омаров", "1", "1990-05-01"))));
        assertEquals("error/FULLY_REGISTERED", code(call(cb -> NetworkHelper.fullRegister(cb, token, "erlan@example.kz", "Ерлан", "Омаров", "1", "1990-05-01"))));
        Profile profile = TestBackend.<Profile>call(NetworkHelper::getProfile).getData();
        assertEquals("Ерлан", profile.getFirst_name());
        assertTrue(profile.getQr(), profile.getQr().startsWith(server.baseUrl() + "/qr/"));
        HttpURLConnection qr = (HttpURLConnection) new URL(profile.getQr()).openConnection();
        assertEquals("image/png", qr.getContentType());
        try (InputStream in = qr.getInputStream()) {
            assertEquals(0x89, in.read());
            assertEquals('P', in.read());
        }
    }

    @Test
    public void recoverPasswordChangeCodeProfileCityAndLogout() {
        String phone = TestBackend.newPhone();
        String token = TestBackend.signUp(phone, false);
        assertEquals("error/NO_USER", code(call(cb -> NetworkHelper.recoverPassword(cb, "+7(700)000-00-00", ""))));
        assertEquals("error/INCORRECT_SECURITY_CODE", code(call(cb -> NetworkHelper.recoverPassword(cb, phone, "1111"))));
        assertEquals("success/OK", code(call(cb -> NetworkHelper.recoverPassword(cb, phone, "2580"))));
        String password = server.lastCode(phone);
        assertEquals("error/AUTH_FAILED", code(call(cb -> NetworkHelper.login(cb, phone, "secret1", ""))));
        assertEquals("success/OK", code(call(cb -> NetworkHelper.login(cb, phone, password, ""))));

        NetworkHelper.resetAdapter(token);
        assertEquals("error/INCORRECT_SECURITY_CODE", code(call(cb -> NetworkHelper.changePassword(cb, token, "1111", password, "newpass1"))));
        assertEquals("error/INCORRECT_PASSWORD", code(call(cb -> NetworkHelper.changePassword(cb, token, "2580", "nope", "newpass1"))));
        assertEquals("error/SHORT_PASSWORD", code(call(cb -> NetworkHelper.changePassword(cb, token, "2580", password, "short"))));
        assertEquals("success/OK", code(call(cb -> NetworkHelper.changePassword(cb, token, "2580", password, "newpass1"))));
        assertEquals("success/OK", code(call(cb -> NetworkHelper.login(cb, phone, "newpass1", ""))));
        assertEquals("error/INCORRECT_SECURITY_CODE", code(call(cb -> NetworkHelper.changeSecurityCode(cb, token, "1111", "7777"))));
        assertEquals("error/INVALID_SECURITY_CODE", code(call(cb -> NetworkHelper.changeSecurityCode(cb, token, "2580", "77"))));
        assertEquals("success/OK", code(call(cb -> NetworkHelper.changeSecurityCode(cb, token, "2580", "7777"))));
        assertEquals("error/INCORRECT_SECURITY_CODE", code(call(cb -> NetworkHelper.recoverPassword(cb, phone, "2580"))));

        assertEquals("error/INVALID_GENDER", code(call(cb -> NetworkHelper.editProfile(cb, token, "p@example.kz", "Дана", "Ли", "2", "1995-02-03"))));
        assertEquals("error/INVALID_BIRTHDATE", code(call(cb -> NetworkHelper.editProfile(cb, token, "p@example.kz", "Дана", "Ли", "0", "1995-13-03"))));
        assertEquals("error/INVALID_NAME", code(call(cb -> NetworkHelper.editProfile(cb, token, "p@example.kz", "", "Ли", "0", "1995-02-03"))));
        assertEquals("success/OK", code(call(cb -> NetworkHelper.editProfile(cb, token, "p@example.kz", "Дана", "Ли", "0", "1995-02-03"))));
        assertEquals("Дана", TestBackend.<Profile>call(NetworkHelper::getProfile).getData().getFirst_name());
        TestBackend.Answer<List<City>> cities = new TestBackend.Answer<>();
        NetworkHelper.getAvailableCities(cities);
        assertEquals("Алматы", cities.get().getData().get(0).getTitle());
        TestBackend.Answer<Object> city = new TestBackend.Answer<>();
        NetworkHelper.editCity(token, "99", city);
        assertEquals("error/INVALID_CITY", code(city.get()));
        TestBackend.Answer<Object> city2 = new TestBackend.Answer<>();
        NetworkHelper.editCity(token, "2", city2);
        assertEquals("success/OK", code(city2.get()));

        assertEquals("success/OK", code(call(cb -> NetworkHelper.logout(cb, token))));
        assertEquals("error/AUTH_FAILED", code(call(cb -> NetworkHelper.isUserLoggedIn(cb, token))));
    }
}
