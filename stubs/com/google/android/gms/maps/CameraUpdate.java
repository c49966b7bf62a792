/*
 * Stand-in for the Google Maps SDK's CameraUpdate (Google's map service can't be had here): where
 * GoogleMap.animateCamera moves the camera to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
