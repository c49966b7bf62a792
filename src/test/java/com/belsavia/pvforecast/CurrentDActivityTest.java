/*
 * Robolectric tests for the current-conditions screen. It reads stored strings from the default
 * preferences and shows each with its unit, or a fixed default when nothing is stored. The daily
 * tilt is the exception: it is computed from the stored site and the device clock rather than
 * read. The first test fills every key and checks every view, and the second stores nothing and
 * checks the defaults. The last two check the temperature unit and a southern site's tilt. Tests
 * that depend on the date set the clock before opening, because the screen reads it when it is
 * created.
 */
package com.belsavia.pvforecast;

import static com.belsavia.pvforecast.Host.prefs;
import static com.belsavia.pvforecast.Host.text;
import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrentDActivityTest {
    private CurrentDActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(CurrentDActivity.class).setup().get();
    }


    @Test
    public void showsTheStoredReadings() {
        // The winter solstice at noon, Athens time, fixes the sun's path used for the daily tilt.
        Host.clock("Europe/Athens", 2031, 12, 21, 12, 0);
        prefs().edit().putString("current_time", "14:05").putString("current_date", "21-Dec-2031")
                .putString("current_icon_str", "rain").putString("current_power_str", "2100")
                .putString("max_power_str", "3.6").putString("current_temp_str", "9")
                .putString("sun_altitude", "21").putString("sun_azimuth", "200")
                .putString("dayLength_total_string", "9:20").putString("solarnoon_saved", "12:20")
                .putString("dew_point_saved", "3°").putString("humidity_saved", "70%")
                .putString("pressure_saved", "1012").putString("pressure_unit", "hPa")
                .putString("wind_saved", "9").putString("wind_unit", "mph")
                .putString("sunriseTime_saved", "07:40").putString("sunsetTime_saved", "17:00")
                .putString("lat_saved", "45.000").putString("lon_saved", "10.000").commit();
        open();

        assertEquals("21-Dec-2031, 14:05", text(activity, R.id.current_time_tv));
        // The icon key rain selects the rain day drawable and the label Rainy.
        assertEquals(R.drawable.icon_rain_day, Host.background(activity, R.id.weather_icon_iv));
        assertEquals("Rainy", text(activity, R.id.weather_info_tv));
        // The power is shown as stored, unconverted, followed by W and a trailing space.
        assertEquals("2100 W ", text(activity, R.id.current_power_tv));
        assertEquals("from possible 3.6 W ", text(activity, R.id.max_power_tv));
        assertEquals("9 °C", text(activity, R.id.current_temp_tv));
        assertEquals("21°", text(activity, R.id.current_altitude_tv));
        assertEquals("200°", text(activity, R.id.current_azimuth_tv));
        // Several views show values their ids do not suggest: this one shows the day length, and
        // the next three show the solar noon, dew point and humidity.
        assertEquals("9:20", text(activity, R.id.performance_ratio_tv));
        assertEquals("12:20", text(activity, R.id.weather_los_tv));
        assertEquals("3°", text(activity, R.id.temp_los_tv));
        assertEquals("70%", text(activity, R.id.clipping_los_tv));
        // The pressure and wind values are each joined to their stored unit with a space.
        assertEquals("1012 hPa", text(activity, R.id.pressure_tv));
        assertEquals("9 mph", text(activity, R.id.windspeed_tv));
        assertEquals("07:40", text(activity, R.id.sunrise_tv));
        assertEquals("17:00", text(activity, R.id.sunset_tv));
        // Not stored: computed from lat_saved 45 and the clock above. It matches the design
        // screen's 71° for the same site and day.
        assertEquals("71°", text(activity, R.id.daily_tilt_tv));
    }

    @Test
    public void defaultsWhenNothingIsStored() {
        open();
        // With nothing stored, every value falls back to a fixed default, even the date and time
        // shown.
        assertEquals("27-Oct-2019, 12:00", text(activity, R.id.current_time_tv));
        assertEquals(R.drawable.icon_clear_day, Host.background(activity, R.id.weather_icon_iv));
        assertEquals("Clear", text(activity, R.id.weather_info_tv));
        assertEquals("160 W ", text(activity, R.id.current_power_tv));
        assertEquals("from possible 4.5 W ", text(activity, R.id.max_power_tv));
        assertEquals("16 °C", text(activity, R.id.current_temp_tv));
        assertEquals("36°", text(activity, R.id.current_altitude_tv));
        assertEquals("168°", text(activity, R.id.current_azimuth_tv));
        assertEquals("10:42", text(activity, R.id.performance_ratio_tv));
        assertEquals("12:31", text(activity, R.id.weather_los_tv));
        assertEquals("8°", text(activity, R.id.temp_los_tv));
        assertEquals("56%", text(activity, R.id.clipping_los_tv));
        // The units have defaults too: mbar for pressure and kmh for wind.
        assertEquals("1024 mbar", text(activity, R.id.pressure_tv));
        assertEquals("12 kmh", text(activity, R.id.windspeed_tv));
        assertEquals("06:52", text(activity, R.id.sunrise_tv));
        assertEquals("18:42", text(activity, R.id.sunset_tv));
    }

    @Test
    public void anyUnitButCelsiusShowsFahrenheit() {
        // fah is not the Celsius key. Any such value only changes the suffix, so 48 is shown
        // unconverted.
        prefs().edit().putString("temp_unit", "fah").putString("current_temp_str", "48").commit();
        open();
        assertEquals("48 °F", text(activity, R.id.current_temp_tv));
    }

    @Test
    public void southernSiteHasItsOwnBestTilt() {
        Host.clock("Europe/Athens", 2031, 12, 21, 12, 0);
        // Only the sign of the latitude differs from the first test's site.
        prefs().edit().putString("lat_saved", "-45.000").putString("lon_saved", "10.000").commit();
        open();
        // Its summer: the panel faces north, at a lower tilt than the north's 71° that day. The
        // clear sky gives 1.353 * 0.7^(AM^0.678) kW/m² for the air mass AM.
        assertEquals("9°", text(activity, R.id.daily_tilt_tv));
    }
}
