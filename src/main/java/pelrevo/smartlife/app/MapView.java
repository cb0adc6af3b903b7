/*
 * Shows a map of shops passed in as a JSON array string under SHOPS_KEY and tracks the user's
 * position. onCreate parses the extra and either toasts that there are no shops or opens a
 * PlacesPicker with the array. onResume, the my-location button, retry and a provider being
 * enabled all call getLocation, which uses the newest cached fix or registers for GPS and network
 * updates. The first fix delivered unregisters the listener, as does onStop. locationSettings is
 * nulled in onStop and rebuilt in onStart, so it exists when getLocation runs from onResume.
 */
package pelrevo.smartlife.app;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelrevo.smartlife.app.dialogs.LocationSettings;
import pelrevo.smartlife.app.dialogs.PlacesPicker;
import pelrevo.smartlife.app.utils.LocationHelper;

import parser.QueryMaster;

public class MapView extends Activity implements LocationSettings.OnRetryListener, LocationListener {
    /**
     * Intent extra key; its value must be a JSON array string whose objects carry lat and lng as
     * numeric strings, a title and, for addMarkers, a numeric id string.
     */
    public static final String SHOPS_KEY = "SHOPS_KEY";
    private GoogleMap googleMap;
    private LocationManager locationManager;
    private LocationSettings locationSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view);

        locationSettings = new LocationSettings(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        enableBackNavigation();

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        googleMap = mapFragment.getMap();
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                getLocation();

                // Returning false lets the map run its default action of centering on the user
                // after the fix lookup.
                return false;
            }
        });


        Bundle extras = getIntent().getExtras();
        try {
            if (extras != null) {
                if (extras.containsKey(SHOPS_KEY)) {
                    String shopsJson = extras.getString(SHOPS_KEY);
                    JSONArray shopsJsonArray = new JSONArray(shopsJson);
                    // An empty array only toasts; any non-empty array opens the picker.
                    if (shopsJsonArray.length() == 0) {
                        QueryMaster.toast(this, getString(R.string.no_shops_to_show));
                    } else if (shopsJsonArray.length() >= 0) {
                        new PlacesPicker(this, shopsJsonArray).show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed extra stops onCreate with an unchecked exception instead of showing an
            // empty map.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (locationSettings == null) {
            // Rebuilt here because onStop nulls it; onStart runs before onResume, so getLocation
            // there finds a dialog to call.
            locationSettings = new LocationSettings(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getLocation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters from every provider while stopped; onResume asks again.
        removeLocationListener(locationManager);
        locationSettings = null;
    }

    /**
     * Returns only a cached fix. With location on and a last known fix, that fix is returned and
     * pending updates are dropped. With no fix, updates are requested from both providers, a
     * detecting toast appears, improveDialog runs and null is returned. With location off, the
     * settings dialog is shown and null is returned.
     */
    private LatLng getLocation() {
        LatLng myLocation = null;
        if (LocationHelper.isEnabled(this)) {
            Location location = getMyLocation(locationManager);
            if (location != null) {
                myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                setMyLocation(myLocation);
            } else {
                requestUpdate(locationManager);
                QueryMaster.toast(this, R.string.location_detecting);
                locationSettings.improveDialog();
            }
        } else {
            locationSettings.show();
        }

        return myLocation;
    }

    private void enableBackNavigation() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Adds one marker per shop without moving the camera; an empty array adds none.
     */
    public void addMarker(JSONArray shops) throws JSONException {
        int shopsCount = shops.length();
        for (int i = 0; i < shopsCount; i++) {
            JSONObject shop = shops.getJSONObject(i);
            addMarker(shop);
        }
    }

    /**
     * Same marker as the one-argument overload, plus an animated zoom to the shop when needZoom is
     * true.
     */
    private void addMarker(JSONObject shop, boolean needZoom) throws JSONException {
        LatLng shopLatLng = new LatLng(
                Double.valueOf(shop.getString("lat")),
                Double.valueOf(shop.getString("lng")));
        MarkerOptions shopLatLngMarker = new MarkerOptions()
                .position(shopLatLng)
                .title(shop.getString("title"));
        googleMap.addMarker(shopLatLngMarker);

        if (needZoom) {
            moveCamera(shopLatLng);
        }
    }

    private void addMarker(JSONObject shop) throws JSONException {
        LatLng shopLatLng = new LatLng(
                Double.valueOf(shop.getString("lat")),
                Double.valueOf(shop.getString("lng")));
        MarkerOptions shopLatLngMarker = new MarkerOptions()
                .position(shopLatLng)
                .title(shop.getString("title"));
        googleMap.addMarker(shopLatLngMarker);

    }


    private void moveCamera(LatLng latLng) {
        // Zoom level 13, animated over 3000 ms; a null location, such as from goMyLocation without
        // a fix, leaves the camera still.
        if (googleMap != null && latLng != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 13);
            int duration = 3000;
            googleMap.animateCamera(update, duration, null);
        }
    }

    public void addMarkers(JSONArray shops, ArrayList<Integer> ids) throws JSONException {
        int shopsCount = shops.length();

        for (int i = 0; i < shopsCount; i++) {
            JSONObject shop = shops.getJSONObject(i);
            // Shop ids arrive as strings and are boxed to match the Integer list; a non-numeric id
            // throws NumberFormatException.
            if (ids.contains(Integer.valueOf(shop.getString("id")))) {
                LatLng shopLatLng = new LatLng(
                        Double.valueOf(shop.getString("lat")),
                        Double.valueOf(shop.getString("lng")));
                addMarker(shop);
                // Each match starts a new camera animation, so with several matches the camera
                // heads for the last one.
                moveCamera(shopLatLng);
            }
        }
    }

    @Override
    public void retry() {
        getLocation();
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Any delivered fix goes to setMyLocation, which unregisters the listener, so updates stop
        // after the first one.
        setMyLocation(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {

    }

    @Override
    public void onProviderEnabled(final String provider) {
        getLocation();
    }

    @Override
    public void onProviderDisabled(final String provider) {

    }

    private void setMyLocation(LatLng myLocation) {
        // Removing this listener covers both the GPS and network registrations made by
        // requestUpdate.
        locationManager.removeUpdates(this);
    }

    private static Location getLocationByProvider(LocationManager locationManager, String provider) {
        Location location = null;

        // A disabled provider yields null without consulting its cached fix.
        if (locationManager.isProviderEnabled(provider)) {
            location = locationManager.getLastKnownLocation(provider);
        }

        return location;
    }

    /**
     * A provider counts only if it is enabled and has a last known fix. With both, the newer fix
     * is taken; with neither, the result is null.
     */
    private Location getMyLocation(LocationManager locationManager) {
        Location locationGps = getLocationByProvider(locationManager, LocationManager.GPS_PROVIDER);
        Location locationNetwork = getLocationByProvider(locationManager, LocationManager.NETWORK_PROVIDER);

        Location location = null;

        if (locationGps != null) {
            // Equal timestamps favor GPS: GPS at 5000 ms and network at 5000 ms picks GPS; network
            // at 6000 ms would win.
            if (locationNetwork == null || locationGps.getTime() >= locationNetwork.getTime()) {
                location = locationGps;
            } else {
                location = locationNetwork;
            }
        } else if (locationNetwork != null) {
            location = locationNetwork;
        }

        return location;
    }

    private void requestUpdate(LocationManager locationManager) {
        // Units are milliseconds and meters: updates come at most every 10 ms and only after 10 m
        // of movement.
        int minTime = 10;
        int minDistance = 10;
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, minTime, minDistance, this
        );
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, minTime, minDistance, this
        );
    }

    public void removeLocationListener(LocationManager locationManager) {
        locationManager.removeUpdates(this);
    }

    public void goMyLocation() {
        // Moves to the user only when a cached fix exists; otherwise getLocation starts updates or
        // shows settings and the camera stays put.
        LatLng myLocation = getLocation();
        moveCamera(myLocation);
    }
}
