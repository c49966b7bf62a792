/*
 * Stand-in for the Google Maps SDK's GoogleMap (Google's map service can't be had here): the map
 * type, the camera, the markers, the my-location layer and the listeners, shown and touched
 * through SupportMapFragment's plain map view.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        /** Returning false lets the map move the camera to the device's location. */
        boolean onMyLocationButtonClick();
    }

    private final View view;
    final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    LatLng target = new LatLng(0, 0);
    float zoom = 1;
    float bearing;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMyLocationClickListener myLocationClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /**
     * This jumps to the target at once and fires the move listener a single time, whereas the SDK
     * animates over a span and calls that listener repeatedly while the camera moves.
     */
    public void animateCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        cameraMoved();
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom, bearing);
    }

    /**
     * There is no permission check here, whereas the SDK throws a SecurityException when location
     * permission has not been granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        myLocationClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** The device's last known location while the my-location layer is on, else null. */
    Location myLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    /** Turns the camera by the given degrees, keeping the bearing within 0 to 360. */
    void turn(float degrees) {
        bearing = ((bearing + degrees) % 360 + 360) % 360;
        cameraMoved();
    }

    void mapClicked(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    void myLocationClicked(Location location) {
        if (myLocationClickListener != null) {
            myLocationClickListener.onMyLocationClick(location);
        }
    }

    void myLocationButtonClicked(Location location) {
        if (myLocationButtonClickListener == null || !myLocationButtonClickListener.onMyLocationButtonClick()) {
            animateCamera(new CameraUpdate(new LatLng(location.getLatitude(), location.getLongitude()), zoom));
        }
    }

    private void cameraMoved() {
        view.invalidate();
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }
}
