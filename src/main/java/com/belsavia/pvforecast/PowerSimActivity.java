/*
 * Estimates the live AC power of one or two PV arrays from saved forecast data and an hourly
 * sun-position model, and shows it with weather, temperature and clipping losses and a performance
 * ratio. onCreate loads settings from shared preferences, filling defaults where none are stored.
 * It then wires a 0–60 minute look-ahead slider and a play/pause button, and starts a one-second
 * CountDownTimer. The timer and slider set testhour, tilt and orientation, then call
 * calculatePowerEquation once per array. That method leaves its result in the shared field
 * irradiation_1h_module, which is copied into irradiation_1h_moduleA or irradiation_1h_moduleB.
 * Power is then combined with cloud cover, module temperature and the inverter limit. The goOn
 * flag decides whether timer ticks update the screen, and losses are recomputed only at start-up
 * and on slider moves.
 */
package com.belsavia.pvforecast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import com.ramotion.fluidslider.FluidSlider;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Unit;

import me.zhanghai.android.materialplaypausedrawable.MaterialPlayPauseButton;
import me.zhanghai.android.materialplaypausedrawable.MaterialPlayPauseDrawable;

public class PowerSimActivity extends AppCompatActivity {

    /**
     * Coordinates in degrees as numbers and as text. They are filled at the end of onCreate from
     * saved values or defaults, and calculatePowerEquation reads lat and lon.
     */
    private Double lat, lon;
    private String latt,lonn;
    private TextView current_time_tv, current_weather_info_tv, max_power_tv, current_power_tv, sunrise_tv, sunset_tv, optimal_daily_tv, windspeed_tv;
    private ImageView weather_icon_iv;
    private Drawable current_icon;
    private CountDownTimer myTimer;
    private TextView current_temp_tv, pressure_tv, current_altitude_tv, current_azimuth_tv, performance_ratio_tv,weather_los_tv,temp_losses_tv,clipping_los_tv;
    private String tilt_daily_found_string, current_temp_str, temp_unit, wind_unit, pressure_unit, sunlight_dur_str, solar_noon_str, sunrise_str, sunset_str, timezone_id_str, humidity_str,
            windspeed_str, dew_point_str, pressure_str, current_icon_str, max_power_str, optimal_tilt_str, current_time_str, current_power_str, optimal_daily_str, remote_timezone_str,
            current_altitude_str, current_azimuth_str, clipping_losses_str,perf_ratio_str,weather_losses_str,temp_losses_str;

    private String current_clouds_str, hour_1_icon_str;
    /**
     * irradiation_1h_moduleA and irradiation_1h_moduleB hold the last plane-of-array irradiation
     * of array 1 and array 2. They start from stored preferences and are overwritten after each
     * calculatePowerEquation pass.
     */
    private Float irradiation_1h_moduleA, irradiation_1h_moduleB, hour_1_clouds_dd, current_temp_dd;
    private Double perf_ratio_dd, clipping_losses_dd,weather_losses_dd,temp_losses_dd;
    /**
     * max_irradiation_hour and max_irradiation_hour2 are the divisors that scale each array's
     * irradiation to its rated power. total_power_BOTH_INV_LIMIT caps the combined output of both
     * arrays.
     */
    private Float max_irradiation_hour, max_irradiation_hour2, total_power_BOTH_INV_LIMIT,total_power2,total_power;
    private String azimuth_saved2, tilt_angle_saved2, tilt_angle_saved, azimuth_saved,total_effciciency_saved;
    private Double azimuth_1, azimuth_2, tilt_1, tilt_2,total_effciciency_dd;
    /**
     * Defaults used until preferences or callbacks replace them; current_clouds_dd is a 0–1 cloud
     * fraction, with 0.83 meaning 83 % cover.
     */
    private Double current_time_dd = 1.3;
    private Double current_clouds_dd = 0.83, current_power_dd = 3.4;
    /**
     * Offset and factor that turn the stored temperature into °C as (T - offset) * factor. They
     * are 0 and 1 for Celsius, and 32 and 0.55555 otherwise.
     */
    private Double temp_coef_F_to_C_1 = 1.0, temp_coef_F_to_C_2 = 1.0;
    /**
     * goOn gates timer ticks: only while it is true does onTick recompute and display the power.
     * The slider clears it and the play button toggles it.
     */
    private Boolean checked_Array2 = false, goOn=true;
    /**
     * current_min_slider is the look-ahead in whole minutes, 0 to 60. The hour, minute and second
     * fields are written only by the slider callback.
     */
    private int current_min_slider = 1, hour, minute, second;
    private int tilt_daily_found = 0;
    /**
     * Running and best irradiation for the tilt search in calculateOPTIMALtilt; sumirr_opt is
     * never reset, so the best value persists across calls.
     */
    private double sumirr = 0, sumirr_opt = 0;
    private String module_power_saved, inverter_power_saved, lat_saved, lon_saved, elec_price_saved;
    private double testhour;
    private double eccentearthorbit;
    private Double irradiation_1h_module_opt,tilt_annual, tilt_r;
    private double irradiation_1h_module, irradiation_1h;
    private double sunriseTime, sunsetTime, solarNoon, sunlightDuration, hourAngleDEG, sunAzimuth;
    private double solarZenithDEG, solarElevationDEG, atmosphRefractonDEG, solarElevCorrectedDEG;
    private double day_in_year_double,  geomsunDEG, geomanomDEG, sunEq, sunTrueDEG, sunTrueAnomDEG, sunRadVector, sunAppLongDEG, meanEclipticDEG, obliqCorrDEG, sunAtAscenDEG, sunAtAscenDEG1, sunAtAscenDEG2, sunDeclinDEG;
    /**
     * date is a day count that calculatePowerEquation turns into a Julian day. timezone is the UTC
     * offset in hours, parsed from remote_timezone_str.
     */
    private double vary, equOfTimeMinutes, haSunrise, trueSolarTime, julianday, juliancentury, timezone, date;
    private Integer day_number_int;
    private String day_in_year_string;
    /**
     * Panel tilt in whole degrees, which calculatePowerEquation reads. Callers truncate the saved
     * tilt, so 33.7 becomes 33.
     */
    private int tilt;
    /**
     * Panel azimuth in degrees on the same scale as sunAzimuth, so 180 and sunAzimuth 180 give a
     * cosine of 1 in the incidence term.
     */
    private double orientation;
    private MaterialPlayPauseButton playButton;
    FluidSlider time_slider;
    private ImageView info_losses;
    private String current_date_str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be looked up after setContentView, or findViewById returns nothing.
        setContentView(R.layout.power_simulation);


        current_time_tv = findViewById(R.id.current_time_tv);
        current_weather_info_tv = findViewById(R.id.weather_info_tv);
        current_power_tv = findViewById(R.id.current_power_tv);
        current_temp_tv = findViewById(R.id.current_temp_tv);
        performance_ratio_tv = findViewById(R.id.performance_ratio_tv);

        weather_los_tv = findViewById(R.id.weather_los_tv);
        temp_losses_tv = findViewById(R.id.temp_los_tv);
        clipping_los_tv = findViewById(R.id.clipping_los_tv);

        weather_icon_iv = findViewById(R.id.weather_icon_iv);
        playButton = findViewById(R.id.play_pause);
        time_slider = findViewById(R.id.time_slider);
        info_losses = findViewById(R.id.info_losses);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // All values are read as stored strings or floats; missing strings come back null and get
        // defaults further down.
        current_time_str = prefs.getString("current_time", null);
        current_date_str = prefs.getString("current_date", null);
        current_temp_str = prefs.getString("current_temp_str", null);
        max_power_str = prefs.getString("max_power_str", null);
        current_icon_str = prefs.getString("current_icon_str", null);
        sunlight_dur_str = prefs.getString("dayLength_total_string", null);
        solar_noon_str = prefs.getString("solarnoon_saved", null);
        sunrise_str = prefs.getString("sunriseTime_saved", null);
        sunset_str = prefs.getString("sunsetTime_saved", null);
        humidity_str = prefs.getString("humidity_saved", null);
        dew_point_str = prefs.getString("dew_point_saved", null);
        pressure_str = prefs.getString("pressure_saved", null);
        windspeed_str = prefs.getString("wind_saved", null);
        current_altitude_str = prefs.getString("sun_altitude", null);
        current_azimuth_str = prefs.getString("sun_azimuth", null);

        temp_unit = prefs.getString("temp_unit", null);
        wind_unit = prefs.getString("wind_unit", null);
        pressure_unit = prefs.getString("pressure_unit", null);
        timezone_id_str = prefs.getString("timezone_id_str", null);
        // With no stored zone, clock readings use this fixed zone id.
        if (timezone_id_str == null) timezone_id_str = "Europe/Athens";

        current_clouds_str = prefs.getString("current_clouds_str", null);
        // The stored cloud text must parse as a plain decimal, or Double.parseDouble throws and
        // onCreate fails.
        if (current_clouds_str == null) current_clouds_dd = 0.83;
        else current_clouds_dd = Double.parseDouble(current_clouds_str);

        max_irradiation_hour = prefs.getFloat("max_irradiation_hour", 0.8f);
        max_irradiation_hour2 = prefs.getFloat("max_irradiation_hour2", 1f);
        irradiation_1h_moduleA = prefs.getFloat("irradiation_1h_moduleA", 1f);
        irradiation_1h_moduleB = prefs.getFloat("irradiation_1h_moduleB", 1f);
        current_temp_dd = prefs.getFloat("current_temp_dd", 21f);
        total_power_BOTH_INV_LIMIT = prefs.getFloat("total_power_BOTH_INV_LIMIT", 3.6f);
        total_power = prefs.getFloat("total_power_trans", 3.6f);
        total_power2 = prefs.getFloat("total_power_trans2", 0f);
        // key_checked_switch turns on the second array; when false, only array 1 is simulated.
        checked_Array2 = prefs.getBoolean("key_checked_switch", false);

        tilt_angle_saved2 = prefs.getString("tilt_angle_saved2", null);
        azimuth_saved2 = prefs.getString("azimuth_saved2", null);
        tilt_angle_saved = prefs.getString("tilt_angle_saved", null);
        azimuth_saved = prefs.getString("azimuth_saved", null);

        hour_1_clouds_dd = prefs.getFloat("hour_1_clouds_dd", 0.8f);
        hour_1_icon_str = prefs.getString("hour_1_icon_str", "clear-day");

        total_effciciency_saved = prefs.getString("total_effciciency_saved", null);
        // Total system efficiency as a fraction; 0.9 gives a 90 % base for the performance ratio.
        if (total_effciciency_saved != null) total_effciciency_dd = Double.parseDouble(total_effciciency_saved);
        else total_effciciency_dd = 0.9;

        // Orientation defaults are paired, so a missing tilt also resets its azimuth even when an
        // azimuth is stored.
        if (tilt_angle_saved == null) {
            tilt_angle_saved = "33.0";
            azimuth_saved = "180.0";
        }
        if (tilt_angle_saved2 == null) {
            tilt_angle_saved2 = "22.4";
            azimuth_saved2 = "99.0";
        }

        // These parses throw on any stored text that is not a number, such as an empty string.
        tilt_1 = Double.parseDouble(tilt_angle_saved);
        azimuth_1 = Double.parseDouble(azimuth_saved);
        tilt_2 = Double.parseDouble(tilt_angle_saved2);
        azimuth_2 = Double.parseDouble(azimuth_saved2);

        module_power_saved = prefs.getString("module_power_saved", null);
        lat_saved = prefs.getString("lat_saved", null);
        lon_saved = prefs.getString("lon_saved", null);
        elec_price_saved = prefs.getString("elec_price_saved", null);
        remote_timezone_str = prefs.getString("remote_timezone_str", null);
        if (remote_timezone_str == null) remote_timezone_str = "3";

        if (sunlight_dur_str == null) sunlight_dur_str = "10:42";
        if (solar_noon_str == null) solar_noon_str = "12:31";
        if (sunrise_str == null) sunrise_str = "06:52";
        if (sunset_str == null) sunset_str = "18:42";
        if (humidity_str == null) humidity_str = "56%";
        if (dew_point_str == null) dew_point_str = "8°";
        if (pressure_str == null) pressure_str = "1024";

        if (temp_unit == null) temp_unit = "cel";
        if (wind_unit == null) wind_unit = "kmh";
        if (pressure_unit == null) pressure_unit = "mbar";


        // Example for Fahrenheit: a stored 70 becomes (70 - 32) * 0.55555 ≈ 21.1 °C before the 0.4
        // %/°C derating is applied.
        if (temp_unit.equals("cel")) {
            temp_coef_F_to_C_1 = 0d;
            temp_coef_F_to_C_2 = 1d;
        } else {
            temp_coef_F_to_C_1 = 32d;
            temp_coef_F_to_C_2 = 0.55555d;
        }

        // Shows a fixed help dialog on the losses; it reads no state, so it works at any time.
        info_losses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PowerSimActivity.this);
                alertDialogBuilder.setTitle("System performance");
                alertDialogBuilder.setMessage("The performance ratio (PR) is the most important variable of your PV system which shows the actual possible energy outputs. It integrates the inverter losses, losses in the AC and DC part, losses due to cell temperature and other minor losses and uncertainties. Depending on the month, the average monthly PR can vary from 70%-90%. You can define your approximate inverter, AC and DC losses in the system parameters. The temperature losses due to the panel temperature coefficient are simulated in real-time and you can check the losses below.\n" +
                        "The clipping power losses appear if your DC side (solar panels) are generating electricity more then inverter can evacuate into the grid. This means that the inverter is cutting the power. It's occurring when you have oversized DC side, on a sunny day around noon time.");
                alertDialogBuilder.setIcon(R.drawable.ic_config_info_distance);
                alertDialogBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });


        // The listener is attached after this call, so setting the start position does not run the
        // callback.
        time_slider.setPosition(0f);
        time_slider.setBubbleText("min 1");

        // pos is the slider fraction from 0 to 1, mapped to 0–60 minutes ahead of the current
        // clock in timezone_id_str. The callback pauses live updates, shifts the clock, picks
        // current or next-hour weather, reruns the sun model for each array, then recomputes
        // losses and the performance ratio. Because timer ticks are stopped, the power shown stays
        // at the previewed value until play is pressed.
        time_slider.setPositionListener(pos -> {

            // The bubble rounds while current_min_slider truncates: pos 0.5083 gives 30.5 minutes,
            // shown as 31 but stored as 30.
            final String value = String.format(Locale.US, "%.0f", pos * 60);
            time_slider.setBubbleText(value);

            current_min_slider = (int) (pos * 60);
            minute = 0;

            // Showing the play icon and clearing goOn stops onTick from overwriting the previewed
            // values.
            playButton.setState(MaterialPlayPauseDrawable.State.Play);
            goOn = false;

            long currentTimeStamp = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezone_id_str), Locale.US);
            cal.setTimeInMillis(currentTimeStamp);

            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            second = cal.get(Calendar.SECOND);
            // decimal_hour is not wrapped at midnight. For example, 23:50 plus 20 minutes gives
            // 24.17 hours. The extra day fraction flows into julianday, and trueSolarTime is
            // reduced modulo 1440.
            double decimal_hour = hour + minute / 60d + second/3600d + current_min_slider/60d;

            // minute becomes the displayed minute; seconds are kept from the live clock.
            minute += current_min_slider;

            // the slider moved into the next hour: use the forecast for that hour
            if (minute > 59) {
                hour +=1;
                hour %= 24;

                minute %= 60;

                // The next-hour forecast cloud fraction replaces the current one, so the power
                // formula sees that hour's cloud cover.
                current_clouds_dd = (double) hour_1_clouds_dd;

                // Only the icon follows the next-hour forecast here; the weather text keeps its
                // last value. A name matching none of these leaves the icon unchanged.
                if (hour_1_icon_str.equals("clear-day")){
                    weather_icon_iv.setBackgroundResource(R.drawable.icon_clear_day);
                }
                if (hour_1_icon_str.equals("cloudy")){
                    weather_icon_iv.setBackgroundResource(R.drawable.icon_cloudy);
                }
                if (hour_1_icon_str.equals("partly-cloudy-day")) {
                    weather_icon_iv.setBackgroundResource(R.drawable.icon_partly_cloudy_day);
                }
                if (hour_1_icon_str.equals("partly-cloudy-night")) {
                    weather_icon_iv.setBackgroundResource(R.drawable.icon_partly_cloudy_night);
                }
                if (hour_1_icon_str.equals("rain") || hour_1_icon_str.equals("rain-night")) {
                    weather_icon_iv.setBackgroundResource(R.drawable.icon_rain_day);
                }
                if (hour_1_icon_str.equals("clear-night")) {
                    weather_icon_iv.setBackgroundResource(R.drawable.icon_clear_night);
                }
                if (hour_1_icon_str.equals("fog") || hour_1_icon_str.equals("fog-night")) {
                    weather_icon_iv.setBackgroundResource(R.drawable.icon_fog);
                }
                if (hour_1_icon_str.equals("wind") || hour_1_icon_str.equals("wind-night")) {
                    weather_icon_iv.setBackgroundResource(R.drawable.icon_wind);
                }
                if (hour_1_icon_str.equals("snow") || hour_1_icon_str.equals("snow-night")) {
                    weather_icon_iv.setBackgroundResource(R.drawable.icon_snow);
                }

            } else {

                // Back within the current hour, the saved current cloud cover and icon are
                // restored in case an earlier slider move switched to the next hour.
                if (current_clouds_str == null) current_clouds_dd = 0.83;
                else current_clouds_dd = Double.parseDouble(current_clouds_str);

                if (current_icon_str == null) {
                    weather_icon_iv.setBackgroundResource(R.drawable.icon_clear_day);
                    current_weather_info_tv.setText("Clear");
                } else {

                    if (current_icon_str.equals("clear-day")) {
                        weather_icon_iv.setBackgroundResource(R.drawable.icon_clear_day);
                        current_weather_info_tv.setText("Clear");
                    }
                    if (current_icon_str.equals("cloudy")) {
                        weather_icon_iv.setBackgroundResource(R.drawable.icon_cloudy);
                        current_weather_info_tv.setText("Cloudy");
                    }
                    if (current_icon_str.equals("partly-cloudy-day")) {
                        weather_icon_iv.setBackgroundResource(R.drawable.icon_partly_cloudy_day);
                        current_weather_info_tv.setText("Partly Cloudy");
                    }
                    if (current_icon_str.equals("partly-cloudy-night")) {
                        weather_icon_iv.setBackgroundResource(R.drawable.icon_partly_cloudy_night);
                        current_weather_info_tv.setText("Partly Cloudy");
                    }
                    if (current_icon_str.equals("rain")) {
                        weather_icon_iv.setBackgroundResource(R.drawable.icon_rain_day);
                        current_weather_info_tv.setText("Rainy");
                    }
                    if (current_icon_str.equals("clear-night")) {
                        weather_icon_iv.setBackgroundResource(R.drawable.icon_clear_night);
                        current_weather_info_tv.setText("Clear");
                    }
                    if (current_icon_str.equals("fog") || current_icon_str.equals("fog-night")) {
                        weather_icon_iv.setBackgroundResource(R.drawable.icon_fog);
                        current_weather_info_tv.setText("Foggy");
                    }
                    if (current_icon_str.equals("wind") || current_icon_str.equals("wind-night")) {
                        weather_icon_iv.setBackgroundResource(R.drawable.icon_wind);
                        current_weather_info_tv.setText("Windy");
                    }
                    if (current_icon_str.equals("snow") || current_icon_str.equals("snow-night")) {
                        weather_icon_iv.setBackgroundResource(R.drawable.icon_snow);
                        current_weather_info_tv.setText("Snowy");
                    }
                }
            }

            // Each part is zero-padded to two digits, for example 9:5:3 shows as 09:05:03.
            current_time_tv.setText(String.format(Locale.US, "%1$02d", hour) + ":" + String.format(Locale.US, "%1$02d", minute) + ":" + String.format(Locale.US, "%1$02d", second));



            // calculatePowerEquation reads testhour, so it must be set before the loop.
            testhour = decimal_hour;
            int array_count = 1;

            if (checked_Array2) {
                array_count = 2;
            } else {
                array_count = 1;
            }


            // One pass per enabled array; the pass count is 2 only when the second array is
            // switched on.
            for (int array = 1; array <= array_count; array++) {

                if (array == 1) {
                    // tilt and orientation are shared fields that calculatePowerEquation reads.
                    // They must be set before each call, or array 2 would reuse array 1's
                    // geometry.
                    tilt = tilt_1.intValue();
                    orientation = azimuth_1;
                }
                if (array == 2) {
                    tilt = tilt_2.intValue();
                    orientation = azimuth_2;
                }

                calculatePowerEquation();

                if (array == 1) {
                    // calculatePowerEquation reports through irradiation_1h_module, so its value
                    // is copied to the matching array before the next pass overwrites it.
                    irradiation_1h_moduleA = (float) irradiation_1h_module;
                }
                if (array == 2) {
                    irradiation_1h_moduleB = (float) irradiation_1h_module;
                }
                if (!checked_Array2) {
                    // With one array, its irradiation is forced to 0 and its divisor to 1, so the
                    // second term of the power formula is exactly 0, even if the stored divisor is
                    // 0.
                    irradiation_1h_moduleB = 0f;
                    max_irradiation_hour2 = 1f;
                }
            }

            // calculateLOSSES must run first, because it sets temp_losses_dd. Example: efficiency
            // 0.9 and 8.40 % temperature loss give a ratio of 81.60 %.
            calculateLOSSES();
            perf_ratio_dd = (total_effciciency_dd *100) - temp_losses_dd;
            perf_ratio_str = String.format(Locale.US, "%.2f", perf_ratio_dd);
            performance_ratio_tv.setText(perf_ratio_str + " %");

            // The slider library expects a Kotlin function returning Unit, so the lambda returns
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });

        // Live mode starts active: the pause icon is shown while timer ticks are updating.
        playButton.setState(MaterialPlayPauseDrawable.State.Pause);
        goOn = true;

        long currentTimeStamp = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezone_id_str), Locale.US);
        cal.setTimeInMillis(currentTimeStamp);
        // Only the day of the year is read, so the same day number is used whatever the year.
        day_number_int = cal.get(Calendar.DAY_OF_YEAR);
        // date, timezone and testhour must be set here before any slider or timer callback runs
        // calculatePowerEquation. Those callbacks are delivered on the main thread after onCreate
        // returns.
        date = day_number_int + 40179 - 1;
        timezone = Double.parseDouble(remote_timezone_str);
        testhour = cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60d + cal.get(Calendar.SECOND) / 3600d;
        // No sun position has been computed yet, so these first losses use the irradiation values
        // loaded from preferences, which default to 1.
        calculateLOSSES();
        perf_ratio_dd = (total_effciciency_dd *100) - temp_losses_dd;
        perf_ratio_str = String.format(Locale.US, "%.2f", perf_ratio_dd);
        performance_ratio_tv.setText(perf_ratio_str + " %");

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialPlayPauseDrawable.State state;
                // The icon shows the action a tap will take: moving to the pause icon means the
                // live updates have just resumed.
                if (playButton.getState() == MaterialPlayPauseDrawable.State.Play) {
                    state = MaterialPlayPauseDrawable.State.Pause;
                } else {
                    state = MaterialPlayPauseDrawable.State.Play;
                }
                playButton.setState(state);

                if (state == MaterialPlayPauseDrawable.State.Pause) {
                    goOn = true;
                    // Live mode shows the current hour again after the slider looked past it.
                    if (current_clouds_str == null) current_clouds_dd = 0.83;
                    else current_clouds_dd = Double.parseDouble(current_clouds_str);
                    // current_icon is the drawable captured at the end of onCreate, so resuming
                    // shows the current-hour weather icon even after the slider showed the next
                    // hour.
                    ViewCompat.setBackground(weather_icon_iv, current_icon);
                } else {
                    goOn = false;
                }
            }
        });

        // Ticks once per second for one hour. onFinish is empty, so live updates stop after that
        // hour, or when the screen is destroyed.
        myTimer = new CountDownTimer(3600000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While paused, ticks are ignored but the one-hour countdown keeps running.
                if (goOn) {

                    long currentTimeStamp = System.currentTimeMillis();
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezone_id_str), Locale.US);
                    cal.setTimeInMillis(currentTimeStamp);

                    // These locals shadow the slider's hour, minute and second fields, so ticks
                    // leave those fields unchanged.
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int minute = cal.get(Calendar.MINUTE);
                    int second = cal.get(Calendar.SECOND);
                    double decimal_hour = hour + minute / 60d + second/3600d;

                    current_time_tv.setText(String.format(Locale.US, "%1$02d", hour) + ":" + String.format(Locale.US, "%1$02d", minute) + ":" + String.format(Locale.US, "%1$02d", second));

                    int array_count = 1;
                    testhour = decimal_hour;

                    if (checked_Array2) {
                        array_count = 2;

                    } else {
                        array_count = 1;

                    }


                    // Same per-array sequence as in the slider callback: set geometry, run
                    // calculatePowerEquation, then copy the result into A or B.
                    for (int array = 1; array <= array_count; array++) {

                        if (array == 1) {
                            tilt = tilt_1.intValue();
                            orientation = azimuth_1;
                        }
                        if (array == 2) {
                            tilt = tilt_2.intValue();
                            orientation = azimuth_2;
                        }

                        calculatePowerEquation();

                        if (array == 1) {
                            irradiation_1h_moduleA = (float) irradiation_1h_module;
                        }
                        if (array == 2) {
                            irradiation_1h_moduleB = (float) irradiation_1h_module;
                        }
                        if (!checked_Array2) {
                            irradiation_1h_moduleB = 0f;
                            max_irradiation_hour2 = 1f;
                        }
                    }

                    // Same power formula as in calculateLOSSES. For each array: irradiation ×
                    // (0.85 × (1 − clouds) + 0.15) ÷ its divisor × derated power. The derated
                    // power is the rated power minus 0.4 % per °C, and any change must be made in
                    // both places. Ticks do not recompute the losses, so their labels keep the
                    // values from the last calculateLOSSES call.
                    current_power_dd = ((irradiation_1h_moduleA * ((0.85 * (1 - current_clouds_dd)) + 0.15)) / max_irradiation_hour * (total_power - Math.abs(total_power * (((current_temp_dd - temp_coef_F_to_C_1) * temp_coef_F_to_C_2) * 0.4) / 100))) + ((irradiation_1h_moduleB * ((0.85 * (1 - current_clouds_dd)) + 0.15)) / max_irradiation_hour2 * (total_power2 - Math.abs(total_power2 * (((current_temp_dd - temp_coef_F_to_C_1) * temp_coef_F_to_C_2) * 0.4) / 100)));
                    // The sum over both arrays is capped at the inverter limit, so the output
                    // never exceeds it.
                    if (current_power_dd > total_power_BOTH_INV_LIMIT) current_power_dd = (double) total_power_BOTH_INV_LIMIT;
                    current_power_str = String.format(Locale.US, "%.4f", current_power_dd);
                    current_power_tv.setText(current_power_str);
                }
            }

            @Override
            public void onFinish() {

            }
        };
        myTimer.start();

        // The temperature is shown as stored text; only the unit suffix depends on temp_unit.
        if (current_temp_str == null) current_temp_str = "16";
        if (temp_unit.equals("cel")) {
            current_temp_tv.setText(current_temp_str + " °C");
        } else {
            current_temp_tv.setText(current_temp_str + " °F");
        }

        // Independent checks: at most one of these names matches, and a name matching none leaves
        // the icon and the text unchanged.
        if (current_icon_str == null) {
            weather_icon_iv.setBackgroundResource(R.drawable.icon_clear_day);
            current_weather_info_tv.setText("Clear");
        } else {

            if (current_icon_str.equals("clear-day")) {
                weather_icon_iv.setBackgroundResource(R.drawable.icon_clear_day);
                current_weather_info_tv.setText("Clear");
            }
            if (current_icon_str.equals("cloudy")) {
                weather_icon_iv.setBackgroundResource(R.drawable.icon_cloudy);
                current_weather_info_tv.setText("Cloudy");
            }
            if (current_icon_str.equals("partly-cloudy-day")) {
                weather_icon_iv.setBackgroundResource(R.drawable.icon_partly_cloudy_day);
                current_weather_info_tv.setText("Partly Cloudy");
            }
            if (current_icon_str.equals("partly-cloudy-night")) {
                weather_icon_iv.setBackgroundResource(R.drawable.icon_partly_cloudy_night);
                current_weather_info_tv.setText("Partly Cloudy");
            }
            if (current_icon_str.equals("rain")) {
                weather_icon_iv.setBackgroundResource(R.drawable.icon_rain_day);
                current_weather_info_tv.setText("Rainy");
            }
            if (current_icon_str.equals("clear-night")) {
                weather_icon_iv.setBackgroundResource(R.drawable.icon_clear_night);
                current_weather_info_tv.setText("Clear");
            }
            if (current_icon_str.equals("fog") || current_icon_str.equals("fog-night")) {
                weather_icon_iv.setBackgroundResource(R.drawable.icon_fog);
                current_weather_info_tv.setText("Foggy");
            }
            if (current_icon_str.equals("wind") || current_icon_str.equals("wind-night")) {
                weather_icon_iv.setBackgroundResource(R.drawable.icon_wind);
                current_weather_info_tv.setText("Windy");
            }
            if (current_icon_str.equals("snow") || current_icon_str.equals("snow-night")) {
                weather_icon_iv.setBackgroundResource(R.drawable.icon_snow);
                current_weather_info_tv.setText("Snowy");
            }
        }
        // Captures the drawable just set, so the play button can restore it after slider moves
        // change the icon.
        current_icon = weather_icon_iv.getBackground();

        // Both coordinates must be stored to be used; if either is missing, both fall back to the
        // defaults.
        if (lat_saved != null && lon_saved != null) {
            latt = lat_saved;
            lonn = lon_saved;
            lat = Double.parseDouble(lat_saved);
            lon = Double.parseDouble(lonn);
        } else {
            lat = 37.9838;
            lon = 23.7275;
            latt = "37.9838";
            lonn = "23.7275";
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating views after the screen is gone.
        myTimer.cancel();
        super.onDestroy();
    }

    /**
     * Computes the power for the current cloud, temperature and irradiation fields and shows it
     * with clipping, weather and temperature losses. Each loss compares the actual power with the
     * power computed without that one reduction. It writes current_power_dd and temp_losses_dd,
     * which callers read right after for the performance ratio.
     */
    private void calculateLOSSES() {

        // Example with defaults: irradiation 1, clouds 0.83, divisor 0.8, 21 °C and 3.6 kW for
        // array 1 only. 0.2945 / 0.8 × (3.6 − 3.6 × 8.4 / 100) = 0.368125 × 3.2976 ≈ 1.2139 kW.
        // Math.abs makes the temperature term a reduction on both sides of 0 °C, so −10 °C lowers
        // power by 4 % as +10 °C does.
        current_power_dd = ((irradiation_1h_moduleA * ((0.85 * (1 - current_clouds_dd)) + 0.15)) / max_irradiation_hour * (total_power - Math.abs(total_power * (((current_temp_dd - temp_coef_F_to_C_1) * temp_coef_F_to_C_2) * 0.4) / 100))) + ((irradiation_1h_moduleB * ((0.85 * (1 - current_clouds_dd)) + 0.15)) / max_irradiation_hour2 * (total_power2 - Math.abs(total_power2 * (((current_temp_dd - temp_coef_F_to_C_1) * temp_coef_F_to_C_2) * 0.4) / 100)));

        // Clipping is reported only when the uncapped power exceeds the inverter limit: the cut
        // power as a share of the uncapped power, like the losses below.
        if (current_power_dd > total_power_BOTH_INV_LIMIT) {
            // Example: clear sky with irradiation 1.2 gives 1.5 × 3.2976 ≈ 4.946 kW uncapped, so
            // clipping is (4.946 − 3.6) / 4.946 ≈ 27.22 %.
            clipping_losses_dd = ((current_power_dd - total_power_BOTH_INV_LIMIT) / current_power_dd) * 100;
            // Capping comes after the clipping share is computed, because that share needs the
            // uncapped value.
            current_power_dd = (double) total_power_BOTH_INV_LIMIT;
            clipping_losses_str = String.format(Locale.US, "%.2f", clipping_losses_dd);
            clipping_los_tv.setText(clipping_losses_str + " %");

        } else {
            clipping_los_tv.setText("0.00 %");
        }

        // The capped power is displayed before the zero guards below can replace current_power_dd
        // with 1.
        current_power_str = String.format(Locale.US, "%.4f", current_power_dd);
        current_power_tv.setText(current_power_str);


        // power without cloud reduction, for the weather losses
        Double power_weather = (irradiation_1h_moduleA * 1d) / max_irradiation_hour * (total_power - Math.abs(total_power * (((current_temp_dd - temp_coef_F_to_C_1) * temp_coef_F_to_C_2) * 0.4) / 100)) + (irradiation_1h_moduleB * 1d) / max_irradiation_hour2 * (total_power2 - Math.abs(total_power2 * (((current_temp_dd - temp_coef_F_to_C_1) * temp_coef_F_to_C_2) * 0.4) / 100));
        // The reference is capped like the real power, so clipping does not count as a weather
        // loss.
        if (power_weather> total_power_BOTH_INV_LIMIT) {
            power_weather = (double) total_power_BOTH_INV_LIMIT;
        }
        // With zero irradiation, as at night, both values become 1, so the loss reads 0 % instead
        // of 0 / 0. current_power_dd stays 1 for the temperature ratio below.
        if (power_weather == 0) {
            current_power_dd = 1d;
            power_weather = 1d;
        }
        // Example with the defaults: power_weather 4.122 kW is capped to 3.6, so the loss is (1 −
        // 1.2139 / 3.6) × 100 ≈ 66.28 %.
        weather_losses_dd = (1 - (current_power_dd / power_weather)) * 100;
        weather_losses_str = String.format(Locale.US, "%.2f", weather_losses_dd);
        weather_los_tv.setText(weather_losses_str + " %");


        // power without temperature reduction, for the temperature losses
        Double temperature_dd = (irradiation_1h_moduleA * ((0.85 * (1 - current_clouds_dd)) + 0.15)) / max_irradiation_hour * total_power + (irradiation_1h_moduleB * ((0.85 * (1 - current_clouds_dd)) + 0.15)) / max_irradiation_hour2 * total_power2;
        // Capping this reference as well keeps clipping out of the temperature loss.
        if (temperature_dd > total_power_BOTH_INV_LIMIT) {
            temperature_dd = (double) total_power_BOTH_INV_LIMIT;
        }
        if (temperature_dd == 0) {
            current_power_dd = 1d;
            temperature_dd = 1d;
        }
        // Example with the defaults: 1.2139 / (0.368125 × 3.6 = 1.3253) ≈ 0.916, so the loss is
        // 8.40 %. That equals 21 °C × 0.4 % when nothing is clipped.
        temp_losses_dd = (1 - (current_power_dd / temperature_dd)) * 100;
        temp_losses_str = String.format(Locale.US, "%.2f", temp_losses_dd);
        temp_losses_tv.setText(temp_losses_str + " %");


    }

    /**
     * Scans tilts 0 to 90 degrees for a panel facing the equator at testhour and records the tilt
     * with the highest irradiation in tilt_daily_found. It needs lat, lon, day_number_int,
     * timezone and testhour set first, and it leaves tilt at 91 and orientation changed on exit.
     */
    private void calculateOPTIMALtilt() {

        // Panels face 180 in the northern hemisphere, including the equator, and 0 in the southern
        // one.
        if (lat >= 0) orientation = 180d;
        if (lat < 0) orientation = 0d;

        date = day_number_int + 40179 - 1;

        // tries every tilt from 0 to 90 degrees and keeps the one with the highest irradiation
        for (tilt = 0; tilt <= 90; tilt++) {

            // sumirr is reset for every tilt, so each comparison is that tilt's irradiation at the
            // one instant testhour.
            sumirr = 0f;

            // Only the last steps depend on tilt; the sun position computed here is the same on
            // every pass.
            juliancentury = ((julianday = date + 2415018.5 + testhour / 24 - timezone / 24) - 2451545) / 36525;
            geomsunDEG = (280.46646 + juliancentury * (36000.76983 + 0.0003032 * juliancentury)) % 360;
            geomanomDEG = 357.52911 + juliancentury * (35999.05029 - 0.0001537 * juliancentury);
            eccentearthorbit = 0.016708634 - juliancentury * (0.000042037 + 0.0000001267 * juliancentury);
            sunEq = Math.sin(Math.toRadians(geomanomDEG)) * (1.914602 - juliancentury * (0.004817 + 0.000014 * juliancentury)) + Math.sin(Math.toRadians(geomanomDEG * 2)) * (0.019993 - 0.000101 * juliancentury) + Math.sin(Math.toRadians(geomanomDEG * 3)) * 0.000289;
            sunTrueDEG = geomsunDEG + sunEq;
            sunTrueAnomDEG = geomanomDEG + sunEq;
            sunRadVector = (1.0000001018 * (1 - eccentearthorbit * eccentearthorbit)) / (1 + eccentearthorbit * Math.cos(Math.toRadians(sunTrueAnomDEG)));
            sunAppLongDEG = sunTrueDEG - 0.00569 - 0.00478 * Math.sin(Math.toRadians(125.04 - 1934.136 * juliancentury));
            meanEclipticDEG = 23 + (26 + (21.448 - juliancentury * (46.815 + juliancentury * (0.00059 - juliancentury * 0.001813))) / 60) / 60;
            obliqCorrDEG = meanEclipticDEG + 0.00256 * Math.cos(Math.toRadians(125.04 - 1934.136 * juliancentury));
            sunAtAscenDEG1 = Math.cos(Math.toRadians(sunAppLongDEG));
            sunAtAscenDEG2 = Math.cos(Math.toRadians(obliqCorrDEG)) * Math.sin(Math.toRadians(sunAppLongDEG));
            sunAtAscenDEG = Math.toDegrees(Math.atan2(sunAtAscenDEG2, sunAtAscenDEG1));
            sunDeclinDEG = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(obliqCorrDEG)) * Math.sin(Math.toRadians(sunAppLongDEG))));
            vary = Math.tan(Math.toRadians(obliqCorrDEG / 2)) * Math.tan(Math.toRadians(obliqCorrDEG / 2));
            equOfTimeMinutes = Math.toDegrees(vary * Math.sin(2 * Math.toRadians(geomsunDEG)) - 2 * eccentearthorbit * Math.sin(Math.toRadians(geomanomDEG)) + 4 * eccentearthorbit * vary * Math.sin(Math.toRadians(geomanomDEG)) * Math.cos(2 * Math.toRadians(geomsunDEG)) - 0.5 * vary * vary * Math.sin(4 * Math.toRadians(geomsunDEG)) - 1.25 * eccentearthorbit * eccentearthorbit * Math.sin(2 * Math.toRadians(geomanomDEG))) * 4;    //in minutes of time
            haSunrise = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(90.833)) / (Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(sunDeclinDEG))) - Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(sunDeclinDEG))));   //in degrees         //HA = Hour Angle
            solarNoon = (720 - 4 * lon - equOfTimeMinutes + timezone * 60) / 1440;   //return in Days
            sunriseTime = (solarNoon * 1440 - haSunrise * 4) / 1440;     //in days
            sunsetTime = (solarNoon * 1440 + haSunrise * 4) / 1440;      //in days
            sunlightDuration = 8 * haSunrise;    //in minutes
            trueSolarTime = (((testhour / 24) * 1440) + equOfTimeMinutes + 4 * lon - 60 * timezone) % 1440;    //in minutes
            if ((trueSolarTime / 4) < 0) hourAngleDEG = (trueSolarTime / 4) + 180;
            else hourAngleDEG = (trueSolarTime / 4) - 180;
            solarZenithDEG = Math.toDegrees(Math.acos(Math.sin(Math.toRadians(lat)) * Math.sin(Math.toRadians(sunDeclinDEG)) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(sunDeclinDEG)) * Math.cos(Math.toRadians(hourAngleDEG))));
            solarElevationDEG = 90 - solarZenithDEG;

            if (solarElevationDEG > 85) {
                atmosphRefractonDEG = 0;
            } else if (solarElevationDEG > 5) {
                atmosphRefractonDEG = (58.1 / Math.tan(Math.toRadians(solarElevationDEG)) - 0.07 / (Math.pow(Math.tan(Math.toRadians(solarElevationDEG)), 3)) + 0.000086 / (Math.pow(Math.tan(Math.toRadians(solarElevationDEG)), 5))) / 3600;
            } else if (solarElevationDEG > -0.575) {
                atmosphRefractonDEG = (1735 + solarElevationDEG * (-518.2 + solarElevationDEG * (103.4 + solarElevationDEG * (-12.79 + solarElevationDEG * 0.711)))) / 3600;
            } else {
                atmosphRefractonDEG = (-20.772 / Math.tan(Math.toRadians(solarElevationDEG))) / 3600;
            }

            solarElevCorrectedDEG = solarElevationDEG + atmosphRefractonDEG;            //refraction corrected

            if (hourAngleDEG > 0) {
                sunAzimuth = (Math.toDegrees(Math.acos(((Math.sin(Math.toRadians(lat)) * Math.cos(Math.toRadians(solarZenithDEG))) - Math.sin(Math.toRadians(sunDeclinDEG))) / (Math.cos(Math.toRadians(lat)) * Math.sin(Math.toRadians(solarZenithDEG))))) + 180) % 360;
            } else {
                sunAzimuth = (540 - Math.toDegrees(Math.acos(((Math.sin(Math.toRadians(lat)) * Math.cos(Math.toRadians(solarZenithDEG))) - Math.sin(Math.toRadians(sunDeclinDEG))) / (Math.cos(Math.toRadians(lat)) * Math.sin(Math.toRadians(solarZenithDEG)))))) % 360;
            }

            if (solarElevCorrectedDEG > 0) {
                irradiation_1h = Math.pow(0.7, Math.pow(1 / Math.cos(Math.toRadians(90 - solarElevCorrectedDEG)), 0.678)) * 1.353;

                irradiation_1h_module = irradiation_1h * ((Math.cos(Math.toRadians(solarElevCorrectedDEG)) * Math.sin(Math.toRadians(tilt)) * Math.cos(Math.toRadians(orientation - sunAzimuth)) + Math.sin(Math.toRadians(solarElevCorrectedDEG)) * Math.cos(Math.toRadians(tilt))));

            } else irradiation_1h_module = 0d;
            if (irradiation_1h_module<0) irradiation_1h_module = 0d;

            sumirr = sumirr + irradiation_1h_module;

            // The strict comparison keeps the lowest tilt on ties. Because sumirr_opt persists
            // between calls, tilt_daily_found changes only when a value beats the best seen
            // before.
            if (sumirr>sumirr_opt) {
                tilt_daily_found = tilt;
                sumirr_opt = sumirr;
            }
        }
    }

    /**
     * Computes the sun position at testhour for the place lat/lon and day date. It leaves the
     * clear-sky irradiation on a panel of the current tilt and orientation in
     * irradiation_1h_module. It reads and writes only fields and returns nothing, so callers must
     * set testhour, tilt and orientation before the call and read the result before the next call.
     */
    private void calculatePowerEquation(){

        // Adding 2415018.5 turns the day count into a Julian day, and subtracting timezone / 24
        // shifts local time to UTC. Counting from Julian day 2451545 in 36525-day centuries gives
        // juliancentury.
        juliancentury = ((julianday = date + 2415018.5 + testhour / 24 - timezone / 24) - 2451545) / 36525;
        // % 360 keeps the mean longitude within one turn; Java keeps the sign, but positive inputs
        // here give 0 to 360.
        geomsunDEG = (280.46646 + juliancentury * (36000.76983 + 0.0003032 * juliancentury)) % 360;
        geomanomDEG = 357.52911 + juliancentury * (35999.05029 - 0.0001537 * juliancentury);
        eccentearthorbit = 0.016708634 - juliancentury * (0.000042037 + 0.0000001267 * juliancentury);
        sunEq = Math.sin(Math.toRadians(geomanomDEG)) * (1.914602 - juliancentury * (0.004817 + 0.000014 * juliancentury)) + Math.sin(Math.toRadians(geomanomDEG * 2)) * (0.019993 - 0.000101 * juliancentury) + Math.sin(Math.toRadians(geomanomDEG * 3)) * 0.000289;
        sunTrueDEG = geomsunDEG + sunEq;
        sunTrueAnomDEG = geomanomDEG + sunEq;
        sunRadVector = (1.0000001018 * (1 - eccentearthorbit * eccentearthorbit)) / (1 + eccentearthorbit * Math.cos(Math.toRadians(sunTrueAnomDEG)));
        sunAppLongDEG = sunTrueDEG - 0.00569 - 0.00478 * Math.sin(Math.toRadians(125.04 - 1934.136 * juliancentury));
        meanEclipticDEG = 23 + (26 + (21.448 - juliancentury * (46.815 + juliancentury * (0.00059 - juliancentury * 0.001813))) / 60) / 60;
        obliqCorrDEG = meanEclipticDEG + 0.00256 * Math.cos(Math.toRadians(125.04 - 1934.136 * juliancentury));
        sunAtAscenDEG1 = Math.cos(Math.toRadians(sunAppLongDEG));
        sunAtAscenDEG2 = Math.cos(Math.toRadians(obliqCorrDEG)) * Math.sin(Math.toRadians(sunAppLongDEG));
        sunAtAscenDEG = Math.toDegrees(Math.atan2(sunAtAscenDEG2, sunAtAscenDEG1));
        // Declination is the sun's angle north or south of the equator. It drives both the day
        // length and the noon height below.
        sunDeclinDEG = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(obliqCorrDEG)) * Math.sin(Math.toRadians(sunAppLongDEG))));
        vary = Math.tan(Math.toRadians(obliqCorrDEG / 2)) * Math.tan(Math.toRadians(obliqCorrDEG / 2));
        equOfTimeMinutes = Math.toDegrees(vary * Math.sin(2 * Math.toRadians(geomsunDEG)) - 2 * eccentearthorbit * Math.sin(Math.toRadians(geomanomDEG)) + 4 * eccentearthorbit * vary * Math.sin(Math.toRadians(geomanomDEG)) * Math.cos(2 * Math.toRadians(geomsunDEG)) - 0.5 * vary * vary * Math.sin(4 * Math.toRadians(geomsunDEG)) - 1.25 * eccentearthorbit * eccentearthorbit * Math.sin(2 * Math.toRadians(geomanomDEG))) * 4;    //in minutes of time
        // Hour angle of sunrise, with 90.833 degrees allowing for refraction and the sun's disc.
        // Where the sun never rises or sets, the acos argument leaves −1 to 1 and these values
        // become NaN, but the irradiation below does not use them.
        haSunrise = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(90.833)) / (Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(sunDeclinDEG))) - Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(sunDeclinDEG))));   //in degrees         //HA = Hour Angle
        // Example: lon 23.7275, timezone 3 and an equation of time of 0 give (720 − 94.91 + 180) /
        // 1440 ≈ 0.5591 day, which is about 13:25 local time.
        solarNoon = (720 - 4 * lon - equOfTimeMinutes + timezone * 60) / 1440;   //return in Days
        sunriseTime = (solarNoon * 1440 - haSunrise * 4) / 1440;     //in days
        sunsetTime = (solarNoon * 1440 + haSunrise * 4) / 1440;      //in days
        sunlightDuration = 8 * haSunrise;    //in minutes
        // Java's % keeps the dividend's sign, so a negative time stays negative here and is
        // handled next.
        trueSolarTime = (((testhour / 24) * 1440) + equOfTimeMinutes + 4 * lon - 60 * timezone) % 1440;    //in minutes
        // Example: 720 minutes gives 180 − 180 = 0, which is solar noon. −100 minutes gives −25 +
        // 180 = 155, the same as 1340 minutes.
        if ((trueSolarTime / 4) < 0) hourAngleDEG = (trueSolarTime / 4) + 180;
        else hourAngleDEG = (trueSolarTime / 4) - 180;
        // The zenith angle comes from the spherical cosine rule on latitude, declination and hour
        // angle; elevation is 90 minus it.
        solarZenithDEG = Math.toDegrees(Math.acos(Math.sin(Math.toRadians(lat)) * Math.sin(Math.toRadians(sunDeclinDEG)) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(sunDeclinDEG)) * Math.cos(Math.toRadians(hourAngleDEG))));


        solarElevationDEG = 90 - solarZenithDEG;

        // Refraction is given in arcseconds and divided by 3600 to get degrees. It is 0 above 85
        // degrees, and a separate formula is used for each band below.
        if (solarElevationDEG > 85) {
            atmosphRefractonDEG = 0;
        } else if (solarElevationDEG > 5) {
            atmosphRefractonDEG = (58.1 / Math.tan(Math.toRadians(solarElevationDEG)) - 0.07 / (Math.pow(Math.tan(Math.toRadians(solarElevationDEG)), 3)) + 0.000086 / (Math.pow(Math.tan(Math.toRadians(solarElevationDEG)), 5))) / 3600;
        } else if (solarElevationDEG > -0.575) {
            atmosphRefractonDEG = (1735 + solarElevationDEG * (-518.2 + solarElevationDEG * (103.4 + solarElevationDEG * (-12.79 + solarElevationDEG * 0.711)))) / 3600;
        } else {
            atmosphRefractonDEG = (-20.772 / Math.tan(Math.toRadians(solarElevationDEG))) / 3600;
        }

        solarElevCorrectedDEG = solarElevationDEG + atmosphRefractonDEG;            //refraction corrected

        // Azimuth on the same scale as orientation. An acos of 90 gives 540 − 90 = 90 in the
        // morning and 90 + 180 = 270 in the afternoon.
        if (hourAngleDEG > 0) {
            sunAzimuth = (Math.toDegrees(Math.acos(((Math.sin(Math.toRadians(lat)) * Math.cos(Math.toRadians(solarZenithDEG))) - Math.sin(Math.toRadians(sunDeclinDEG))) / (Math.cos(Math.toRadians(lat)) * Math.sin(Math.toRadians(solarZenithDEG))))) + 180) % 360;
        } else {
            sunAzimuth = (540 - Math.toDegrees(Math.acos(((Math.sin(Math.toRadians(lat)) * Math.cos(Math.toRadians(solarZenithDEG))) - Math.sin(Math.toRadians(sunDeclinDEG))) / (Math.cos(Math.toRadians(lat)) * Math.sin(Math.toRadians(solarZenithDEG)))))) % 360;
        }
        if (solarElevCorrectedDEG > 0) {
            // 90 - elevation is the zenith angle, and 1/cos of it is the air mass. With the sun
            // straight overhead: 1.353 * 0.7^(1^0.678) ≈ 0.947.
            irradiation_1h = Math.pow(0.7, Math.pow(1 / Math.cos(Math.toRadians(90 - solarElevCorrectedDEG)), 0.678)) * 1.353;

            // Scales by the cosine of the angle between the sun and the panel normal. Tilt 0 gives
            // irradiation × sin(elevation); tilt 90 facing the sun's azimuth gives irradiation ×
            // cos(elevation).
            irradiation_1h_module = irradiation_1h * ((Math.cos(Math.toRadians(solarElevCorrectedDEG)) * Math.sin(Math.toRadians(tilt)) * Math.cos(Math.toRadians(orientation - sunAzimuth)) + Math.sin(Math.toRadians(solarElevCorrectedDEG)) * Math.cos(Math.toRadians(tilt))));

        } else irradiation_1h_module = 0d;

        // A sun behind the panel gives a negative cosine, which is clamped to 0 so no array lowers
        // the total.
        if (irradiation_1h_module<0) irradiation_1h_module = 0d;
    }

    /**
     * Formats a timestamp given in seconds (multiplied by 1000 for milliseconds) as HH:mm:ss in
     * the zone timezone_id_str.
     */
    private String getDate(long timeStamp){

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezone_id_str), Locale.US);
        cal.setTimeInMillis(timeStamp * 1000);
        return DateFormat.format("HH:mm:ss", cal).toString();
    }
}
