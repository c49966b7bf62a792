/*
 * Stand-in for the Google Maps SDK's GoogleMapOptions (Google's map service can't be had here).
 * Options reach a map only when handed to it, and the app hands these to none: each setter just
 * returns the options.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    public GoogleMapOptions mapType(int mapType) {
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        return this;
    }
}
