/*
 * Stand-in for the Google Maps CameraUpdate (play-services-maps is not served to this build): the
 * point the camera centres on and its zoom level.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    LatLng getTarget() {
        return target;
    }

    float getZoom() {
        return zoom;
    }
}
