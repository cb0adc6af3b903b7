package pelrevo.smartlife.app;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import pelrevo.smartlife.app.activity.RegisterActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;
import retrofit.RetrofitError;
import rx.Observable;
import smartlife.backend.SmartLifeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one SmartLife backend stand-in per class loader, with smartlife.site_url pointing at
 * it. Call server() before NetworkHelper is first used (it reads the property once), e.g. in @Before.
 */
public final class TestBackend {
    private static SmartLifeServer server;
    private static final AtomicInteger phones = new AtomicInteger();

    private TestBackend() {
    }

    public static synchronized SmartLifeServer server() {
        if (server == null) {
            server = SmartLifeServer.start(0);
            System.setProperty("smartlife.site_url", server.baseUrl());
        }
        return server;
    }

    /** A phone no user has yet, masked as typed: +7(707)000-00-01. */
    public static String newPhone() {
        String d = String.format("%07d", phones.incrementAndGet());
        return "+7(707)" + d.substring(0, 3) + "-" + d.substring(3, 5) + "-" + d.substring(5);
    }

    /** Makes one NetworkHelper call and waits for its answer; a transport failure fails the test. */
    public static <T> Response<T> call(Consumer<RetrofitCallback<T>> request) {
        Answer<T> answer = new Answer<>();
        request.accept(answer);
        return answer.get();
    }

    /** The first item of an Observable, whatever thread it answers on. */
    @SuppressWarnings("unchecked")
    public static <T> T first(Observable<T> observable) {
        final List<Object> result = new CopyOnWriteArrayList<>();
        observable.take(1).subscribe(result::add, result::add);
        await(() -> !result.isEmpty());
        if (result.get(0) instanceof Throwable) throw new AssertionError("request failed", (Throwable) result.get(0));
        return (T) result.get(0);
    }

    /** Waits up to 30 s for the condition, running the main looper meanwhile when on it. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer within 30 s");
            if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Registers and activates a user with password "secret1" and security code "2580", fully
     * registered (with a qr) if asked; returns a session token of it.
     */
    public static String signUp(String phone, boolean fullyRegistered) {
        server();
        Response<RegisterActivity.RegistrationToken> reg = call(cb -> NetworkHelper.register(cb, phone, "secret1", "1", "2580"));
        String token = reg.getData().getToken();
        call(cb -> NetworkHelper.activateUser(cb, server.lastCode(phone), token));
        if (fullyRegistered) call(cb -> NetworkHelper.fullRegister(cb, token, "u" + phone.replaceAll("\\D", "") + "@example.kz",
                "Тест", "Тестов", "1", "1990-01-31"));
        return token;
    }

    /** Collects one answer of a RetrofitCallback. */
    private static final class Answer<T> implements RetrofitCallback<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile Response<T> response;
        private volatile RetrofitError error;

        @Override
        public void complete(Response<T> r) {
            response = r;
            done.countDown();
        }

        @Override
        public void failure(RetrofitError e) {
            error = e;
            done.countDown();
        }

        public Response<T> get() {
            await(() -> done.getCount() == 0);
            if (error != null) throw new AssertionError("request failed", error);
            return response;
        }
    }
}
