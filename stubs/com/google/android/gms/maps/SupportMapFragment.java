/*
 * Stand-in for the Google Maps SDK's SupportMapFragment (Google's map service and its renderer
 * can't be had here). Its view is a plain north-up equirectangular map centred on the camera
 * target, 360/2^zoom degrees of longitude across its width and as many degrees per pixel
 * vertically: a solid background for the map type, markers as red dots, the device's location as a
 * blue dot and the my-location button as a blue square in the top right corner. A tap gives the
 * map click, the my-location click or the button; a one-finger horizontal drag turns the bearing,
 * a full width for a full turn.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        return mapView;
    }

    /** Hands the map over on the main thread, after this call has returned. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // This can be called from any thread and reads the map only when the posted task runs, so
        // the view must exist by then. The SDK must be called on the main thread, and it waits
        // until the map is ready before calling back.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapView.map);
            }
        });
    }

    static final class MapView extends View {
        final GoogleMap map = new GoogleMap(this);
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dot, button, slop;
        private float downX, lastX;
        private boolean dragging;

        MapView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            dot = 16 * density;
            button = 40 * density;
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private double degreesPerPixel() {
            return 360 / Math.pow(2, map.zoom) / getWidth();
        }

        private float x(double longitude) {
            return (float) (getWidth() / 2f + (longitude - map.target.longitude) / degreesPerPixel());
        }

        private float y(double latitude) {
            return (float) (getHeight() / 2f - (latitude - map.target.latitude) / degreesPerPixel());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean imagery = map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE
                    || map.getMapType() == GoogleMap.MAP_TYPE_HYBRID;
            canvas.drawColor(imagery ? Color.rgb(46, 74, 46) : Color.rgb(232, 228, 216));
            Location here = map.myLocation();
            if (here != null) {
                paint.setColor(Color.rgb(25, 118, 210));
                canvas.drawCircle(x(here.getLongitude()), y(here.getLatitude()), dot / 2, paint);
                canvas.drawRect(getWidth() - button, 0, getWidth(), button, paint);
            }
            paint.setColor(Color.RED);
            for (Marker marker : map.markers) {
                marker.draw(canvas, x(marker.getPosition().longitude), y(marker.getPosition().latitude), dot, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The SDK pans the map on a one-finger drag; here the drag only turns the
                    // bearing, and touch never moves the camera target.
                    if (event.getPointerCount() == 1 && (dragging || Math.abs(event.getX() - downX) > slop)) {
                        dragging = true;
                        map.turn((event.getX() - lastX) * 360f / getWidth());
                        lastX = event.getX();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        tap(event.getX(), event.getY());
                    }
                    return true;
                default:
                    return false;
            }
        }

        private void tap(float x, float y) {
            Location here = map.myLocation();
            if (here != null && x >= getWidth() - button && y <= button) {
                map.myLocationButtonClicked(here);
            } else if (here != null
                    && Math.hypot(x - x(here.getLongitude()), y - y(here.getLatitude())) <= dot) {
                map.myLocationClicked(here);
            } else {
                // A tap on a marker also lands here as a map click, whereas the SDK reports a
                // marker tap to its marker listener and not as a map click.
                double latitude = map.target.latitude - (y - getHeight() / 2f) * degreesPerPixel();
                map.mapClicked(new LatLng(Math.max(-90, Math.min(90, latitude)),
                        map.target.longitude + (x - getWidth() / 2f) * degreesPerPixel()));
            }
        }
    }
}
