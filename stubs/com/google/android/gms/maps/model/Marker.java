/*
 * Stand-in for the Google Maps SDK's Marker (Google's map service can't be had here): a dot that
 * the stand-in map view draws, taken from the options as they were when it was added.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class Marker {
    private final LatLng position;
    private final boolean visible;
    private final float anchorU, anchorV;

    /**
     * Unlike the SDK's markers, which have setters to move or hide them later, these cannot change
     * after they are added.
     */
    public Marker(MarkerOptions options) {
        position = options.getPosition();
        visible = options.isVisible();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
    }

    public LatLng getPosition() {
        return position;
    }

    /** The info window shows a marker's title; these markers have none, so nothing opens. */
    public void showInfoWindow() {
    }

    /** Draws the dot, size pixels across, with its anchor point at (x, y). */
    public void draw(Canvas canvas, float x, float y, float size, Paint paint) {
        if (visible) {
            canvas.drawCircle(x + (0.5f - anchorU) * size, y + (0.5f - anchorV) * size, size / 2, paint);
        }
    }
}
