/*
 * Stand-in for the Google Maps SDK's GoogleMapOptions (Google's map service can't be had here).
 * It keeps the options it is given; each setter returns the options.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private boolean compassEnabled = true, rotateGesturesEnabled = true, tiltGesturesEnabled = true;

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
        return this;
    }
}
