/*
 * Shows a details screen of current weather and solar values that other screens saved in the
 * default SharedPreferences, using fixed fallback text for any missing key, and then computes
 * today's clear-sky optimal module tilt. onCreate runs everything in order: bind views, read
 * preferences, apply defaults and fill the text, map the weather icon code to a drawable and
 * label, then run a 91×24 loop over tilt angles 0–90 and hours 0–23. For each hour the loop
 * derives the sun's position, estimates clear-sky irradiation on the tilted plane and adds it to a
 * daily sum, keeping the tilt with the largest sum. The many double fields are scratch state
 * overwritten on every iteration.
 */
package com.belsavia.pvforecast;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/*Current details page */

public class CurrentDActivity extends AppCompatActivity {

    private TextView current_time_tv,current_weather_info_tv,current_altitude_tv,current_azimuth_tv,max_power_tv, current_power_tv, sunlight_dur_tv, solar_noon_tv, dew_point_tv, humidity_tv,pressure_tv,windspeed_tv,optimal_daily_tv,sunrise_tv,sunset_tv,current_temp_tv;
    private ImageView weather_icon_iv;


    private String current_time_str,current_date_str,current_altitude_str,current_azimuth_str,sunrise_str,sunset_str,max_power_str,current_power_str,current_temp_str,temp_unit,pressure_str,windspeed_str,pressure_unit,wind_unit,current_icon_str, sunlight_dur_str, solar_noon_str, dew_point_str, humidity_str;
    private String current_weather_info_str,optimal_daily_str,optimal_tilt_str;

    private String tilt_daily_found_string,elec_price_saved;
    private String lat_saved,lon_saved;
    /**
     * Stays 0 when no tilt produces a positive daily sum, for example when the sun stays below the
     * horizon all day, so the screen then shows 0°.
     */
    private int tilt_daily_found=0;

    private String latt,lonn,remote_timezone_str,inverter_power_saved,module_power_saved,total_effciciency_saved,tilt_angle_saved,azimuth_saved,city_saved;
    private Double pressure_coef,lat, lon,tilt_r,tilt_annual;
    private int tilt;
    /**
     * sumirr_opt holds the best daily sum so far and starts at 0, so a tilt must beat a strictly
     * positive total to be chosen.
     */
    private double orientation,irradiation_1h,irradiation_1h_module,sunAtAscenDEG1,sunAtAscenDEG2,sumirr,sumirr_opt=0;
    private double juliancentury, sunAtAscenDEG,sunDeclinDEG,solarElevationDEG,solarZenithDEG;
    private double day_in_year_double;
    private String day_in_year_string;
    private double timezone,date;
    private double geomsunDEG,geomanomDEG,eccentearthorbit,sunEq, sunTrueDEG,sunTrueAnomDEG,sunRadVector,sunAppLongDEG,meanEclipticDEG,obliqCorrDEG;
    private double equOfTimeMinutes,vary,trueSolarTime,hourAngleDEG,julianday,solarNoon,haSunrise,sunriseTime,sunsetTime,sunlightDuration;
    private double solarElevCorrectedDEG,atmosphRefractonDEG;
    private double hour,testhour;

    private double sunAzimuth;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.current_details);


        current_time_tv = findViewById(R.id.current_time_tv);
        current_weather_info_tv=findViewById(R.id.weather_info_tv);
        current_power_tv=findViewById(R.id.current_power_tv);
        max_power_tv=findViewById(R.id.max_power_tv);
        current_temp_tv=findViewById(R.id.current_temp_tv);
        current_altitude_tv=findViewById(R.id.current_altitude_tv);
        current_azimuth_tv=findViewById(R.id.current_azimuth_tv);
        sunlight_dur_tv=findViewById(R.id.performance_ratio_tv);
        solar_noon_tv=findViewById(R.id.weather_los_tv);
        dew_point_tv=findViewById(R.id.temp_los_tv);
        humidity_tv=findViewById(R.id.clipping_los_tv);
        pressure_tv=findViewById(R.id.pressure_tv);
        windspeed_tv=findViewById(R.id.windspeed_tv);
        optimal_daily_tv=findViewById(R.id.daily_tilt_tv);
        sunrise_tv=findViewById(R.id.sunrise_tv);
        sunset_tv=findViewById(R.id.sunset_tv);
        weather_icon_iv=findViewById(R.id.weather_icon_iv);

        // SharedPreferences to open saved data
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

         /*Here we set variables to use as inputs*/

        current_time_str = sharedPref.getString("current_time",null);
        current_date_str = sharedPref.getString("current_date",null);
        current_temp_str = sharedPref.getString("current_temp_str",null);
        current_power_str = sharedPref.getString("current_power_str",null);
        max_power_str = sharedPref.getString("max_power_str",null);
        current_icon_str = sharedPref.getString("current_icon_str",null);

        sunlight_dur_str = sharedPref.getString("dayLength_total_string",null);
        solar_noon_str = sharedPref.getString("solarnoon_saved",null);
        sunrise_str = sharedPref.getString("sunriseTime_saved",null);
        sunset_str = sharedPref.getString("sunsetTime_saved",null);

        humidity_str = sharedPref.getString("humidity_saved",null);
        dew_point_str = sharedPref.getString("dew_point_saved",null);
        pressure_str = sharedPref.getString("pressure_saved",null);
        windspeed_str = sharedPref.getString("wind_saved",null);
        current_altitude_str = sharedPref.getString("sun_altitude",null);
        current_azimuth_str = sharedPref.getString("sun_azimuth",null);
        temp_unit = sharedPref.getString("temp_unit",null);
        wind_unit = sharedPref.getString("wind_unit",null);
        pressure_unit = sharedPref.getString("pressure_unit",null);

        // settings
        module_power_saved=sharedPref.getString("module_power_saved",null);
        lat_saved = sharedPref.getString("lat_saved",null);
        lon_saved = sharedPref.getString("lon_saved",null);
        elec_price_saved = sharedPref.getString("elec_price_saved",null);
        // Offset from UTC in hours, stored as text; it is parsed with Double.parseDouble below, so
        // fractional offsets such as "5.5" are accepted.
        remote_timezone_str =sharedPref.getString("remote_timezone_str",null);
        if(remote_timezone_str==null)
        {
            remote_timezone_str="3";
        }

        /*Set defaults*/
        if(sunlight_dur_str==null)
            sunlight_dur_str="10:42";

        if(solar_noon_str==null)
            solar_noon_str="12:31";

        if(sunrise_str==null)
            sunrise_str="06:52";

        if(sunset_str==null)
            sunset_str="18:42";

        if(humidity_str==null)
            humidity_str="56%";

        if(dew_point_str==null)
            dew_point_str="8°";

        if(pressure_str==null)
            pressure_str="1024";

        sunlight_dur_tv.setText(sunlight_dur_str);
        solar_noon_tv.setText(solar_noon_str);
        sunrise_tv.setText(sunrise_str);
        sunset_tv.setText(sunset_str);
        dew_point_tv.setText(dew_point_str);
        humidity_tv.setText(humidity_str);

        if(temp_unit==null)
            temp_unit="cel";

        if(wind_unit==null)
            wind_unit="kmh";

        if(pressure_unit==null)
            pressure_unit="mbar";


        // Date and time are shown together as "date, time", each falling back on its own.
        if(current_time_str==null)
            current_time_str="12:00";

        if(current_date_str==null)
            current_date_str="27-Oct-2019";

        current_time_tv.setText(current_date_str + ", "+current_time_str);

        if(current_altitude_str==null)
            current_altitude_str="36";

        if(current_azimuth_str==null)
            current_azimuth_str="168";

        current_altitude_tv.setText(current_altitude_str + "°");
        current_azimuth_tv.setText(current_azimuth_str + "°");

        // the unit is appended below
        if(current_temp_str==null)
            current_temp_str="16";

        // Any stored unit other than "cel" is shown as Fahrenheit.
        if(temp_unit.equals("cel"))
            current_temp_tv.setText(current_temp_str + " °C");
        else
            current_temp_tv.setText(current_temp_str + " °F");

        // Pressure and wind units are appended exactly as stored, defaulting to "mbar" and "kmh".
        pressure_tv.setText(pressure_str + " "+pressure_unit);

        if(windspeed_str==null)
            windspeed_str="12";
        windspeed_tv.setText(windspeed_str + " "+ wind_unit);

        if(current_power_str==null)
            current_power_str="160";
        current_power_tv.setText(current_power_str + " W ");

        if(max_power_str==null)
            max_power_str="4.5";
        max_power_tv.setText("from possible "+ max_power_str + " W ");

        // With no stored icon code the screen shows the clear-day icon and "Clear".
        if(current_icon_str==null) {
            weather_icon_iv.setBackgroundResource(R.drawable.icon_clear_day);
            current_weather_info_tv.setText("Clear");
        }else {

            // These are separate ifs rather than else-if, but the codes are distinct, so at most
            // one branch matches; an unrecognised code leaves the image and label as the layout
            // defines them.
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

        /*Find the tilt angle with the highest clear-sky daily irradiation on the module*/

        // Parse coords from saved
        if(lat_saved!=null && lon_saved!=null)
        {
            latt=lat_saved;
            lonn=lon_saved;

            // Both saved strings must parse as numbers, otherwise Double.parseDouble throws
            // NumberFormatException and onCreate fails.
            lat=Double.parseDouble(latt);
            lon=Double.parseDouble(lonn);
        }
        else
        {
            // The fallback coordinates are used whenever either saved value is missing, so a lone
            // latitude is ignored.
            lat=37.9838;
            lon=23.7275;
            latt="37.9838";
            lonn="23.7275";
        }

        // orientation is the module azimuth compared with sunAzimuth in the irradiation formula:
        // 180 for latitudes of 0 or more, 0 for southern ones.
        if(lat>=0)
            orientation=180;

        if(lat<0)
            orientation=0;


        // Parse timezone
        timezone=Double.parseDouble(remote_timezone_str);


        //calculate julian days needed for astronomical calculation
        long millis = System.currentTimeMillis();

        // Day of year comes from the device's default time zone, not from the saved offset used in
        // the hourly formulas.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
        cal.setTimeInMillis(millis);
        //Day of the year
        day_in_year_double=cal.get(Calendar.DAY_OF_YEAR);

        // Day 1 gives 40179 and day 365 gives 40543; adding 2415018.5 below turns this into a
        // Julian day.
        date=(40179+day_in_year_double-1);  // day number used by the julianday formula

        //sum the daily irradiation for every tilt angle from 0-90deg
        for (tilt=0;tilt<=90;tilt++)
        {
            // The daily sum restarts for each tilt and collects 24 hourly values, testhour 0
            // through 23.
            sumirr=0;
            for (testhour=0;testhour<=23;testhour++) {

                // Local hour is converted to UTC through the offset; for example testhour 12 with
                // timezone 3 adds 12/24 − 3/24 = 0.375 of a day.
                julianday = date + 2415018.5 + ((testhour) / 24) - timezone / 24;//hour from 0 to 23
                // Julian centuries counted from Julian day 2451545; every later term is a
                // polynomial or trigonometric function of this value.
                juliancentury = (julianday - 2451545) / 36525;
                geomsunDEG = (280.46646 + juliancentury * (36000.76983 + 0.0003032 * juliancentury)) % 360;
                geomanomDEG = 357.52911 + juliancentury * (35999.05029 - 0.0001537 * juliancentury);
                eccentearthorbit = 0.016708634 - juliancentury * (0.000042037 + 0.0000001267 * juliancentury);
                sunEq = (Math.sin(Math.toRadians(geomanomDEG)) * (1.914602 - juliancentury * (0.004817 + 0.000014 * juliancentury)) + Math.sin(Math.toRadians(2 * geomanomDEG)) * (0.019993 - 0.000101 * juliancentury) + Math.sin(Math.toRadians(3 * geomanomDEG)) * 0.000289);
                sunTrueDEG = geomsunDEG + sunEq;
                sunTrueAnomDEG = geomanomDEG + sunEq;
                sunRadVector = (1.0000001018 * (1 - eccentearthorbit * eccentearthorbit) / (1 + eccentearthorbit * Math.cos(Math.toRadians(sunTrueAnomDEG))));
                sunAppLongDEG = sunTrueDEG - 0.00569 - 0.00478 * Math.sin(Math.toRadians(125.04 - 1934.136 * juliancentury));
                meanEclipticDEG = 23 + (26 + (21.448 - juliancentury * (46.815 + juliancentury * (0.00059 - juliancentury * 0.001813))) / 60) / 60;// mean obliq ecliptic
                obliqCorrDEG = meanEclipticDEG + 0.00256 * Math.cos(Math.toRadians(125.04 - 1934.136 * juliancentury));
                sunAtAscenDEG1 = Math.cos(Math.toRadians(sunAppLongDEG));
                sunAtAscenDEG2 = Math.cos(Math.toRadians(obliqCorrDEG)) * Math.sin(Math.toRadians(sunAppLongDEG));
                sunAtAscenDEG = (Math.toDegrees(Math.atan2(sunAtAscenDEG2, sunAtAscenDEG1)));
                // Declination together with latitude and hour angle determines the solar zenith
                // below.
                sunDeclinDEG = (Math.toDegrees(Math.asin(Math.sin(Math.toRadians(obliqCorrDEG)) * Math.sin(Math.toRadians(sunAppLongDEG)))));


                vary = Math.tan(Math.toRadians((obliqCorrDEG) / 2)) * Math.tan(Math.toRadians((obliqCorrDEG) / 2));
                equOfTimeMinutes = 4 * (Math.toDegrees(vary * Math.sin(2 * Math.toRadians(geomsunDEG)) - 2 * eccentearthorbit * Math.sin(Math.toRadians(geomanomDEG)) + 4 * eccentearthorbit * vary * Math.sin(Math.toRadians(geomanomDEG)) * Math.cos(2 * Math.toRadians(geomsunDEG)) - 0.5 * vary * vary * Math.sin(4 * Math.toRadians(geomsunDEG)) - 1.25 * eccentearthorbit * eccentearthorbit * Math.sin(2 * Math.toRadians(geomanomDEG))));


                haSunrise = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(90.833)) / (Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(sunDeclinDEG))) - Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(sunDeclinDEG))));
                solarNoon = (720 - 4 * lon - equOfTimeMinutes + timezone * 60) / 1440;
                sunriseTime = (solarNoon * 1440 - haSunrise * 4) / 1440;
                sunsetTime = (solarNoon * 1440 + haSunrise * 4) / 1440;
                sunlightDuration = 8 * haSunrise;
                // True solar time in minutes; Java's % keeps the sign of the dividend, so the
                // result can be negative.
                trueSolarTime = (testhour / 24 * 1440 + equOfTimeMinutes + 4 * lon - 60 * timezone) % 1440;
                // Example with lon 23.7275, timezone 3, testhour 12 and an equation of time of 0:
                // 720 + 94.91 − 180 = 634.91 minutes, 634.91/4 = 158.73, so the hour angle is
                // −21.27°, before solar noon.
                if ((trueSolarTime / 4) < 0) {
                    hourAngleDEG = trueSolarTime / 4 + 180;
                } else {
                    hourAngleDEG = trueSolarTime / 4 - 180;
                }
                solarZenithDEG = (Math.toDegrees(Math.acos(Math.sin(Math.toRadians(lat)) * Math.sin(Math.toRadians(sunDeclinDEG)) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(sunDeclinDEG)) * Math.cos(Math.toRadians(hourAngleDEG)))));
                solarElevationDEG = 90 - solarZenithDEG;

                // approximate atmospheric refraction for the solar elevation
                if (solarElevationDEG > 85) {
                    // Above 85° elevation refraction is taken as zero.
                    atmosphRefractonDEG = 0;
                } else if (solarElevationDEG > 5) {
                    // Each band yields arcseconds, and dividing by 3600 converts them to degrees
                    // before they are added to the elevation.
                    atmosphRefractonDEG = (58.1 / Math.tan(Math.toRadians(solarElevationDEG)) - 0.07 / (Math.pow(Math.tan(Math.toRadians(solarElevationDEG)), 3)) + 0.000086 / (Math.pow(Math.tan(Math.toRadians(solarElevationDEG)), 5))) / 3600;
                } else if (solarElevationDEG > -0.575) {
                    atmosphRefractonDEG = ((1735 + solarElevationDEG * (-518.2 + solarElevationDEG * (103.4 + solarElevationDEG * (-12.79 + solarElevationDEG * 0.711)))) / 3600);
                } else {
                    atmosphRefractonDEG = (-20.772 / Math.tan(Math.toRadians(solarElevationDEG))) / 3600;
                }

                // Only the refraction-corrected elevation feeds the irradiation; the azimuth below
                // uses the uncorrected zenith.
                solarElevCorrectedDEG = solarElevationDEG + atmosphRefractonDEG;
                // solar azimuth angle depends on the sign of the hour angle
                if (hourAngleDEG > 0) {
                    // acos returns 0–180, so this branch (positive hour angle, after solar noon)
                    // gives azimuths of 180–360, while the other branch, 540 minus acos modulo
                    // 360, gives 0–180 for morning hours.
                    sunAzimuth = ((Math.toDegrees(Math.acos(((Math.sin(Math.toRadians(lat)) * Math.cos(Math.toRadians(solarZenithDEG))) - Math.sin(Math.toRadians(sunDeclinDEG))) / (Math.cos(Math.toRadians(lat)) * Math.sin(Math.toRadians(solarZenithDEG))))) + 180) % 360);
                } else {
                    sunAzimuth = ((540 - Math.toDegrees(Math.acos(((Math.sin(Math.toRadians(lat)) * Math.cos(Math.toRadians(solarZenithDEG))) - Math.sin(Math.toRadians(sunDeclinDEG))) / (Math.cos(Math.toRadians(lat)) * Math.sin(Math.toRadians(solarZenithDEG)))))) % 360);
                }

                /*HERE LET'S CALCULATE 1H IRRADIATION ON THE MODULE*/
                if (solarElevCorrectedDEG > 0) {
                    // The air-mass term is 1/cos of the zenith (90 − elevation). At tilt 0 the
                    // module factor on the next line reduces to sin(elevation), the horizontal
                    // component.
                    irradiation_1h = 1.353 * Math.pow(0.7, Math.pow(1 / Math.cos(Math.toRadians(90 - solarElevCorrectedDEG)), 0.678));//1.353 is the solar constant
                    irradiation_1h_module = irradiation_1h * ((Math.cos(Math.toRadians(solarElevCorrectedDEG)) * (Math.sin(Math.toRadians(tilt))) * Math.cos(Math.toRadians(orientation - sunAzimuth)) + Math.sin(Math.toRadians(solarElevCorrectedDEG)) * Math.cos(Math.toRadians(tilt))));//sun irradiation on the tilted module plane
                } else {
                    irradiation_1h_module = 0;
                }

                // A negative factor means the sun is behind the module plane, so it is clamped to
                // zero instead of reducing the daily sum.
                if (irradiation_1h_module < 0) {
                    irradiation_1h_module = 0;
                }

                sumirr += irradiation_1h_module; //this is not per hour, but since our step is 1h, the values hour-to-hour step are correct and can be summed

            }


            // Because the comparison is strict, equal sums keep the smaller tilt found first.
            if (sumirr > sumirr_opt) { // keep the best tilt so far
                tilt_daily_found = tilt;
                sumirr_opt = sumirr;
            }

        }

        tilt_daily_found_string=String.valueOf(tilt_daily_found);

        // Only the winning tilt is displayed; the per-tilt sums are not kept.
        optimal_daily_tv.setText(tilt_daily_found_string + "°");

    }



}
