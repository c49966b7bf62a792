/*
 * Drives PowerSimActivity under Robolectric from a fixed clock and stored preferences, checking
 * the per-second ticks of the clock and power readouts, play/pause, the time slider's look-ahead
 * and the loss percentages. Each test stores its preferences before open(), and a test that
 * changes them opens the screen again. seconds() moves the main looper's clock so that the ticks
 * run, and slide() and percent() set and read the widgets the assertions use.
 */
package com.belsavia.pvforecast;

import static com.belsavia.pvforecast.Host.prefs;
import static com.belsavia.pvforecast.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import me.zhanghai.android.materialplaypausedrawable.MaterialPlayPauseButton;
import me.zhanghai.android.materialplaypausedrawable.MaterialPlayPauseDrawable;

@RunWith(RobolectricTestRunner.class)
public class PowerSimActivityTest {
    private PowerSimActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(PowerSimActivity.class).setup().get();
        Host.idle();
    }

    private void seconds(int seconds) {
        // idleFor runs everything due on the main looper within that span, so seconds(1) lets one
        // tick through: 12:00:00 becomes 12:00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * share is the slider position as a fraction. In these tests 0.5 puts the clock 30 minutes
     * ahead of the live time, and 0.1 puts it six minutes ahead.
     */
    private void slide(float share) {
        Host.slide(activity.findViewById(R.id.time_slider), share);
    }

    private double percent(int id) {
        String shown = text(activity, id);
        // Readouts end in a space and a percent sign, which is cut off before parsing, so "70.55
        // %" gives 70.55. Text without that ending fails, with the text as the message.
        assertTrue(shown, shown.endsWith(" %"));
        return Double.parseDouble(shown.substring(0, shown.length() - 2));
    }


    @Test
    public void ticksRefreshClockAndPowerWhilePlaying() {
        Host.clock("Europe/Athens", 2031, 6, 21, 12, 0);
        open();
        MaterialPlayPauseButton play = activity.findViewById(R.id.play_pause);
        assertEquals(MaterialPlayPauseDrawable.State.Pause, play.getState());
        assertEquals("16 °C", text(activity, R.id.current_temp_tv));
        assertEquals("12:00:00", text(activity, R.id.current_time_tv));
        String power = text(activity, R.id.current_power_tv);
        seconds(1);
        assertEquals("12:00:01", text(activity, R.id.current_time_tv));

        // Pausing shows Play and holds the clock, so two more seconds leave it at 12:00:01.
        play.performClick();
        assertEquals(MaterialPlayPauseDrawable.State.Play, play.getState());
        seconds(2);
        assertEquals("12:00:01", text(activity, R.id.current_time_tv));
        // Resuming follows elapsed time, not the paused reading: four seconds after opening, the
        // clock reads 12:00:04.
        play.performClick();
        seconds(1);
        assertEquals("12:00:04", text(activity, R.id.current_time_tv));
        assertNotEquals(power, text(activity, R.id.current_power_tv));
    }

    @Test
    public void leavingTheScreenStopsTheTicks() {
        Host.clock("Europe/Athens", 2031, 6, 21, 12, 0);
        ActivityController<PowerSimActivity> screen = Robolectric.buildActivity(PowerSimActivity.class).setup();
        activity = screen.get();
        // Destroying the screen must end its ticks, so two further seconds leave the readout at
        // 12:00:00.
        screen.pause().stop().destroy();
        seconds(2);
        assertEquals("12:00:00", text(activity, R.id.current_time_tv));
    }

    @Test
    public void timeSliderLooksAheadPausesAndRecomputesTheLosses() {
        Host.clock("Europe/Athens", 2031, 6, 21, 12, 0);
        prefs().edit().putFloat("max_irradiation_hour", 2f).commit();
        open();
        // Sliding pauses the live ticks, so the button shows Play, and halfway gives 12:30:00.
        slide(0.5f);

        assertEquals("12:30:00", text(activity, R.id.current_time_tv));
        assertEquals(MaterialPlayPauseDrawable.State.Play,
                ((MaterialPlayPauseButton) activity.findViewById(R.id.play_pause)).getState());
        // The default clouds, 0.83, leave 0.85 * 0.17 + 0.15 of the clear-sky power.
        assertEquals(70.55, percent(R.id.weather_los_tv), 0.001);
        // The clouds leave 0.2945 of the clear-sky power, which is a 70.55 % weather loss.
        // Clipping must be exactly zero here.
        assertEquals(0, percent(R.id.clipping_los_tv), 0);
        // The performance ratio is the efficiency, 90 %, less the temperature losses.
        assertEquals(90, percent(R.id.performance_ratio_tv) + percent(R.id.temp_los_tv), 0.011);
        seconds(2);
        assertEquals("12:30:00", text(activity, R.id.current_time_tv));
    }

    @Test
    public void pastTheHourUsesTheNextHoursCloudsAndIcon() {
        // At 12:45 the look-ahead crosses the hour. Six minutes ahead stays on the current hour's
        // clear sky and icon. Thirty minutes ahead reaches 13:15 and takes hour_1's full cloud and
        // rain icon, where 0.85 * 0 + 0.15 leaves an 85 % loss.
        Host.clock("Europe/Athens", 2031, 6, 21, 12, 45);
        prefs().edit().putString("current_clouds_str", "0.0").putString("current_icon_str", "clear-day")
                .putFloat("hour_1_clouds_dd", 1f).putString("hour_1_icon_str", "rain")
                .putFloat("max_irradiation_hour", 2f).commit();
        open();
        seconds(1);
        double live = Double.parseDouble(text(activity, R.id.current_power_tv));
        slide(0.1f);
        // The offset is added to the live time, which had ticked to 12:45:01 before the slide.
        assertEquals("12:51:01", text(activity, R.id.current_time_tv));
        assertEquals(0, percent(R.id.weather_los_tv), 0);
        assertEquals(R.drawable.icon_clear_day, Host.background(activity, R.id.weather_icon_iv));

        slide(0.5f);
        assertEquals("13:15:01", text(activity, R.id.current_time_tv));
        assertEquals(85, percent(R.id.weather_los_tv), 0);
        assertEquals(R.drawable.icon_rain_day, Host.background(activity, R.id.weather_icon_iv));

        // Playing again is live: the current hour's clear sky and icon.
        activity.findViewById(R.id.play_pause).performClick();
        seconds(1);
        // Two seconds have passed since opening, so the live clock reads 12:45:02 and the power
        // matches the live value read earlier.
        assertEquals("12:45:02", text(activity, R.id.current_time_tv));
        assertEquals(live, Double.parseDouble(text(activity, R.id.current_power_tv)), 0.001);
        assertEquals(R.drawable.icon_clear_day, Host.background(activity, R.id.weather_icon_iv));
    }

    @Test
    public void inverterLimitClipsThePower() {
        Host.clock("Europe/Athens", 2031, 6, 21, 12, 0);
        prefs().edit().putFloat("total_power_trans", 10f).putFloat("total_power_BOTH_INV_LIMIT", 2.5f).commit();
        open();
        slide(0f);
        // Power shows four decimals and is capped at the 2.5 limit. The clipping loss below works
        // out to 0.262 / 2.762, about 9.49 %.
        assertEquals("2.5000", text(activity, R.id.current_power_tv));
        // Uncapped, the arrays give 2.7620: the cut is that share of it.
        assertEquals((2.7620 - 2.5) / 2.7620 * 100, percent(R.id.clipping_los_tv), 0.01);
    }

    @Test
    public void secondArrayCountsOnlyWithItsSwitch() {
        Host.clock("Europe/Athens", 2031, 6, 21, 12, 0);
        // A limit of 100 keeps clipping out of the comparison. Both runs store the second array's
        // 2, and only the switch set before the second open() differs.
        prefs().edit().putFloat("total_power_trans2", 2f).putFloat("total_power_BOTH_INV_LIMIT", 100f).commit();
        open();
        slide(0f);
        double one = Double.parseDouble(text(activity, R.id.current_power_tv));

        prefs().edit().putBoolean("key_checked_switch", true).commit();
        open();
        slide(0f);
        double both = Double.parseDouble(text(activity, R.id.current_power_tv));
        assertTrue(one + " < " + both, both > one + 0.1);
    }

    @Test
    public void fahrenheitIsConvertedForTheTemperatureLoss() {
        prefs().edit().putString("temp_unit", "fah").putString("current_temp_str", "69.8")
                .putFloat("current_temp_dd", 69.8f).commit();
        open();
        // The label keeps the stored Fahrenheit value, and only the loss is worked in Celsius,
        // counted from 0 °C, so 21 × 0.4 gives 8.4.
        assertEquals("69.8 °F", text(activity, R.id.current_temp_tv));
        // 69.8 °F is 21 °C, and each degree Celsius costs 0.4 %.
        assertEquals(8.4, percent(R.id.temp_los_tv), 0);
    }

    @Test
    public void infoIconOpensTheSystemPerformanceDialog() {
        open();
        activity.findViewById(R.id.info_losses).performClick();
        // The click must have shown a dialog, because the title is read from the latest one shown.
        assertEquals("System performance", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
