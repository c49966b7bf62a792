/*
 * Robolectric tests for the design screen, where the user sets the power, tilt and azimuth of one
 * or two panel arrays and sees the facing and tilts suggested for the stored site. Values can be
 * set by slider, by arrow or by typing into a field. The helpers click, type, and touch a slider
 * at a share of its width through Host. Each test seeds preferences, and the clock where the sun's
 * position matters, before opening. Leaving by Back or Up validates every field and stores it, or
 * its fallback with one toast per invalid entry, then returns to the start screen. The array 2
 * switch alone is stored as soon as it changes.
 */
package com.belsavia.pvforecast;

import static com.belsavia.pvforecast.Host.prefs;
import static com.belsavia.pvforecast.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DesignActivityTest {
    private DesignActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(DesignActivity.class).setup().get();
    }

    /**
     * performClick runs the view's click listener directly, with no touch needed.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void type(int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /**
     * Goes through a touch at that share of the slider's width, so the slider's own touch handling
     * sets the value.
     */
    private void slide(int id, float share) {
        Host.slide(activity.findViewById(id), share);
    }

    @Test
    public void showsFacingAndTiltsForTheStoredSite() {
        // The clock fixes the date for the daily tilt: noon on the December solstice.
        Host.clock("Europe/Athens", 2031, 12, 21, 12, 0);
        prefs().edit().putString("lat_saved", "45.000").putString("lon_saved", "10.000")
                .putString("city_saved", "Milano").commit();
        open();

        assertEquals("Milano", text(activity, R.id.city_saved_tv));
        // The latitude is shown as stored. The longitude goes through a number conversion, so
        // 10.000 becomes 10.0.
        assertEquals("Lat 45.000 Lon 10.0", text(activity, R.id.coordinates_tv));
        // A northern latitude gives a south facing, azimuth 180°.
        assertEquals("South (Az. 180°)", text(activity, R.id.optimal_facing_tv));
        assertEquals("71°", text(activity, R.id.daily_tilt_tv));
        assertEquals("37°", text(activity, R.id.optimal_tilt_tv));
    }

    @Test
    public void southernSiteFacesNorth() {
        Host.clock("Europe/Athens", 2031, 12, 21, 12, 0);
        prefs().edit().putString("lat_saved", "-20.000").putString("lon_saved", "20.000").commit();
        open();

        // No city is stored, so the name falls back to RV Solar.
        assertEquals("RV Solar", text(activity, R.id.city_saved_tv));
        // A negative latitude turns the facing north, azimuth 0°.
        assertEquals("North (Az. 0°)", text(activity, R.id.optimal_facing_tv));
        // In its summer the sun stands near the zenith: flat is best.
        assertEquals("0°", text(activity, R.id.daily_tilt_tv));
        // The yearly optimal tilt grows with the distance from the equator: 18° at -20, 32° at
        // 37.98 and 37° at 45.
        assertEquals("18°", text(activity, R.id.optimal_tilt_tv));
    }

    @Test
    public void withoutASiteUsesAthens() {
        open();
        // With no lat_saved, the site falls back to the same Athens coordinates that the city test
        // stores.
        assertEquals("Lat 37.9838 Lon 23.7275", text(activity, R.id.coordinates_tv));
        assertEquals("32°", text(activity, R.id.optimal_tilt_tv));
    }

    @Test
    public void slidersAndArrowsSetTheArray() {
        open();
        // The arrows step on from the values shown when the screen opens.
        click(R.id.arrow_power_plus);
        // The screen opens at 360, 22 and 180, so one step each gives 361, 23 and 179.
        assertEquals("361", text(activity, R.id.power_value_tv));
        click(R.id.arrow_tilt_plus);
        assertEquals("23", text(activity, R.id.tilt_value_tv));
        click(R.id.arrow_azimuth_minus);
        assertEquals("179", text(activity, R.id.azimuth_value_tv));

        slide(R.id.slider_power, 0.5f);
        // The power slider spans up to 1000, and half its width gives 500.
        assertEquals("500", text(activity, R.id.power_value_tv));
        click(R.id.arrow_power_minus);
        // The arrows then step from the slider's value, not from the opening one.
        assertEquals("499", text(activity, R.id.power_value_tv));
        slide(R.id.slider_azimuth, 0.25f);
        // The azimuth slider spans 0 to 360, so a quarter of its width gives 90.
        assertEquals("90", text(activity, R.id.azimuth_value_tv));
    }

    @Test
    public void arrowsStopAtTheRangeEnds() {
        open();
        // An arrow pressed past an end leaves the value at that end: tilt stays within 0 to 90,
        // and power goes no higher than 1000.
        slide(R.id.slider_tilt, 0f);
        click(R.id.arrow_tilt_minus);
        assertEquals("0", text(activity, R.id.tilt_value_tv));
        slide(R.id.slider_tilt, 1f);
        click(R.id.arrow_tilt_plus);
        assertEquals("90", text(activity, R.id.tilt_value_tv));
        slide(R.id.slider_power, 1f);
        click(R.id.arrow_power_plus);
        assertEquals("1000", text(activity, R.id.power_value_tv));
    }

    @Test
    public void tapOnTheBackgroundHidesTheKeyboard() {
        open();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(activity.findViewById(R.id.power_value_tv), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // The city label's parent is the background view whose click hides the keyboard.
        View background = ((View) activity.findViewById(R.id.city_saved_tv).getParent());
        background.performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void array2SwitchIsStoredAtOnceAndRestored() {
        open();
        assertEquals("OFF", text(activity, R.id.text_locker));
        // While the switch is off, the second array's slider and labels are GONE, so they take no
        // space.
        assertEquals(View.GONE, activity.findViewById(R.id.slider_power2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txt2_tilt).getVisibility());

        click(R.id.array2_switch);
        assertEquals("ON", text(activity, R.id.text_locker));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slider_power2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt2_tilt).getVisibility());
        // The switch is stored when it changes, before the screen is left.
        assertTrue(prefs().getBoolean("key_checked_switch", false));

        // Reopening reads key_checked_switch back, so the switch and the second array's controls
        // come up on. Its power opens at 160 and steps by one.
        open();
        assertTrue(((CompoundButton) activity.findViewById(R.id.array2_switch)).isChecked());
        assertEquals("ON", text(activity, R.id.text_locker));
        assertEquals("160", text(activity, R.id.power_value_tv2));
        click(R.id.arrow_power_plus2);
        assertEquals("161", text(activity, R.id.power_value_tv2));
    }

    @Test
    public void backStoresEveryFieldAndReturnsToTheStart() {
        open();
        type(R.id.power_value_tv, "275");
        type(R.id.tilt_value_tv, "30.5");
        activity.onBackPressed();

        assertEquals("275", prefs().getString("module_power_saved", null));
        // The inverter power is stored equal to array 1's module power.
        assertEquals("275", prefs().getString("inverter_power_saved", null));
        assertEquals("30.5", prefs().getString("tilt_angle_saved", null));
        assertEquals("180", prefs().getString("azimuth_saved", null));
        // Nothing was stored for array 2, so the values it opens with, 160, 25 and 100, are
        // written.
        assertEquals("160", prefs().getString("module_power_saved2", null));
        assertEquals("25", prefs().getString("tilt_angle_saved2", null));
        assertEquals("100", prefs().getString("azimuth_saved2", null));
        // The total efficiency is stored as text with two decimals.
        assertEquals("0.90", prefs().getString("total_effciciency_saved", null));
        // Only invalid entries show a toast, so valid fields leave none.
        assertNull(ShadowToast.getTextOfLatestToast());
        Host.assertBackAtTheStart(activity);

        open();
        // Reopening shows the stored text exactly, decimal included.
        assertEquals("275", text(activity, R.id.power_value_tv));
        assertEquals("30.5", text(activity, R.id.tilt_value_tv));
    }

    @Test
    public void backKeepsTheSavedArray2WhileItsSwitchIsOff() {
        // Array 2's stored values are loaded into its fields even while its switch is off, so Back
        // writes them back unchanged.
        prefs().edit().putString("module_power_saved2", "420").putString("tilt_angle_saved2", "40")
                .putString("azimuth_saved2", "270").commit();
        open();
        activity.onBackPressed();
        assertEquals("420", prefs().getString("module_power_saved2", null));
        assertEquals("40", prefs().getString("tilt_angle_saved2", null));
        assertEquals("270", prefs().getString("azimuth_saved2", null));
    }

    @Test
    public void invalidFieldsStoreTheirFallbacks() {
        open();
        type(R.id.power_value_tv, "");
        type(R.id.tilt_value_tv, "-5");
        type(R.id.azimuth_value_tv, "1e3");
        // A point needs digits on both sides, and neither a sign nor exponent notation is
        // accepted. So 2., .5, +1, 1e3, -5 and the empty power are all invalid: six toasts.
        type(R.id.power_value_tv2, "2.");
        type(R.id.tilt_value_tv2, ".5");
        type(R.id.azimuth_value_tv2, "+1");
        // Up validates and stores exactly as Back does.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        // Some fallbacks differ from the values the screen opens with: 350 rather than 360 for
        // power, 30 rather than 22 for tilt, and 95 rather than 100 for array 2's azimuth.
        assertEquals("350", prefs().getString("module_power_saved", null));
        assertEquals("30", prefs().getString("tilt_angle_saved", null));
        assertEquals("180", prefs().getString("azimuth_saved", null));
        assertEquals("160", prefs().getString("module_power_saved2", null));
        assertEquals("25", prefs().getString("tilt_angle_saved2", null));
        assertEquals("95", prefs().getString("azimuth_saved2", null));
        assertEquals(6, ShadowToast.shownToastCount());
        assertEquals("Your entered an invalid number. Check again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoIconsOpenTheirDialogs() {
        open();
        // Each info icon opens an alert dialog with its own title.
        click(R.id.info_array1);
        assertEquals("RV Solar Configuration", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(R.id.info_distance);
        assertEquals("Split PV System Configuration", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
