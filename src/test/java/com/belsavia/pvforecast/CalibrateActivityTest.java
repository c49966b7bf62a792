/*
 * Robolectric tests for the calibration screen. They seed the default shared preferences, build
 * the activity and turn its Croller dial, either by touch or by setProgress. They then read back
 * the factor, the scaled power and the power-cut warning. The dial's progress maps to a factor of
 * progress/100, shown with two decimals. Leaving by Up or Back stores that factor under
 * calib_factor_str and returns to the start screen. Each test seeds before opening, because the
 * screen reads the stored values when it is created.
 */
package com.belsavia.pvforecast;

import static com.belsavia.pvforecast.Host.prefs;
import static com.belsavia.pvforecast.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.sdsmdg.harjot.crollerTest.Croller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalibrateActivityTest {
    private CalibrateActivity activity;
    private Croller dial;

    private void open() {
        activity = Robolectric.buildActivity(CalibrateActivity.class).setup().get();
        dial = activity.findViewById(R.id.croller);
    }

    @Test
    public void dialSetsTheFactorAndUpStoresIt() {
        // Power 2.0 with no stored factor, so the screen shows it unscaled until the dial moves.
        prefs().edit().putString("current_power_str", "2.0").putString("current_time", "13:10").commit();
        open();
        assertEquals("Current Power at 13:10", text(activity, R.id.text_details_id));
        assertEquals("2.0", text(activity, R.id.text_current_pow));

        // The dial runs clockwise from 45° past its bottom: its top is the midpoint, its right 5/6.
        Host.touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, 0);
        // Touching the top sets the midpoint, progress 100, which is factor 1.00.
        assertEquals("1.00", text(activity, R.id.calibration_factor));
        Host.touch(dial, MotionEvent.ACTION_MOVE, dial.getWidth(), dial.getHeight() / 2f);
        Host.touch(dial, MotionEvent.ACTION_UP, dial.getWidth(), dial.getHeight() / 2f);
        // With the midpoint at 100 the sweep is 200, so 5/6 of it rounds to 167: factor 1.67, and
        // power 2.0 × 1.67 = 3.34.
        assertEquals("1.67", text(activity, R.id.calibration_factor));
        assertEquals("3.34", text(activity, R.id.text_current_pow));

        // Up stores the factor shown, not the scaled power.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals("1.67", prefs().getString("calib_factor_str", null));
        Host.assertBackAtTheStart(activity);
    }

    @Test
    public void factorOnBothSidesOfTheMidpointAndThePowerCut() {
        // The limit is stored as a float, the power as a string. The limit applies to the scaled
        // power: 3.0 × 1.20 = 3.60 reaches 3.6 and cuts, while 3.0 × 1.19 = 3.57 stays below it.
        prefs().edit().putString("current_power_str", "3.0").putFloat("total_power_BOTH_INV_LIMIT", 3.6f).commit();
        open();
        // Progress 70 gives 0.70, so 3.0 × 0.70 = 2.10, below the limit, and no warning shows.
        dial.setProgress(70);
        assertEquals("0.70", text(activity, R.id.calibration_factor));
        assertEquals("2.10", text(activity, R.id.text_current_pow));
        assertEquals("", text(activity, R.id.attention));

        dial.setProgress(120);
        assertEquals("1.20", text(activity, R.id.calibration_factor));
        assertEquals("POWER CUT", text(activity, R.id.attention));
        assertTrue(text(activity, R.id.attention_info).startsWith("You have reached the limit"));

        dial.setProgress(119);
        // Dropping below the limit again clears both warning texts, not only the heading.
        assertEquals("", text(activity, R.id.attention));
        assertEquals("", text(activity, R.id.attention_info));
    }

    @Test
    public void storedFactorIsDividedOutOnReopening() {
        // The stored power 3.3 already includes the stored factor 1.10, so the screen divides it
        // out to a raw 3.0. The new factor 1.20 then gives 3.60, not 3.3 × 1.20 = 3.96.
        prefs().edit().putString("current_power_str", "3.3").putString("calib_factor_str", "1.10").commit();
        open();
        dial.setProgress(120);
        assertEquals("3.60", text(activity, R.id.text_current_pow));

        // Back replaces the old stored factor with the new one.
        activity.onBackPressed();
        assertEquals("1.20", prefs().getString("calib_factor_str", null));
    }
}
