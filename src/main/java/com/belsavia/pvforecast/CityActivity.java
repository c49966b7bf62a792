/*
 * Picks a city with the Places autocomplete screen, which opens as soon as this activity is
 * created, and turns the chosen name into coordinates. onCreate initializes Places with apiKey and
 * starts the search for a result. onActivityResult geocodes the chosen place name, saves latitude
 * and longitude as strings in default shared preferences, and opens Maps_Drawer_Activity. Every
 * reply to this request finishes the activity.
 */
package com.belsavia.pvforecast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CityActivity extends AppCompatActivity {

    private static final String TAG = "CityActivity";
    private TextView city_tv;
    /**
     * Tags the autocomplete request so onActivityResult can pick out its reply.
     */
    int AUTOCOMPLETE_REQUEST_CODE = 1;
    private String apiKey = "YOUR_PLACES_API_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.city_layout);

        // Initialize the SDK

       Places.initialize(getApplicationContext(), apiKey);
        // Create a new PlacesClient instance
        Places.createClient(this);

        // Set the fields to specify which types of place data to
// return after the user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME);

        // Start the autocomplete intent.

        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .setTypeFilter(TypeFilter.CITIES)
                .build(this);
        // Launched straight from onCreate, so the search appears at once, and its reply arrives in
        // onActivityResult.
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                // Logs only a fixed text, not the place details.
                Log.i(TAG, "Place: " );

                // Look up the coordinates of the chosen city and save them in preferences
                Geocoder localGeocoder = new Geocoder(this);
                double lat, lon;
                try {
                    // Asks for at most one match. The lookup can throw IOException, which the
                    // catch below handles.
                    List<Address> addressList = localGeocoder.getFromLocationName(place.getName(), 1);
                    // When no address matches, the stored coordinates stay as they were, but the
                    // map still opens below.
                    if (addressList != null && !addressList.isEmpty()) {
                        lat = addressList.get(0).getLatitude();
                        lon = addressList.get(0).getLongitude();
                        // Four decimals in US format, e.g. 52.520008 becomes "52.5200", with a dot
                        // separator whatever the device locale.
                        String lat_str = String.format(Locale.US, "%.4f", lat);
                        String lon_str = String.format(Locale.US, "%.4f", lon);
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("lat_saved", lat_str);
                        editor.putString("lon_saved", lon_str);
                        editor.apply();
                    }

                } catch (IOException e) {
                    // A geocoding failure is only printed, and the flow still goes on to the map
                    // with the old coordinates.
                    e.printStackTrace();
                }
                // Opens the map screen whether or not new coordinates were saved.
                Intent i = new Intent(this, Maps_Drawer_Activity.class);
                startActivity(i);
                finish();

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // An error reply carries a Status whose message is logged before the activity
                // finishes.
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, status.getStatusMessage());
            }
            // A cancelled or failed search goes back to the screen that opened this one.
            finish();
        }
    }
}
