/*
 * Stand-in for the Google Maps SDK's CameraPosition (Google's map service can't be had here).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    /** Degrees clockwise from north, 0 to 360. */
    public final float bearing;

    /**
     * There is no tilt, unlike the SDK's constructor, which takes target, zoom, tilt and bearing.
     */
    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }
}
