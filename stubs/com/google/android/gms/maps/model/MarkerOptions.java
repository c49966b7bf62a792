/*
 * Stand-in for the Google Maps SDK's MarkerOptions (Google's map service can't be had here).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private boolean visible = true;
    // The stand-in draws a marker as a dot, anchored at its centre unless told otherwise.
    private float anchorU = 0.5f, anchorV = 0.5f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * The SDK's default anchor is the bottom centre, (0.5, 1), not the centre used here.
     */
    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
