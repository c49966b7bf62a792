/*
 * Stand-in for the Google Maps SDK's OnMapReadyCallback (Google's map service can't be had here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
