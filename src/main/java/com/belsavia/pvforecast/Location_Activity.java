/*
 * Lets the user pick a location on a Google map in three ways: tapping the map, tapping the blue
 * my-location dot, or typing coordinates into a dialog. Each way formats the coordinates to three
 * decimals, shows them in two text views and stores them in the default SharedPreferences. Each
 * way also turns latitude into a panel tilt through six quadratic bands and stores it as
 * "tilt_saved". onCreate reads the saved coordinates and asks for location permission. onMapReady
 * wires the buttons and, only when permission is held, restores the marker and installs the
 * map-click listener. A preference listener keeps the keep-screen-on window flag in step with the
 * "key_screen_on" setting.
 */
package com.belsavia.pvforecast;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * Serves as the map's ready callback and as listener for the my-location dot and its button. The
 * last two are only registered in onMapReady, after the permission check passes.
 */
public class Location_Activity extends AppCompatActivity implements GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        OnMapReadyCallback {

    /**
     * Hosts the map declared in the layout; getMapAsync on it later hands the GoogleMap to
     * onMapReady.
     */
    SupportMapFragment mMapFragment;
    /**
     * Stays null until onMapReady runs, which is why onRequestPermissionsResult checks it before
     * re-running setup.
     */
    private GoogleMap mMap;
    private String lat_saved;
    private String lon_saved;
    private String Lat1_string;
    private String Lon1_string;
    /**
     * Float copies of the coordinates, used by the restore step in onMapReady and by the map-click
     * handler.
     */
    private Float Lat;
    private Float Lon;
    /**
     * The current coordinates shared by every input path. Each path overwrites them before the
     * tilt bands read them.
     */
    private Double lat;
    private Double lon;
    private String latt;
    private String lonn;
    private Toolbar mToolbar;
    private TextView lat_view;
    private TextView lon_view;
    /**
     * tilt is the last computed tilt in degrees; tilt_r is the raw value of the lowest band before
     * it is clamped at zero.
     */
    private Double tilt;
    private Double tilt_r;
    /**
     * tilt_string is tilt with one decimal. world_side is "south" for latitudes of zero and above
     * and "north" for southern latitudes.
     */
    private String tilt_string;
    private String world_side;

    private Boolean screenOn = false;
    private Boolean status_remove_ads = false;
    private String status_remove_ads_str;
    private int counter_ads = 0;

    SharedPreferences.OnSharedPreferenceChangeListener mListener;

    private Boolean CompassIsShown = false;
    private ImageButton btn_facing, btn_maptype, btn_search;
    private TextView azimuth_number, daily_date_tv;
    private ImageView direction_arrow;
    /**
     * Camera bearing in degrees and its eight-point label, both refreshed by the camera-move
     * listener while it is installed.
     */
    private Float counter_orientation = 0.0f;
    private String side_detailed = "N";
    private Double optimal_orientation_double;

    private LocationManager locationManager;
    /**
     * Passed to requestPermissions in onCreate and matched in onRequestPermissionsResult; it only
     * has to differ from other request codes this activity uses.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_layout);

        // Kept in a field; nothing in this activity reads it afterwards.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        SharedPreferences screenSP = PreferenceManager.getDefaultSharedPreferences(this);
        screenOn = screenSP.getBoolean("key_screen_on", false);

        // A missing value falls back to "false". Boolean.valueOf returns true only for "true",
        // ignoring case, so any other stored text also reads as false.
        status_remove_ads_str = PreferenceManager.getDefaultSharedPreferences(this).getString("status_remove_ads", null);
        if (status_remove_ads_str == null) {

            status_remove_ads_str ="false";
        }
        status_remove_ads = Boolean.valueOf(status_remove_ads_str);

        btn_maptype = findViewById(R.id.btn_maptype);
        btn_facing = findViewById(R.id.btn_facing);
        btn_search = findViewById(R.id.btn_search);
        azimuth_number = findViewById(R.id.azimuth_number);
        direction_arrow = findViewById(R.id.direction_arrow);

        // Applies the saved keep-screen-on choice once at start; the listener below handles later
        // changes.
        if (screenOn == false) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Turn ON
        }

        mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                // Runs on a change to any key, not just this one. It re-reads the setting, writes
                // it back unchanged, and re-applies the window flag.
                screenOn = sharedPreferences.getBoolean("key_screen_on", false);
                SharedPreferences.Editor mEditor = sharedPreferences.edit();
                mEditor.putBoolean("key_screen_on", screenOn);
                mEditor.apply();

                if (screenOn == false) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Turn ON
                }
            }
        };
        // SharedPreferences holds registered listeners only weakly, so the mListener field keeps
        // this one alive. onDestroy unregisters it.
        screenSP.registerOnSharedPreferenceChangeListener(mListener);

        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Returns at once; onMapReady runs later, once the map is ready, and may run before the
        // permission answer below arrives.
        mMapFragment.getMapAsync(this);

        GoogleMapOptions options = new GoogleMapOptions();
        options.mapType(GoogleMap.MAP_TYPE_SATELLITE)
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .tiltGesturesEnabled(false);

        lat_view = findViewById(R.id.lat);
        lon_view = findViewById(R.id.lon);

        mToolbar = findViewById(R.id.toolbar_map);
        setSupportActionBar(mToolbar);

        // The up arrow ends in onSupportNavigateUp, which hands off to onBackPressed.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The request is asynchronous. onMapReady can run before the user answers, and it then
        // leaves through the no-permission exit until onRequestPermissionsResult runs it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //if the Android is version 6.0 or later
            if (ContextCompat.checkSelfPermission(this, //Check permission
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                //request permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            }
        }


        // These keys are written by all three input paths, so they hold the last chosen point.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        lat_saved = sharedPref.getString("lat_saved", null);
        lon_saved = sharedPref.getString("lon_saved", null);

        // When neither key is saved, the user is prompted and "0.000" defaults are used, so the
        // parse below has a number to read and the views show zeros.
        if (lat_saved == null && lon_saved == null) {

            Toast.makeText(this,"Please mark your desired location on the Map.",Toast.LENGTH_LONG).show();
            latt = "0.000";
            lonn = "0.000";
        } else {
            latt = lat_saved;
            lonn = lon_saved;
        }

        lat = Double.parseDouble(latt);
        lon = Double.parseDouble(lonn);

        lat_view.setText(latt);
        lon_view.setText(lonn);

        // Six latitude bands: [0,24), [24,54), [54,90], (-34,0), (-58,-34], [-90,-58]. The same
        // bands are repeated in onMyLocationClick, the search dialog and the map click; change all
        // four together.
        if( lat>=0 && lat<24 ) {

            // Worked example: lat 10 gives 0.15 + 8.432 - 0.2637 = 8.3183, so tilt_string is
            // "8.3". At lat 0 the raw value is -0.2637, which the clamp below turns into 0.0.
            // onCreate keeps the tilt only in fields and writes nothing to preferences.
            tilt_r = ((0.0015) * lat * lat) + ((0.8432) * lat) - 0.2637;
                    if (tilt_r <= 0) {
                        tilt = 0.0;
                    }
                    else {
                        tilt = tilt_r;
                    }
            // Locale.US forces a dot as the decimal mark whatever the device locale, so the stored
            // text is the same on every device.
            tilt_string = String.format(Locale.US,"%.1f", tilt);
            world_side = "south";
        }

        if( lat>=24 && lat<54 ) {

            // Worked example: lat 45 gives -6.6825 + 45.2385 - 1.3726 = 37.1834, so "37.2".
            tilt = ((-0.0033) * lat * lat) + ((1.0053) * lat) - 1.3726;
            tilt_string = String.format(Locale.US,"%.1f", tilt);
            world_side = "south";
        }

        if( lat>=54 && lat<=90 ) {

            // Worked example: lat 60 gives 1.44 + 23.82 + 19.739 = 44.999, so "45.0".
            tilt = ((0.0004) * lat * lat) + ((0.3970) * lat) + 19.7390;
            tilt_string = String.format(Locale.US,"%.1f", tilt);
            world_side = "south";
        }

        if( lat>-34 && lat<0 ) {

            // Worked example: lat -20 gives -0.72 + 18.524 + 0.2544 = 18.0584, so "18.1". The
            // minus before the linear term makes the tilt positive for southern latitudes.
            tilt = ((-0.0018) * lat * lat) - ((0.9262) * lat) + 0.2544;
            tilt_string = String.format(Locale.US,"%.1f", tilt);
            world_side = "north";
        }

        if( lat>-58 && lat<=-34 ) {

            // Worked example: lat -40 gives -10.56 + 50.18 - 5.1009 = 34.5191, so "34.5".
            tilt = ((-0.0066) * lat * lat) - ((1.2545) * lat) - 5.1009;
            tilt_string = String.format(Locale.US,"%.1f", tilt);
            world_side = "north";
        }

        if( lat>=-90 && lat<=-58 ) {

            // Worked example: lat -70 gives 16.66 - 6.153 + 39.116 = 49.623, so "49.6".
            tilt = ((0.0034) * lat * lat) + ((0.0879) * lat) + 39.1160;
            tilt_string = String.format(Locale.US,"%.1f", tilt);
            world_side = "north";
        }
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
        // Removes the previous marker, so only one marker is ever shown.
        mMap.clear();
        MarkerOptions marker = new MarkerOptions().position(
                new LatLng(location.getLatitude(), location.getLongitude()));

        mMap.addMarker(marker);

        // The coordinates pass through float before formatting, and the tilt bands below read the
        // same float values. For example, 48.2 formats as "48.200".
        Float Lat1 = (float) location.getLatitude();
        Float Lon1 = (float) location.getLongitude();

        Lat1_string = String.format(Locale.US,"%.3f", Lat1);
        Lon1_string = String.format(Locale.US,"%.3f", Lon1);

        lat_view.setText(Lat1_string);
        lon_view.setText(Lon1_string);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Unlike the map-click path, this also writes "my_latitude" and "my_longitude".
        editor.putString("lat_saved", Lat1_string);
        editor.putString("lon_saved", Lon1_string);
        editor.putString("my_latitude", Lat1_string);
        editor.putString("my_longitude", Lon1_string);
        editor.apply();

        // Reuses the shared lat/lon fields so the bands below match the ones in onCreate.
        lat = Double.valueOf(Lat1);
        lon = Double.valueOf(Lon1);

        if( lat>=0 && lat<24 ) {

            tilt_r = ((0.0015) * lat * lat) + ((0.8432) * lat) - 0.2637;
            if (tilt_r <= 0) {
                tilt = 0.0;
            }
            else {
                tilt = tilt_r;
            }
            tilt_string = String.format(Locale.US,"%.1f", tilt);
            world_side = "south";
        }

        if( lat>=24 && lat<54 ) {

            tilt = ((-0.0033) * lat * lat) + ((1.0053) * lat) - 1.3726;
            tilt_string = String.format(Locale.US,"%.1f", tilt);
            world_side = "south";
        }

        if( lat>=54 && lat<=90 ) {

            tilt = ((0.0004) * lat * lat) + ((0.3970) * lat) + 19.7390;
            tilt_string = String.format(Locale.US,"%.1f", tilt);
            world_side = "south";
        }

        if( lat>-34 && lat<0 ) {

            tilt = ((-0.0018) * lat * lat) - ((0.9262) * lat) + 0.2544;
            tilt_string = String.format(Locale.US,"%.1f", tilt);
            world_side = "north";
        }

        if( lat>-58 && lat<=-34 ) {

            tilt = ((-0.0066) * lat * lat) - ((1.2545) * lat) - 5.1009;
            tilt_string = String.format(Locale.US,"%.1f", tilt);
            world_side = "north";
        }

        if( lat>=-90 && lat<=-58 ) {

            tilt = ((0.0034) * lat * lat) + ((0.0879) * lat) + 39.1160;
            tilt_string = String.format(Locale.US,"%.1f", tilt);
            world_side = "north";
        }

        // The same editor is reused after the apply above; this second apply commits tilt_saved.
        // If no band matched, tilt_string keeps its previous value.
        editor.putString("tilt_saved", tilt_string);
        editor.apply();

    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        mMap = googleMap;


        // The compass readout starts hidden and shows only after the facing button is pressed.
        azimuth_number.setVisibility(View.GONE);
        direction_arrow.setVisibility(View.GONE);
        btn_facing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the readout on and off, and shows the toggle state through the button
                // colour.
                if (CompassIsShown == false) {
                    btn_facing.setBackgroundColor(ColorTemplate.rgb("#F9AA33"));
                    CompassIsShown = true;
                    azimuth_number.setVisibility(View.VISIBLE);
                    direction_arrow.setVisibility(View.VISIBLE);
                }
                else {
                    btn_facing.setBackgroundColor(ColorTemplate.rgb("#EFEDED"));
                    CompassIsShown = false;
                    azimuth_number.setVisibility(View.GONE);
                    direction_arrow.setVisibility(View.GONE);
                }

                // A new camera-move listener is installed on every press, replacing the previous
                // one. It stays installed after the readout is hidden, so it keeps updating the
                // hidden text.
                mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        // The bearing is in degrees clockwise from north, in the range [0, 360).
                        counter_orientation = mMap.getCameraPosition().bearing;

                        // Each point covers a 45° sector centred on it. Lower bounds are exclusive
                        // and upper bounds inclusive, so 22.5 reads "N", 30 reads "NE", and 350
                        // wraps to "N".
                        if (counter_orientation > 337.5f || (counter_orientation >= 0 && counter_orientation <= 22.5f)) {
                            side_detailed = "N";
                        }
                        if (counter_orientation > 22.5f && counter_orientation <= 67.5f) {
                            side_detailed = "NE";
                        }
                        if (counter_orientation > 67.5f && counter_orientation <= 112.5f) {
                            side_detailed = "E";
                        }
                        if (counter_orientation > 112.5f && counter_orientation <= 157.5f) {
                            side_detailed = "SE";
                        }
                        if (counter_orientation > 157.5f && counter_orientation <= 202.5f) {
                            side_detailed = "S";
                        }
                        if (counter_orientation > 202.5f && counter_orientation <= 247.5f) {
                            side_detailed = "SW";
                        }
                        if (counter_orientation > 247.5f && counter_orientation <= 292.5f) {
                            side_detailed = "W";
                        }
                        if (counter_orientation > 292.5f && counter_orientation <= 337.5f) {
                            side_detailed = "NW";
                        }
                        // Rounds for display only; for example, a bearing of 157.6 shows "158°,
                        // S".
                        azimuth_number.setText(Math.round(counter_orientation) + "°, " + side_detailed);
                    }
                });
            }
        });

        btn_maptype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button switches between hybrid and normal, so any other current type,
                // including the starting one, goes to hybrid.
                if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) { // normal
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    btn_maptype.setBackgroundColor(ColorTemplate.rgb("#EFEDED"));
                    // The readout text is dark on the normal map and white over hybrid imagery, so
                    // it stays readable on both.
                    azimuth_number.setTextColor(ColorTemplate.rgb("#344955"));
                }
                else { // hybrid
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    btn_maptype.setBackgroundColor(ColorTemplate.rgb("#F9AA33"));
                    azimuth_number.setTextColor(ColorTemplate.rgb("#FFFFFF"));
                }
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a dialog with two numeric fields stacked vertically. All parsing and
                // checking happens in the Confirm handler.
                AlertDialog.Builder builder = new AlertDialog.Builder(Location_Activity.this);

                builder.setTitle("Get Location by Coordinates");
                builder.setMessage("Latitude [-90, 90]      Longitude [-180, 180]");

                final EditText latitudeA = new EditText(Location_Activity.this);
                // Allows a sign and a decimal point, but the keyboard alone does not guarantee a
                // well-formed number; the pattern below does the checking.
                latitudeA.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                latitudeA.setHint("Latitude");

                final EditText longitudeA = new EditText(Location_Activity.this);
                longitudeA.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                longitudeA.setHint("Longitude");

                LinearLayout layout = new LinearLayout(Location_Activity.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(latitudeA);
                layout.addView(longitudeA);

                builder.setView(layout);

                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Resets the soft-input mode on both Confirm and Cancel.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        String latitude = latitudeA.getText().toString();
                        // The pattern accepts an optional minus, digits, and an optional fraction
                        // with at least one digit. "12.5" and "-7" pass, while ".5", "12." and
                        // "+3" fail. An empty or failing field silently becomes 0.0 and never
                        // reaches the toast below.
                        if (!latitude.isEmpty() && latitude.matches("^-?[0-9]\\d*(\\.\\d+)?$")) {
                            lat = Double.parseDouble(latitude);
                        } else {
                            lat=0.0;
                        }
                        String longitude = longitudeA.getText().toString();
                        // Same pattern and same 0.0 fallback as latitude.
                        if (!longitude.isEmpty() && longitude.matches("^-?[0-9]\\d*(\\.\\d+)?$")) {
                            lon = Double.parseDouble(longitude);
                        } else {
                            lon=0.0;
                        }

                        // Inclusive bounds, like the outer tilt bands.
                        if (lat>=-90 && lat<=90 && lon>=-180 && lon<=180) {

                            // Same bands as onCreate. Here the tilt is also saved.
                            if( lat>=0 && lat<24 ) {

                                tilt_r = ((0.0015) * lat * lat) + ((0.8432) * lat) - 0.2637;
                                if (tilt_r <= 0) {
                                    tilt = 0.0;
                                }
                                else {
                                    tilt = tilt_r;
                                }
                                tilt_string = String.format(Locale.US,"%.1f", tilt);
                                world_side = "south";
                            }

                            if( lat>=24 && lat<54 ) {

                                tilt = ((-0.0033) * lat * lat) + ((1.0053) * lat) - 1.3726;
                                tilt_string = String.format(Locale.US,"%.1f", tilt);
                                world_side = "south";
                            }

                            if( lat>=54 && lat<=90 ) {

                                tilt = ((0.0004) * lat * lat) + ((0.3970) * lat) + 19.7390;
                                tilt_string = String.format(Locale.US,"%.1f", tilt);
                                world_side = "south";
                            }

                            if( lat>-34 && lat<0 ) {

                                tilt = ((-0.0018) * lat * lat) - ((0.9262) * lat) + 0.2544;
                                tilt_string = String.format(Locale.US,"%.1f", tilt);
                                world_side = "north";
                            }

                            if( lat>-58 && lat<=-34 ) {

                                tilt = ((-0.0066) * lat * lat) - ((1.2545) * lat) - 5.1009;
                                tilt_string = String.format(Locale.US,"%.1f", tilt);
                                world_side = "north";
                            }

                            if( lat>=-90 && lat<=-58 ) {

                                tilt = ((0.0034) * lat * lat) + ((0.0879) * lat) + 39.1160;
                                tilt_string = String.format(Locale.US,"%.1f", tilt);
                                world_side = "north";
                            }

                            // The tilt is committed first; the same editor then collects the
                            // coordinates further down.
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Location_Activity.this);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("tilt_saved", tilt_string);
                            editor.apply();

                            // Zooms to 12 on the entered point. clear removes the old marker, and
                            // this path adds no new one.
                            LatLng destination = new LatLng(lat, lon);
                            mMap.clear();
                            CameraUpdate startingLocation = CameraUpdateFactory.newLatLngZoom(destination, 12.0f);
                            mMap.animateCamera(startingLocation);

                            // Formats to three decimals; for example, 51.50735 becomes "51.507".
                            Lat1_string = String.format(Locale.US,"%.3f", lat);
                            Lon1_string = String.format(Locale.US,"%.3f", lon);

                            lat_view.setText(Lat1_string);
                            lon_view.setText(Lon1_string);

                            // Writes the same four keys as the my-location path, through the
                            // editor already applied once above.
                            editor.putString("lat_saved", Lat1_string);
                            editor.putString("lon_saved", Lon1_string);
                            editor.putString("my_latitude", Lat1_string);
                            editor.putString("my_longitude", Lon1_string);
                            editor.apply();
                        }
                        else {

                            // Shown only for a parsed value outside the range, such as latitude
                            // 95. By then lat and lon already hold those out-of-range values, and
                            // nothing is stored.
                            Toast.makeText(getApplicationContext(), "Please enter valid coordinates.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                });
                builder.show();
            }
        });



        // Without fine or coarse location the method returns here. The saved marker, the starting
        // camera and the map-click listener are then set up once the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Enabling the my-location layer needs location permission, which is why these three calls
        // come after the check.
        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);


        // Read again here because the map can become ready, or be set up again after a grant,
        // after onCreate's read.
        SharedPreferences sharedPreff = PreferenceManager.getDefaultSharedPreferences(this);
        lat_saved = sharedPreff.getString("lat_saved", null);
        lon_saved = sharedPreff.getString("lon_saved", null);

        if (lat_saved != null && lon_saved != null) {
            lat_view.setText(lat_saved);
            lon_view.setText(lon_saved);
        } else {
            // Same zero defaults as onCreate, so the float parse below always has text to read.
            lat_saved = "0.000";
            lon_saved = "0.000";
            lat_view.setText(lat_saved);
            lon_view.setText(lon_saved);
        }

        mMap.clear();
        // Parsed as float, like the other marker paths, before building the LatLng.
        Lat = Float.parseFloat(lat_saved);
        Lon = Float.parseFloat(lon_saved);
        LatLng destination = new LatLng(Lat, Lon);
        mMap.addMarker(new MarkerOptions().position(destination));

        // Checks the preference again rather than lat_saved, because lat_saved has just been
        // replaced with "0.000". A saved point gets zoom 6; the zero default gets zoom 1, a
        // whole-world view.
        if (sharedPreff.getString("lat_saved", null) != null) {
            CameraUpdate startingLocation = CameraUpdateFactory.newLatLngZoom(destination, 6.0f);
            mMap.animateCamera(startingLocation);
        } else {
            CameraUpdate startingLocation = CameraUpdateFactory.newLatLngZoom(destination, 1.0f);
            mMap.animateCamera(startingLocation);
        }


        // Installed only when permission is held. Without it, the map ignores taps and only the
        // search dialog can set a point.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                mMap.clear();
                // The tap position is rounded to float, and lat/lon are widened back from that
                // float, so display, storage and tilt all use the same value.
                Lat = (float) point.latitude;
                Lon = (float) point.longitude;
                lat = (double) Lat;
                lon = (double) Lon;

                Lat1_string = String.format(Locale.US,"%.3f", Lat);
                Lon1_string = String.format(Locale.US,"%.3f", Lon);

                lat_view.setText(Lat1_string);
                lon_view.setText(Lon1_string);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Location_Activity.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Writes only "lat_saved" and "lon_saved", not "my_latitude" or "my_longitude" as
                // the other two paths do.
                editor.putString("lat_saved", Lat1_string);
                editor.putString("lon_saved", Lon1_string);
                editor.apply();

                // Same six bands as onCreate; the result is saved below.
                if( lat>=0 && lat<24 ) {

                    tilt_r = ((0.0015) * lat * lat) + ((0.8432) * lat) - 0.2637;
                    if (tilt_r <= 0) {
                        tilt = 0.0;
                    }
                    else {
                        tilt = tilt_r;
                    }
                    tilt_string = String.format(Locale.US,"%.1f", tilt);
                    world_side = "south";
                }

                if( lat>=24 && lat<54 ) {

                    tilt = ((-0.0033) * lat * lat) + ((1.0053) * lat) - 1.3726;
                    tilt_string = String.format(Locale.US,"%.1f", tilt);
                    world_side = "south";
                }

                if( lat>=54 && lat<=90 ) {

                    tilt = ((0.0004) * lat * lat) + ((0.3970) * lat) + 19.7390;
                    tilt_string = String.format(Locale.US,"%.1f", tilt);
                    world_side = "south";
                }

                if( lat>-34 && lat<0 ) {

                    tilt = ((-0.0018) * lat * lat) - ((0.9262) * lat) + 0.2544;
                    tilt_string = String.format(Locale.US,"%.1f", tilt);
                    world_side = "north";
                }

                if( lat>-58 && lat<=-34 ) {

                    tilt = ((-0.0066) * lat * lat) - ((1.2545) * lat) - 5.1009;
                    tilt_string = String.format(Locale.US,"%.1f", tilt);
                    world_side = "north";
                }

                if( lat>=-90 && lat<=-58 ) {

                    tilt = ((0.0034) * lat * lat) + ((0.0879) * lat) + 39.1160;
                    tilt_string = String.format(Locale.US,"%.1f", tilt);
                    world_side = "north";
                }

                editor.putString("tilt_saved", tilt_string);
                editor.apply();

                LatLng latLng = new LatLng(lat,lon);

                // Puts a visible marker on the tapped point and opens its info window.
                MarkerOptions markerOptions1 = new MarkerOptions().position(latLng).visible(true);
                Marker marker2 = mMap.addMarker(markerOptions1);
                markerOptions1.anchor(0.0f, 0.5f);
                marker2.showInfoWindow();

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, because a single permission was requested.
        // Running onMapReady again replaces every click listener it set before.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The map may have come up before the answer, and then it left without location.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mMap != null) {
            onMapReady(mMap);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the listener stops touching this window once
        // the activity is gone.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(mListener);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act exactly like the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {

        // With CLEAR_TOP, if Maps_Drawer_Activity is already in the task, the activities above it
        // are finished and it comes to the front. The super call then finishes this activity.
        Intent intent = new Intent(this, Maps_Drawer_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }
}
