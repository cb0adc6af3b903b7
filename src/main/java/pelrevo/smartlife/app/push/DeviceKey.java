/*
 * Asks Google Cloud Messaging for this device's registration id. The constructor checks Google
 * Play services and either reports at once that they are unavailable or starts registration on a
 * background thread. The outcome is posted back to the main thread as one of the listener's three
 * callbacks.
 */
package pelrevo.smartlife.app.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets the GCM registration id of this device. The context must also be the
 * OnKeyRegisteredListener; the answer is reported to it on the main thread.
 */
public class DeviceKey {

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private final Context context;
    private final OnKeyRegisteredListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DeviceKey(Context context) {
        this.context = context;
        // The context is cast to the listener, so passing a context that does not implement
        // OnKeyRegisteredListener throws ClassCastException here.
        this.listener = (OnKeyRegisteredListener) context;

        // The check and the registration start inside the constructor, so creating the object is
        // enough to begin; nothing else needs to be called.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            listener.GooglePlayServicesUnavailable();
        } else {
            registerInBackground();
        }
    }

    private void registerInBackground() {
        // register is a blocking network call, so it runs on a plain new thread rather than on the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String key = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                    // The key is handed to the main looper so the listener may touch views.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.keyRegistered(key);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure the listener is also called on the main thread, with
                    // UnableObtainKey and no detail of the error.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.UnableObtainKey();
                        }
                    });
                }
            }
        }).start();
    }

    public interface OnKeyRegisteredListener {
        void keyRegistered(String key);

        void GooglePlayServicesUnavailable();

        void UnableObtainKey();
    }
}
