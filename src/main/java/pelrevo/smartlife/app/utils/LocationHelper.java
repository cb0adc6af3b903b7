/*
 * Location utilities built on the system LocationManager. getLocation takes the last known fix
 * from the GPS and network providers and returns the newer one. It can also register a listener
 * for updates while doing so. The enabled checks query provider state once and do not watch it.
 * GetAddress is a Thread that reverse-geocodes a coordinate off the caller's thread. It posts the
 * result or the failure through a Handler to the thread that created it, where the
 * OnCompleteListener runs.
 */
package pelrevo.smartlife.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper {



    /**
     * Call this method with context and listener/
     * {@link LocationHelper#isGpsProviderEnabled} and  {@link LocationHelper#isNetworkProviderEnabled}
     * can not get updates of providers status!
     */
    public static Location getLocation(Context context, LocationListener listener) {
        Location loc1 = getLocationByProvider(context, LocationManager.GPS_PROVIDER, listener);
        Location loc2 = getLocationByProvider(context, LocationManager.NETWORK_PROVIDER, listener);
        // Prefers the newer fix, with GPS winning ties. For example, GPS time 1000 and network
        // time 2000 gives the network fix, while equal times give GPS. If both are null, the
        // result is null.
        return loc1 != null ? (loc2 == null || loc1.getTime() >= loc2.getTime() ? loc1 : loc2) : loc2;
    }

    /**
     * This method does not register to any listeners (is enabled/not can be changed in settings or not).
     * It's more useful to use {@link LocationHelper#getLocation(Context, LocationListener)} to be informed
     * about enabling/disabling provider.
     *
     * @see LocationHelper#getLocation(Context, LocationListener)
     */
    public static Location getLocation(Context context) {
        Location loc1 = getLocationByProvider(context, LocationManager.GPS_PROVIDER, null);
        Location loc2 = getLocationByProvider(context, LocationManager.NETWORK_PROVIDER, null);
        // Same selection as the listener variant, but it registers nothing.
        return loc1 != null ? (loc2 == null || loc1.getTime() >= loc2.getTime() ? loc1 : loc2) : loc2;
    }

    public static boolean isEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when at least one of the two providers is enabled.
        return gps_enabled || network_enabled;
    }

    /**
     * @param context application context
     * @return is network provider enabled or not
     */
    public static boolean isNetworkProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * @param context application context
     * @return is GPS provider enabled or not
     */
    public static boolean isGpsProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static Location getLocationByProvider(Context context, String provider, LocationListener listener) {
        Location location = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (null != listener) {
            // The listener is registered with a 10 ms minimum interval and a 10 m minimum
            // distance. This happens before the enabled check, so a disabled provider still gets
            // the registration.
            locationManager.requestLocationUpdates(provider, 10, 10, listener);
        }
        // A disabled provider yields null. An enabled one can still return null when it has no
        // cached fix.
        if (locationManager.isProviderEnabled(provider)) {
            location = locationManager.getLastKnownLocation(provider);
        }
        return location;
    }

    /**
     * Usage order: construct it, set the listener, optionally call showProgress, then start. The
     * constructing thread must have a Looper because the Handler field binds to it.
     */
    public static class GetAddress extends Thread {
        private ProgressDialog progressDialog;
        private OnCompleteListener onCompleteListener;
        private double latitude;
        private double longitude;
        private Context context;

        public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
            this.onCompleteListener = onCompleteListener;
        }

        public GetAddress(Context context, double latitude, double longitude) {
            this.context = context;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public void run() {
            // The listener must be set before start. Without one, no message is posted and the
            // worker thread ends with an IllegalStateException after any progress dialog has been
            // dismissed.
            super.run();
            try {
                List<Address> list = getAddress(context, latitude, longitude);

                if (progressDialog != null)
                    progressDialog.dismiss();

                if (onCompleteListener != null) {
                    // A new Message has what == 0, which equals Actions.DONE, so the handler
                    // treats it as a successful result.
                    Message message = new Message();
                    message.obj = list;
                    handler.sendMessage(message);
                } else
                    throw new IllegalStateException("LocationHelper.GetAddress must have OnCompleteListener to retrieve result");

            } catch (IOException e) {
                e.printStackTrace();
                // The failure goes to error() on the handler's thread, as the result would.
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (onCompleteListener != null)
                    handler.sendEmptyMessage(Actions.ERROR);
            }
        }

        public void showProgress() {
            // Takes effect only if called before the thread reaches the dismiss step in run.
            // Otherwise the dialog stays open.
            progressDialog = ProgressDialog.show(context, null, "Loading address...");
        }

        /**
         * Get address from geo location using Geocoder
         *
         * @throws java.io.IOException don't forget to catch!
         */
        public static List<Address> getAddress(Context context, double latitude, double longitude) throws IOException {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Requests at most one address. The list can be empty when nothing matches the
            // coordinate.
            return geocoder.getFromLocation(latitude, longitude, 1);
        }

        /**
         * Created during field initialisation on the thread that constructs GetAddress, so
         * handleMessage runs there and not on the worker.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case Actions.DONE: {
                        List<Address> list = (List<Address>) msg.obj;
                        onCompleteListener.complete(list);
                        break;
                    }
                    case Actions.ERROR: {
                        onCompleteListener.error();
                        break;
                    }
                }
            }
        };

        /**
         * Message codes. DONE is 0 so that it matches the default what of the result message
         * posted from run.
         */
        private interface Actions {
            int DONE = 0;
            int ERROR = 1;
        }

        public interface OnCompleteListener {
            public void complete(List<Address> addresses);

            public void error();
        }
    }

    /**
     * Callback for reporting whether GPS is enabled.
     */
    public interface GPSProviderStatus {
        void isEnabled(boolean isEnabled);
    }
}
