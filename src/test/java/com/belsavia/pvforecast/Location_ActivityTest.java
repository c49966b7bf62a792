/*
 * Robolectric tests for the map screen, run with native graphics so the map view can be drawn to a
 * bitmap and its marker pixel read. Each test grants or denies fine location, seeds preferences
 * and opens the activity. It then runs the main looper until the map fragment hands over its
 * GoogleMap. The tests tap the map, type coordinates into the search dialog, or drag with the
 * facing readout on. They check the shown coordinates, the stored site, the tilt stored for its
 * latitude band, the camera, and the bearing sector names.
 */
package com.belsavia.pvforecast;

import static com.belsavia.pvforecast.Host.prefs;
import static com.belsavia.pvforecast.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Location_ActivityTest {
    private Location_Activity activity;
    private View mapView;
    private GoogleMap map;
    /**
     * Centre of the map view in pixels, taken once the layout has given the view its size.
     */
    private float cx, cy;

    @Before
    public void grantLocation() {
        // Granted before each test. A test that needs the permission denied revokes it before
        // opening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void open() {
        activity = Robolectric.buildActivity(Location_Activity.class).setup().get();
        // The map comes up through posted tasks. The looper runs before the fragment is looked up,
        // and again after getMapAsync, so that its callback has set map.
        Host.idle();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        mapView = fragment.getView();
        fragment.getMapAsync(googleMap -> map = googleMap);
        Host.idle();
        cx = mapView.getWidth() / 2f;
        cy = mapView.getHeight() / 2f;
    }

    private int pixel(float x, float y) {
        // Draws the whole view into a fresh bitmap on every call, then reads one ARGB pixel.
        Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    private void search(String latitude, String longitude, int button) {
        activity.findViewById(R.id.btn_search).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a LinearLayout with the latitude field first and the longitude
        // field second.
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(latitude);
        ((EditText) fields.getChildAt(1)).setText(longitude);
        dialog.getButton(button).performClick();
        Host.idle();
        // Both the positive and the negative button close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tapOnTheMapMarksTheSiteAndStoresItsTilt() {
        open();
        // No site yet: the camera is over 0,0 at zoom 1, where a pixel is 360 / 2 / 320 degrees.
        Host.tap(mapView, cx + 40, cy - 30);

        // At 0.5625° a pixel, 30 pixels up is 16.875° north and 40 pixels right is 22.5° east.
        // Both are shown and stored with three decimals.
        assertEquals("16.875", text(activity, R.id.lat));
        assertEquals("22.500", text(activity, R.id.lon));
        assertEquals("16.875", prefs().getString("lat_saved", null));
        assertEquals("22.500", prefs().getString("lon_saved", null));
        // A tap stores the site and the tilt for its latitude band, but leaves my_latitude unset.
        assertEquals("14.4", prefs().getString("tilt_saved", null));
        assertNull(prefs().getString("my_latitude", null));
        // The marker is drawn red at the tapped point and not at the centre.
        assertEquals(Color.RED, pixel(cx + 40, cy - 30));
        assertNotEquals(Color.RED, pixel(cx, cy));
    }

    @Test
    public void mapTapsWorkOnceLocationIsGrantedAfterTheMapCameUp() {
        // With the permission denied while the map comes up, a tap stores nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        Host.tap(mapView, cx + 40, cy - 30);
        assertNull(prefs().getString("lat_saved", null));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant arrives through the permission callback after the map is up. Taps work from
        // then on without reopening the screen.
        activity.onRequestPermissionsResult(Location_Activity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.tap(mapView, cx + 40, cy - 30);
        assertEquals("16.875", prefs().getString("lat_saved", null));
    }

    @Test
    public void searchMovesTheCameraAndStoresTheCoordinates() {
        open();
        search("45.5", "10.25", DialogInterface.BUTTON_POSITIVE);

        assertEquals("45.500", text(activity, R.id.lat));
        assertEquals("10.250", text(activity, R.id.lon));
        assertEquals("45.500", prefs().getString("lat_saved", null));
        // A search also stores the longitude under my_longitude, besides lon_saved.
        assertEquals("10.250", prefs().getString("my_longitude", null));
        assertEquals("37.5", prefs().getString("tilt_saved", null));
        CameraPosition camera = map.getCameraPosition();
        assertEquals(45.5, camera.target.latitude, 0);
        assertEquals(10.25, camera.target.longitude, 0);
        // A search moves the camera to the entered point at zoom 12.
        assertEquals(12f, camera.zoom, 0);
    }

    @Test
    public void searchOutOfRangeOrCancelledStoresNothing() {
        open();
        // A latitude past 90 is refused with a toast and closes the dialog. Cancel then closes it
        // without storing.
        search("95", "10", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter valid coordinates.", ShadowToast.getTextOfLatestToast());
        search("45", "10", DialogInterface.BUTTON_NEGATIVE);

        assertNull(prefs().getString("lat_saved", null));
        assertNull(prefs().getString("tilt_saved", null));
        // The readout keeps the 0.000 it opened with.
        assertEquals("0.000", text(activity, R.id.lat));
    }

    @Test
    public void tiltBandsOfTheSearch() {
        open();
        // Text that the pattern rejects counts as 0, and the equator's band is clamped to 0.
        search("+5", "1e3", DialogInterface.BUTTON_POSITIVE);
        // Both fields fall back to 0 and are stored as 0.000. The band at latitude 0 gives a tilt
        // of 0.0.
        assertEquals("0.000", prefs().getString("lat_saved", null));
        assertEquals("0.000", prefs().getString("lon_saved", null));
        assertEquals("0.0", prefs().getString("tilt_saved", null));

        // -34 belongs to the band of (-58, -34].
        search("-34", "0", DialogInterface.BUTTON_POSITIVE);
        assertEquals("29.9", prefs().getString("tilt_saved", null));
    }

    @Test
    public void tapOnTheMyLocationDotStoresTheDeviceLocation() {
        // The stored site is the device location rounded to three decimals, so the camera opens
        // with the location dot at the centre.
        prefs().edit().putString("lat_saved", "40.123").putString("lon_saved", "22.568").commit();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.1234);
        here.setLongitude(22.5678);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        open();

        Host.tap(mapView, cx, cy);

        // Tapping the dot stores the device location, rounded to three decimals, under my_latitude
        // and my_longitude. It also makes that location the site, with a tilt of 33.7 for its
        // band.
        assertEquals("40.123", prefs().getString("my_latitude", null));
        assertEquals("22.568", prefs().getString("my_longitude", null));
        assertEquals("22.568", prefs().getString("lon_saved", null));
        assertEquals("33.7", prefs().getString("tilt_saved", null));
    }

    @Test
    public void mapTypeAndFacingButtons() {
        open();
        View type = activity.findViewById(R.id.btn_maptype);
        TextView readout = activity.findViewById(R.id.azimuth_number);

        // The type button toggles between normal and hybrid maps. It recolours itself, and turns
        // the readout text white on hybrid.
        type.performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals(0xFFF9AA33, ((ColorDrawable) type.getBackground()).getColor());
        assertEquals(Color.WHITE, readout.getCurrentTextColor());
        type.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(0xFFEFEDED, ((ColorDrawable) type.getBackground()).getColor());

        View facing = activity.findViewById(R.id.btn_facing);
        // The facing readout is hidden until the facing button turns it on, and the button turns
        // it off again.
        assertEquals(View.GONE, readout.getVisibility());
        facing.performClick();
        assertEquals(View.VISIBLE, readout.getVisibility());
        Host.touch(mapView, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(mapView, MotionEvent.ACTION_MOVE, 200, 100);
        // A 100-pixel drag to the right is 100 × 1.125 = 112.5°, shown rounded as 113 in the E
        // sector.
        assertEquals("113°, E", readout.getText().toString());
        facing.performClick();
        assertEquals(View.GONE, readout.getVisibility());
    }

    @Test
    public void bearingSectorsAtTheirEdges() {
        open();
        activity.findViewById(R.id.btn_facing).performClick();
        TextView readout = activity.findViewById(R.id.azimuth_number);
        // A drag across the whole width (320 pixels) turns the map once: a pixel is 1.125 degrees.
        Host.touch(mapView, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(mapView, MotionEvent.ACTION_MOVE, 120, 100);
        // 20 pixels is 22.5°, shown as 23 and still N. 21 pixels is 23.625°, shown as 24 and NE.
        assertEquals("23°, N", readout.getText().toString());
        Host.touch(mapView, MotionEvent.ACTION_MOVE, 121, 100);
        assertEquals("24°, NE", readout.getText().toString());
        Host.touch(mapView, MotionEvent.ACTION_MOVE, 80, 100);
        // 20 pixels left is 360 − 22.5 = 337.5°, shown as 338 and NW. 19 pixels left is 338.625°,
        // shown as 339 and back in N.
        assertEquals("338°, NW", readout.getText().toString());
        Host.touch(mapView, MotionEvent.ACTION_MOVE, 81, 100);
        assertEquals("339°, N", readout.getText().toString());
    }

    @Test
    public void reopensAtTheSavedSite() {
        prefs().edit().putString("lat_saved", "45.000").putString("lon_saved", "10.000").commit();
        open();

        assertEquals("45.000", text(activity, R.id.lat));
        CameraPosition camera = map.getCameraPosition();
        assertEquals(45.0, camera.target.latitude, 0);
        assertEquals(10.0, camera.target.longitude, 0);
        // Reopening centres the camera on the stored site at zoom 6, with the marker at the
        // centre.
        assertEquals(6f, camera.zoom, 0);
        assertEquals(Color.RED, pixel(cx, cy));
    }

    @Test
    public void withoutASavedSiteAsksForOne() {
        open();
        // With no stored site, the screen asks for one by toast and shows 0.000 for both
        // coordinates.
        assertEquals("Please mark your desired location on the Map.", ShadowToast.getTextOfLatestToast());
        assertEquals("0.000", text(activity, R.id.lat));
        assertEquals("0.000", text(activity, R.id.lon));
    }

    @Test
    public void keepScreenOnFollowsThePreference() {
        prefs().edit().putBoolean("key_screen_on", true).commit();
        open();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The screen follows preference changes while it is open. Once the looper runs, the
        // keep-screen-on flag is cleared.
        prefs().edit().putBoolean("key_screen_on", false).commit();
        Host.idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void upReturnsToTheStart() {
        open();
        // Up from the action bar returns to the start screen, as on the other screens.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Host.assertBackAtTheStart(activity);
    }
}
