/*
 * Robolectric tests for the city screen, which launches the Places autocomplete as soon as it is
 * created, then geocodes the returned name and stores the site. A shadow Geocoder answers name
 * lookups from a static map that each test refills. The helper drives the autocomplete activity by
 * hand and feeds its result back to the city screen. The tests cover a known name, whose
 * coordinates are stored to four decimals, and an unknown one, which keeps the stored site. They
 * also cover an empty entry, which logs an error and finishes without starting the start screen.
 */
package com.belsavia.pvforecast;

import static com.belsavia.pvforecast.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The shadow stands in for Geocoder in every test of this class, including inside the activity
 * under test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityActivityTest.DeviceGeocoder.class)
public class CityActivityTest {

    /**
     * The device's geocoder, for the name lookup that Robolectric's own shadow leaves to a
     * service it lacks on this SDK: it knows the places that a test gives it.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so every shadow instance the framework creates reads the same places. Static
         * state outlives a test, so it must be cleared before each one.
         */
        static final Map<String, Address> KNOWN = new HashMap<>();

        /**
         * Only the listener-based overload with bounds is shadowed. It ignores maxResults and the
         * bounds, and answers at once on the calling thread with zero or one address.
         */
        @Implementation
        protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude,
                Geocoder.GeocodeListener listener) {
            Address address = KNOWN.get(name);
            listener.onGeocode(address == null ? Collections.<Address>emptyList() : Collections.singletonList(address));
        }
    }

    private CityActivity city;

    @Before
    public void knowAthens() {
        Address athens = new Address(Locale.US);
        athens.setLatitude(37.98381);
        athens.setLongitude(23.72754);
        // Clearing first keeps places added by another test out of the lookup.
        DeviceGeocoder.KNOWN.clear();
        DeviceGeocoder.KNOWN.put("Athens", athens);
    }

    /** Opens the city screen, types the name into the autocomplete that it opens and confirms. */
    private void choose(String typed) {
        city = Robolectric.buildActivity(CityActivity.class).setup().get();
        // The city screen starts the autocomplete during setup, so its request is the next started
        // activity.
        Intent request = shadowOf(city).getNextStartedActivity();
        assertEquals(AutocompleteActivity.class.getName(), request.getComponent().getClassName());

        AutocompleteActivity autocomplete = Robolectric.buildActivity(AutocompleteActivity.class, request).setup().get();
        // The autocomplete's first content child holds the text field at index 0 and the confirm
        // control at index 1. These indexes follow that layout, and any change to it breaks them.
        ViewGroup screen = (ViewGroup) ((ViewGroup) autocomplete.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) screen.getChildAt(0)).setText(typed);
        screen.getChildAt(1).performClick();
        assertTrue(autocomplete.isFinishing());
        // Delivers the finished autocomplete's result code and intent to the city screen, as the
        // system would.
        shadowOf(city).receiveResult(request, shadowOf(autocomplete).getResultCode(), shadowOf(autocomplete).getResultIntent());
    }

    @Test
    public void chosenCityIsGeocodedAndStored() {
        choose("Athens");
        // 37.98381 is stored as 37.9838, and 23.72754 as 23.7275: four decimals each.
        assertEquals("37.9838", prefs().getString("lat_saved", null));
        assertEquals("23.7275", prefs().getString("lon_saved", null));
        Host.assertBackAtTheStart(city);
    }

    @Test
    public void unknownCityLeavesTheSiteAndReturns() {
        prefs().edit().putString("lat_saved", "45.000").putString("lon_saved", "10.000").commit();
        choose("Atlantis");
        // Atlantis is not in KNOWN, so the geocoder returns an empty list and the stored site
        // stays as seeded.
        assertEquals("45.000", prefs().getString("lat_saved", null));
        assertEquals("10.000", prefs().getString("lon_saved", null));
        Host.assertBackAtTheStart(city);
    }

    @Test
    public void emptyEntryIsAnErrorThatGoesBack() {
        choose("");
        assertNull(prefs().getString("lat_saved", null));
        // Unlike the other two cases, an empty entry finishes without starting the start screen.
        assertNull(shadowOf(city).getNextStartedActivity());
        assertTrue(city.isFinishing());
        assertEquals("No place was entered.", ShadowLog.getLogsForTag("CityActivity").get(0).msg);
    }
}
