/*
 * Lets the user set installed power, tilt and azimuth for one solar array, or two when the switch
 * is on, and shows for the stored location the best facing, the best tilt for today and a
 * latitude-based tilt for the whole year. onCreate reads stored strings from the default shared
 * preferences and links each slider and its two arrow buttons to one int counter and one text
 * view. It then fills them from saved values or defaults, and runs a clear-sky sun model for every
 * whole tilt from 0 to 90 over 24 hourly samples. Leaving by Back or the toolbar's up arrow goes
 * through onBackPressed, which checks the six text views, writes them back to the same preferences
 * and opens the map screen.
 */
package com.belsavia.pvforecast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.ramotion.fluidslider.FluidSlider;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Unit;

/**
 * All screen state lives in fields. The solar-model fields are scratch values that each hourly
 * step overwrites, so after onCreate they hold only the values of the last sample computed.
 */
public class DesignActivity extends AppCompatActivity{

    /**
     * Coordinates as numbers for the sun model, while latt and lonn keep the same values as text
     * for display.
     */
    private Double lat, lon;
    /**
     * UTC offset in hours as text, read from preferences and parsed into timezone just before the
     * solar loop.
     */
    private String latt, lonn, remote_timezone_str;

    /**
     * Hours east of UTC, used both to turn local clock hours into a Julian day and to shift true
     * solar time.
     */
    private double timezone;
    private double julianday, juliancentury;
    /**
     * date is the serial day number that every hourly step of the solar loop starts from.
     */
    private double date, day_in_year_double, hour;
    private double sunlightDuration, trueSolarTime, haSunrise, meanEclipticDEG, obliqCorrDEG,
                           hourAngleDEG, solarZenithDEG, solarElevationDEG, atmosphRefractonDEG,
                           solarElevCorrectedDEG;
    /**
     * Clear-sky direct irradiance of one sample, first on a surface facing the sun and then on the
     * tilted module, in kW/m².
     */
    private double irradiation_1h, irradiation_1h_module;
    /**
     * Intermediate sun-position terms of one hourly step; sumirr adds up module irradiance over
     * the 24 steps of one tilt, and testhour counts those steps.
     */
    private double geomsunDEG, geomanomDEG, eccentearthorbit, sunEq, sunTrueDEG, sunTrueAnomDEG,
            sunRadVector, sunAppLongDEG, sunAtAscenDEG, sunAtAscenDEG1, sunAtAscenDEG2, sunDeclinDEG,
            vary, equOfTimeMinutes, solarNoon, sunriseTime, sunsetTime, orientation, sumirr, testhour;
    private double sunAzimuth;

    /**
     * Best tilt found so far and its daily sum. Because the sum starts at 0, a day where every
     * tilt sums to 0 leaves the tilt at 0.
     */
    private int tilt_daily_found = 0;
    private double sumirr_opt = 0;
    /**
     * Set by whichever latitude band at the end of onCreate matches; it is boxed, so it is null
     * until a band assigns it.
     */
    private Double tilt_annual;
    /**
     * Raw value of the 0 to 24 degree band before negatives are clamped to 0.
     */
    private Double tilt_r;

    private String facing_str, optimal_tilt_str, tilt_daily_found_string, day_in_year_string;

    /**
     * Preference strings as read at start and rewritten on Back; the efficiency and inverter
     * strings are only ever written, in onBackPressed.
     */
    private String lat_saved, lon_saved, city_saved, tilt_angle_saved,
            azimuth_saved, module_power_saved, tilt_angle_saved2, azimuth_saved2,
            module_power_saved2, total_effciciency_saved, inverter_power_saved,
            inverter_power_saved2;

    /**
     * Mirrors the key_checked_switch preference and decides whether array 2's sliders and labels
     * are shown.
     */
    private Boolean checked_switch = false;
    private SwitchCompat array2_SWITCH;
    private TextView city_tv, coordinates_tv, optimal_tilt_tv, optimal_facing_tv,
            optimal_daily_tv, pricekwH_tv, text_locker,eff_image_tv,  power_tv1, tilt_tv1, azimuth_tv1,
    power_tv2, tilt_tv2, azimuth_tv2, power_txt_name2,  tilt_txt_name2, azimuth_txt_name2;
    private ImageView info_img, info_array1_iv;
    private ImageButton power_left1, tilt_left1, azimuth_left1, power_right1, tilt_right1, azimuth_right1;
    /**
     * Slider positions run from 0 to 1 and are scaled to 0 to 1000 W, 0 to 90 degrees and 0 to 360
     * degrees.
     */
    private FluidSlider power_slider1, tilt_slider1, azimuth_slider1;
    /**
     * Whole values that the arrow buttons step from; the start value 1 is replaced once onCreate
     * parses the text views.
     */
    private int power_slider_int1 = 1, tilt_slider_int1, azimuth_slider_int1;

    private ImageButton power_left2, tilt_left2, azimuth_left2, power_right2, tilt_right2, azimuth_right2;
    private FluidSlider power_slider2, tilt_slider2, azimuth_slider2;
    private int power_slider_int2 = 1, tilt_slider_int2, azimuth_slider_int2;

    /**
     * Loop variable of the daily tilt search, in whole degrees.
     */
    private int tilt;


    @SuppressLint({"SetTextI18n", "WrongViewCast", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.design_layout);

        array2_SWITCH = findViewById(R.id.array2_switch);//id switch for second array
        LinearLayout matrix2_linear = findViewById(R.id.linearA2);

        city_tv = findViewById(R.id.city_saved_tv);
        coordinates_tv = findViewById(R.id.coordinates_tv);
        optimal_tilt_tv = findViewById(R.id.optimal_tilt_tv);
        optimal_facing_tv = findViewById(R.id.optimal_facing_tv);
        optimal_daily_tv = findViewById(R.id.daily_tilt_tv);
        text_locker = findViewById(R.id.text_locker);
        info_img = findViewById(R.id.info_distance);

        power_slider1 = findViewById(R.id.slider_power);
        tilt_slider1 = findViewById(R.id.slider_tilt);
        azimuth_slider1 = findViewById(R.id.slider_azimuth);
        power_tv1 = findViewById(R.id.power_value_tv);
        tilt_tv1 = findViewById(R.id.tilt_value_tv);
        azimuth_tv1 = findViewById(R.id.azimuth_value_tv);
        power_left1 = findViewById(R.id.arrow_power_minus);
        power_right1 = findViewById(R.id.arrow_power_plus);
        tilt_left1 = findViewById(R.id.arrow_tilt_minus);
        tilt_right1 = findViewById(R.id.arrow_tilt_plus);
        azimuth_left1 = findViewById(R.id.arrow_azimuth_minus);
        azimuth_right1 = findViewById(R.id.arrow_azimuth_plus);

        power_slider2 = findViewById(R.id.slider_power2);
        tilt_slider2 = findViewById(R.id.slider_tilt2);
        azimuth_slider2 = findViewById(R.id.slider_azimuth2);
        power_tv2 = findViewById(R.id.power_value_tv2);
        tilt_tv2 = findViewById(R.id.tilt_value_tv2);
        azimuth_tv2 = findViewById(R.id.azimuth_value_tv2);
        power_left2 = findViewById(R.id.arrow_power_minus2);
        power_right2 = findViewById(R.id.arrow_power_plus2);
        tilt_left2 = findViewById(R.id.arrow_tilt_minus2);
        tilt_right2 = findViewById(R.id.arrow_tilt_plus2);
        azimuth_left2 = findViewById(R.id.arrow_azimuth_minus2);
        azimuth_right2 = findViewById(R.id.arrow_azimuth_plus2);

        power_txt_name2 = findViewById(R.id.txt2_power);
        tilt_txt_name2 = findViewById(R.id.txt2_tilt);
        azimuth_txt_name2 = findViewById(R.id.txt2_azimuth);
        info_array1_iv = findViewById(R.id.info_array1);

        // Every stored value is a String except the switch state; a missing key gives null, which
        // selects the defaults further down.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(DesignActivity.this);
        tilt_angle_saved = sharedPref.getString("tilt_angle_saved", null);
        azimuth_saved = sharedPref.getString("azimuth_saved", null);
        module_power_saved = sharedPref.getString("module_power_saved", null);
        lat_saved = sharedPref.getString("lat_saved", null);
        lon_saved = sharedPref.getString("lon_saved", null);
        city_saved = sharedPref.getString("city_saved", null);
        tilt_angle_saved2 = sharedPref.getString("tilt_angle_saved2", null);
        azimuth_saved2 = sharedPref.getString("azimuth_saved2", null);
        module_power_saved2 = sharedPref.getString("module_power_saved2", null);
        checked_switch = sharedPref.getBoolean("key_checked_switch", false);

        remote_timezone_str = sharedPref.getString("remote_timezone_str", null);
        if (remote_timezone_str == null) {
            remote_timezone_str = "3";//default timezone if none defined
        }

        // Both coordinates must be present; if either is missing, both fall back to the default
        // pair.
        if ((lat_saved != null) && (lon_saved != null)){
            latt=lat_saved;
            lonn=lon_saved;
            // Double.parseDouble throws NumberFormatException if the stored text is not a number.
            lat = Double.parseDouble(lat_saved);
            lon = Double.parseDouble(lonn);
        } else { // Athens, Greece
            lat = 37.9838; lon = 23.7275;
            latt = "37.9838"; lonn = "23.7275";
        }

        //power slider 1
        power_slider1.setPosition(0.000f);
        // The bubble starts at 0 W to match position 0; the saved or default values set further
        // down move the slider afterwards.
        power_slider1.setBubbleText(String.format(Locale.US, "%.0f",0 * 1000.00f  ) + " W");
        // Maps the 0 to 1 position to watts: position 0.36 shows 360 and sets power_slider_int1 to
        // 360. The int cast truncates, so 0.3609 also gives 360.
        power_slider1.setPositionListener(pos -> {
            final String strl = String.format(Locale.US, "%.0f",1000.00f* pos);
            power_slider1.setBubbleText(strl);
            power_slider_int1 = (int) (1000 * pos);
            power_tv1.setText(""+ power_slider_int1);
            return Unit.INSTANCE;
        });

        //tilt slider 1
        tilt_slider1.setPosition(0.000f);
        tilt_slider1.setBubbleText(String.format(Locale.US, "%.0f",0 * 90.00f  ) + "\u00B0");
        // Same mapping onto 0 to 90 degrees: position 0.5 shows 45 degrees and the counter keeps
        // the truncated int.
        tilt_slider1.setPositionListener(pos -> {
            final String bub= String.format(Locale.US, "%.0f",90.00f* pos);
            tilt_slider1.setBubbleText(bub + "\u00B0");
            tilt_slider_int1 = (int) (90 * pos);
            tilt_tv1.setText(""+ tilt_slider_int1);
            return Unit.INSTANCE;
        });

        //azimuth slider 1
        azimuth_slider1.setPosition(0.000f);
        azimuth_slider1.setBubbleText(String.format(Locale.US, "%.0f",0 * 360.00f  ) + "\u00B0");
        // Maps onto 0 to 360 degrees; position 0.25 gives 90, east on the same compass the sun
        // model uses for sunAzimuth.
        azimuth_slider1.setPositionListener(pos -> {
            final String bub = String.format(Locale.US, "%.0f",360.00f* pos);
            azimuth_slider1.setBubbleText(bub + "\u00B0");
            azimuth_slider_int1 = (int) (360 * pos);
            azimuth_tv1.setText(""+ azimuth_slider_int1);
            return Unit.INSTANCE;
        });

        // Each arrow changes the counter by one and moves the slider to counter/1000; slider and
        // text change only while the counter stays inside 0 to 1000.
        power_left1.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                power_slider_int1 -= 1;
                if (power_slider_int1 >= 0) {
                    // The float cast comes before the division so the fraction survives: 360/1000
                    // gives 0.36, where int division would give 0.
                    power_slider1.setPosition((float)power_slider_int1/1000);
                    power_tv1.setText(""+ power_slider_int1);
                }
            }
        });
        power_right1.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                power_slider_int1 += 1;
                if (power_slider_int1 <=1000) {
                    power_slider1.setPosition((float)power_slider_int1/1000);
                    power_tv1.setText(""+ power_slider_int1);
                }
            }
        });

        // Tilt arrows step one degree and update the view only while the counter stays within 0 to
        // 90.
        tilt_left1.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tilt_slider_int1 -= 1;
                if (tilt_slider_int1 >= 0) {
                    // For example, a counter of 22 gives 22/90, about 0.2444, the same position
                    // the array-1 default uses below.
                    tilt_slider1.setPosition((float)tilt_slider_int1/90);
                    tilt_tv1.setText(""+ tilt_slider_int1);
                }
            }
        });

        tilt_right1.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tilt_slider_int1 += 1;
                if (tilt_slider_int1 <=90) {
                    tilt_slider1.setPosition((float)tilt_slider_int1/90);
                    tilt_tv1.setText(""+ tilt_slider_int1);
                }
            }
        });

        // Azimuth arrows step one degree and update the view only while the counter stays within 0
        // to 360.
        azimuth_left1.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                azimuth_slider_int1 -= 1;
                if (azimuth_slider_int1 >= 0) {
                    azimuth_slider1.setPosition((float)azimuth_slider_int1/360);
                    azimuth_tv1.setText(""+ azimuth_slider_int1);
                }
            }
        });

        // At 360 the slider sits at position 1.0, its right end.
        azimuth_right1.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                azimuth_slider_int1 += 1;
                if (azimuth_slider_int1 <=360) {
                    azimuth_slider1.setPosition((float)azimuth_slider_int1/360);
                    azimuth_tv1.setText(""+ azimuth_slider_int1);
                }
            }
        });

        //power slider 2
        power_slider2.setPosition(0.000f);
        power_slider2.setBubbleText(String.format(Locale.US, "%.0f",0 * 1000.00f  ) + " W");
        // Array 2's sliders use the same three scales as array 1 but update their own counters and
        // text views.
        power_slider2.setPositionListener(pos -> {
            final String strp2 = String.format(Locale.US, "%.0f",1000.00f* pos);
            power_slider2.setBubbleText(strp2);
            power_slider_int2 = (int) (1000 * pos);
            power_tv2.setText(""+ power_slider_int2);
            return Unit.INSTANCE;
        });

        //tilt slider 2
        tilt_slider2.setPosition(0.000f);
        tilt_slider2.setBubbleText(String.format(Locale.US, "%.0f",0 * 90.00f  ) + "\u00B0");
        tilt_slider2.setPositionListener(pos -> {
            final String bub2 = String.format(Locale.US, "%.0f",90.00f* pos);
            tilt_slider2.setBubbleText(bub2 + "\u00B0");
            tilt_slider_int2 = (int) (90 * pos);
            tilt_tv2.setText(""+ tilt_slider_int2);
            return Unit.INSTANCE;
        });

        //azimuth slider 2
        azimuth_slider2.setPosition(0.000f);
        azimuth_slider2.setBubbleText(String.format(Locale.US, "%.0f",0 * 360.00f  ) + "\u00B0");
        azimuth_slider2.setPositionListener(pos -> {
            final String bub2 = String.format(Locale.US, "%.0f",360.00f* pos);
            azimuth_slider2.setBubbleText(bub2 + "\u00B0");
            azimuth_slider_int2 = (int) (360 * pos);
            azimuth_tv2.setText(""+ azimuth_slider_int2);
            return Unit.INSTANCE;
        });

        // Array 2's arrow buttons mirror array 1's; while the switch is off they are set
        // unclickable, so clicks don't reach these listeners.
        power_left2.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                power_slider_int2 -= 1;
                if (power_slider_int2 >= 0) {
                    power_slider2.setPosition((float)power_slider_int2/1000);
                    power_tv2.setText(""+ power_slider_int2);
                }
            }
        });
        power_right2.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                power_slider_int2 += 1;
                if (power_slider_int2 <=1000) {
                    power_slider2.setPosition((float)power_slider_int2/1000);
                    power_tv2.setText(""+ power_slider_int2);
                }
            }
        });

        tilt_left2.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tilt_slider_int2 -= 1;
                if (tilt_slider_int2 >= 0) {
                    tilt_slider2.setPosition((float)tilt_slider_int2/90);
                    tilt_tv2.setText(""+ tilt_slider_int2);
                }
            }
        });

        tilt_right2.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tilt_slider_int2 += 1;
                if (tilt_slider_int2 <=90) {
                    tilt_slider2.setPosition((float)tilt_slider_int2/90);
                    tilt_tv2.setText(""+ tilt_slider_int2);
                }
            }
        });

        azimuth_left2.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                azimuth_slider_int2 -= 1;
                if (azimuth_slider_int2 >= 0) {
                    azimuth_slider2.setPosition((float)azimuth_slider_int2/360);
                    azimuth_tv2.setText(""+ azimuth_slider_int2);
                }
            }
        });

        azimuth_right2.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                azimuth_slider_int2 += 1;
                if (azimuth_slider_int2 <=360) {
                    azimuth_slider2.setPosition((float)azimuth_slider_int2/360);
                    azimuth_tv2.setText(""+ azimuth_slider_int2);
                }
            }
        });

        // Explains the three array settings in a dialog; its only button dismisses it.
        info_array1_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(DesignActivity.this);
                builder1.setTitle("RV Solar Configuration");
                builder1.setMessage("1. Installed power: the total peak power of your solar panels (number of panels x plated power of one panel). \n2. Tilt angle: the inclination of your solar panels relative to the horizontal plane. Please check the optimal daily tilt angle for your location for gaining maximum electricity. \n3. Orientation: the facing of your solar panels. The azimuth of 180° means that your panels are facing South. Please check the optimal orientation for your location. ");
                builder1.setIcon(R.drawable.ic_config_info_distance);

                builder1.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });

        // Explains when to enable the second array, using the same dialog pattern as above.
        info_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(DesignActivity.this);
                builder1.setTitle("Split PV System Configuration");
                builder1.setMessage("If you have a split PV system with 2 arrays set with different orientation on your vehicle, please enable the second PV array and transfer the real parameters from your second array (total peak power, tilt angle and orientation) into the PV Array section 2. ");
                builder1.setIcon(R.drawable.ic_config_info_distance);

                builder1.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });

        //will be changing depend of array2's switch
        array2_SWITCH.setClickable(true);
        // The stored state is set before the change listener is attached, so restoring it neither
        // runs the listener nor writes the state back.
        array2_SWITCH.setChecked(checked_switch);

        // The sliders start hidden; the branch below shows them again when the stored state is on.
        power_slider2.setVisibility(View.GONE);
        tilt_slider2.setVisibility(View.GONE);
        azimuth_slider2.setVisibility(View.GONE);

        // Only the sliders and the name labels are shown or hidden. The arrow buttons stay visible
        // and are only made clickable or unclickable, and the value text views are left as they
        // are.
        if (checked_switch) {
            text_locker.setText("ON");
            power_slider2.setVisibility(View.VISIBLE);
            tilt_slider2.setVisibility(View.VISIBLE);
            azimuth_slider2.setVisibility(View.VISIBLE);
            power_txt_name2.setVisibility(View.VISIBLE);
            tilt_txt_name2.setVisibility(View.VISIBLE);
            azimuth_txt_name2.setVisibility(View.VISIBLE);
            power_left2.setClickable(true);
            tilt_left2.setClickable(true);
            azimuth_left2.setClickable(true);
            power_right2.setClickable(true);
            tilt_right2.setClickable(true);
            azimuth_right2.setClickable(true);
        } else {
            text_locker.setText("OFF");
            power_slider2.setVisibility(View.GONE);
            tilt_slider2.setVisibility(View.GONE);
            azimuth_slider2.setVisibility(View.GONE);
            power_txt_name2.setVisibility(View.GONE);
            tilt_txt_name2.setVisibility(View.GONE);
            azimuth_txt_name2.setVisibility(View.GONE);
            power_left2.setClickable(false);
            tilt_left2.setClickable(false);
            azimuth_left2.setClickable(false);
            power_right2.setClickable(false);
            tilt_right2.setClickable(false);
            azimuth_right2.setClickable(false);
        }

        // Each toggle stores its new state at once with apply(), so it is kept even if the screen
        // is left some other way than Back.
        array2_SWITCH.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checked_switch =true;
                    text_locker.setText("ON");

                    //save switch state
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DesignActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("key_checked_switch", checked_switch);
                    editor.apply();

                    power_slider2.setVisibility(View.VISIBLE);
                    tilt_slider2.setVisibility(View.VISIBLE);
                    azimuth_slider2.setVisibility(View.VISIBLE);
                    power_txt_name2.setVisibility(View.VISIBLE);
                    tilt_txt_name2.setVisibility(View.VISIBLE);
                    azimuth_txt_name2.setVisibility(View.VISIBLE);
                    power_left2.setClickable(true);
                    tilt_left2.setClickable(true);
                    azimuth_left2.setClickable(true);
                    power_right2.setClickable(true);
                    tilt_right2.setClickable(true);
                    azimuth_right2.setClickable(true);

                } else {
                    checked_switch =false;
                    text_locker.setText("OFF");

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DesignActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("key_checked_switch", checked_switch);
                    editor.apply();

                    power_slider2.setVisibility(View.GONE);
                    tilt_slider2.setVisibility(View.GONE);
                    azimuth_slider2.setVisibility(View.GONE);
                    power_txt_name2.setVisibility(View.GONE);
                    tilt_txt_name2.setVisibility(View.GONE);
                    azimuth_txt_name2.setVisibility(View.GONE);
                    power_left2.setClickable(false);
                    tilt_left2.setClickable(false);
                    azimuth_left2.setClickable(false);
                    power_right2.setClickable(false);
                    tilt_right2.setClickable(false);
                    azimuth_right2.setClickable(false);
                }
            }
        });

        // display city & coordinates
        if (city_saved == null){
            city_saved = "RV Solar";
        }
        city_tv.setText(city_saved);
        coordinates_tv.setText( "Lat " + latt + " Lon " + lon  );

        // All three array-1 values must be saved to be used; otherwise all three defaults apply
        // together.
        if ((tilt_angle_saved != null) && (azimuth_saved != null) &&(module_power_saved != null)){
            tilt_tv1.setText(tilt_angle_saved);
            azimuth_tv1.setText(azimuth_saved);
            power_tv1.setText(module_power_saved);

            // Each saved string is divided by its slider's full scale, so "360" W gives position
            // 0.36 and "22" degrees gives about 0.244.
            Float power_f = Float.parseFloat(module_power_saved);
            power_slider1.setPosition(power_f/1000f);

            Float tilt_f = Float.parseFloat(tilt_angle_saved);
            tilt_slider1.setPosition(tilt_f/90f);

            Float azimuth_f = Float.parseFloat(azimuth_saved);
            azimuth_slider1.setPosition(azimuth_f/360f);
        } else {
            // The defaults are 22 degrees, 180 degrees and 360 W; the positions 0.2444444, 0.5 and
            // 0.360 are these values over 90, 360 and 1000.
            tilt_tv1.setText("22");
            azimuth_tv1.setText("180");
            power_tv1.setText("360");
            //rate slider
            power_slider1.setPosition(0.360f);
            tilt_slider1.setPosition(0.2444444f);
            azimuth_slider1.setPosition(0.5f);
        }

        // Saved array-2 values are loaded whether the switch is on or off, so Back writes them
        // back unchanged. Without them and with the switch off, its text views keep whatever the
        // layout gives them.
        if ((tilt_angle_saved2 != null) && (azimuth_saved2 != null) && (module_power_saved2 != null)){
            tilt_tv2.setText(tilt_angle_saved2);
            azimuth_tv2.setText(azimuth_saved2);
            power_tv2.setText(module_power_saved2);
            Float power_f_2 = Float.parseFloat(module_power_saved2);
            power_slider2.setPosition(power_f_2/1000f);
            Float tilt_f_2 = Float.parseFloat(tilt_angle_saved2);
            tilt_slider2.setPosition(tilt_f_2/90f);
            Float azimuth_f_2 = Float.parseFloat(azimuth_saved2);
            azimuth_slider2.setPosition(azimuth_f_2/360f);
        } else {
            // Array-2 defaults are used only while its switch is on: 25/90 and 100/360 both come
            // to about 0.2777778, and 160 W gives 0.160.
            if(checked_switch) {
                tilt_tv2.setText("25");
                azimuth_tv2.setText("100");
                power_tv2.setText("160");
                power_slider2.setPosition(0.160f);
                tilt_slider2.setPosition(0.2777778f);
                azimuth_slider2.setPosition(0.2777778f);
            }
        }

        // The arrows step on from the values shown now.
        power_slider_int1 = (int) Float.parseFloat(power_tv1.getText().toString());
        // Parsed as float and then truncated because a saved value may carry a fraction, since
        // onBackPressed accepts one: "22.5" becomes 22. The same holds for the lines around this
        // one.
        tilt_slider_int1 = (int) Float.parseFloat(tilt_tv1.getText().toString());
        azimuth_slider_int1 = (int) Float.parseFloat(azimuth_tv1.getText().toString());
        power_slider_int2 = (int) Float.parseFloat(power_tv2.getText().toString());
        tilt_slider_int2 = (int) Float.parseFloat(tilt_tv2.getText().toString());
        azimuth_slider_int2 = (int) Float.parseFloat(azimuth_tv2.getText().toString());

        //calculate optimal Solar Panel's direction
        if (lat >= 0) {
            // Panels should face the equator: a latitude of 0 or above gives orientation 180
            // (south), a negative one gives 0 (north). The irradiance loop below uses this
            // orientation for every tilt.
            facing_str = "South (Az. 180°)";
            orientation = 180;
        }
        if (lat < 0) {
            facing_str = "North (Az. 0°)";
            orientation = 0;
        }
        optimal_facing_tv.setText(facing_str);


        //**********************************************************************************************************************
        //Solar calculations begin
        timezone = Double.parseDouble(remote_timezone_str);

        // Only the day of the year comes from the clock, and it is taken in the device's own time
        // zone; the stored timezone shifts only the hour arithmetic.
        Long tsLong = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(),
                Locale.US);
        calendar.setTimeInMillis(tsLong);
        day_in_year_double = calendar.get(Calendar.DAY_OF_YEAR); //day of the year
        // Day 1 gives 40179 and day 100 gives 40278. The year part is fixed by the constant, so
        // the same day number gives the same sun positions every year.
        date = day_in_year_double + 40179 - 1;  //date serial number

        // Brute-force search over whole tilts from 0 to 90. The sun's position depends only on the
        // hour, so every pass recomputes the same 24 positions, and only the module projection
        // uses tilt.
        for (tilt = 0; tilt <= 90; tilt++){

            // Both must be reset for each tilt, or the next tilt would start from the previous
            // pass's total and final hour.
            sumirr = 0;
            testhour = 0;

            // testhour takes the values 0 to 23 as local clock hours in the stored time zone,
            // giving 24 one-hour samples per tilt.
            while (testhour <= 23) {

                // Subtracting the zone offset turns local time into UTC: with timezone 3, testhour
                // 12 adds 12/24 minus 3/24, that is 0.375 of a day, to the serial date.
                julianday = 2415018.5 + date + testhour / 24 - timezone /24;
                // Julian centuries of 36525 days, the time unit the polynomial coefficients below
                // expect.
                juliancentury = (julianday - 2451545) / 36525;
                // Geometric mean longitude of the sun, reduced into the 0 to 360 range with %.
                geomsunDEG = (280.46646 + juliancentury * (36000.76983 + 0.0003032 * juliancentury)) % 360;
                geomanomDEG = 357.52911 + juliancentury * (35999.05029 - 0.0001537 * juliancentury);
                eccentearthorbit = 0.016708634 - juliancentury * (0.000042037 + 0.0000001267 * juliancentury);
                // Equation of centre, a three-term sine series in the mean anomaly; adding it
                // gives the true longitude and the true anomaly.
                sunEq = (Math.sin(Math.toRadians(geomanomDEG)) * (1.914602 - juliancentury * (0.004817 + 0.000014 * juliancentury)) + Math.sin(Math.toRadians(geomanomDEG * 2)) * (0.019993 - 0.000101 * juliancentury) + Math.sin(Math.toRadians(geomanomDEG * 3)) * 0.000289);
                sunTrueDEG = geomsunDEG + sunEq; //"Sun Ecliptic Longitude" [deg]
                sunTrueAnomDEG = geomanomDEG + sunEq;
                sunRadVector = (1.0000001018 * (1 - eccentearthorbit * eccentearthorbit)) / (1 + eccentearthorbit * Math.cos(Math.toRadians(sunTrueAnomDEG))); //not used in the current design
                // A small periodic sine correction turns true longitude into apparent longitude,
                // which the declination and right ascension below are built from.
                sunAppLongDEG = sunTrueDEG - 0.00569 - 0.00478 * Math.sin(Math.toRadians(125.04 - 1934.136 * juliancentury)); //"Sun [apparent] EclipticLongitude"
                meanEclipticDEG = 23 + (26 + ((21.448 - juliancentury * (46.815 + juliancentury * (0.00059 - juliancentury * 0.001813))) / 60)) / 60; //"Mean Ecliptic Obliquity"
                // The same angle term corrects the mean obliquity, and the corrected value feeds
                // both the declination and vary.
                obliqCorrDEG = meanEclipticDEG + 0.00256 * Math.cos(Math.toRadians(125.04 - 1934.136 * juliancentury));
                sunAtAscenDEG1 = Math.cos(Math.toRadians(sunAppLongDEG)); //not used in the current design
                sunAtAscenDEG2 = Math.cos(Math.toRadians(obliqCorrDEG)) * Math.sin(Math.toRadians(sunAppLongDEG)); //not used in the current design
                sunAtAscenDEG = Math.toDegrees(Math.atan2(sunAtAscenDEG2, sunAtAscenDEG1)); //not used in the current design
                // Declination comes from obliquity and apparent longitude. It varies by about
                // ±23.44 degrees over the year and drives the zenith and azimuth below.
                sunDeclinDEG = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(obliqCorrDEG)) * Math.sin(Math.toRadians(sunAppLongDEG))));
                // vary is tan²(ε/2), the coefficient the equation-of-time series uses.
                vary = Math.tan(Math.toRadians(obliqCorrDEG / 2)) * Math.tan(Math.toRadians(obliqCorrDEG / 2));
                // The series gives radians. Converted to degrees and times 4 (the earth turns one
                // degree every 4 minutes), it gives minutes, roughly within ±17.
                equOfTimeMinutes = Math.toDegrees(vary * Math.sin(2 * Math.toRadians(geomsunDEG)) - 2 * eccentearthorbit * Math.sin(Math.toRadians(geomanomDEG)) + 4 * eccentearthorbit * vary * Math.sin(Math.toRadians(geomanomDEG)) * Math.cos(2 * Math.toRadians(geomsunDEG)) - 0.5 * vary * vary * Math.sin(4 * Math.toRadians(geomsunDEG)) - 1.25 * eccentearthorbit * eccentearthorbit * Math.sin(2 * Math.toRadians(geomanomDEG))) * 4;  //in minutes of time
                // Hour angle of sunrise for a sun centre 0.833 degrees below the horizon. In polar
                // day or night the acos argument leaves -1 to 1, and Math.acos then returns NaN.
                haSunrise = Math.toDegrees(Math.acos(((Math.cos(Math.toRadians(90.833))) / (Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(sunDeclinDEG)))) - Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians((sunDeclinDEG)))));
                // Solar noon as a fraction of a local day: with the default longitude 23.7275,
                // timezone 3 and an equation of time of 0, (720 - 94.91 + 180)/1440 is about
                // 0.559, close to 13:25.
                solarNoon = ((720 - (4 * lon) - equOfTimeMinutes + (timezone * 60)) ) / 1440;
                sunriseTime =(((solarNoon*1440 ) - (haSunrise * 4 ))) / 1440;
                sunsetTime = ((solarNoon*1440 ) + haSunrise*4) / 1440;
                // Eight minutes per degree of sunrise hour angle: four each for the morning half
                // and the afternoon half.
                sunlightDuration = 8 * haSunrise;
                // Clock minutes plus the equation of time plus 4 minutes per degree of longitude,
                // minus the zone offset. With the defaults at testhour 12, this gives 720 + 94.91
                // - 180 = 634.91. Java's % keeps the sign, so early hours can stay negative.
                trueSolarTime = (testhour / 24 * 1440 + equOfTimeMinutes + 4 * lon - 60 * timezone) % 1440; //in minutes
                // Four minutes per degree gives degrees from midnight, and the branch recentres
                // that on noon. 634.91/4 = 158.73 gives -21.27 (morning side). At testhour 0,
                // -85.09/4 = -21.27 is negative, so adding 180 gives 158.73.
                hourAngleDEG = (trueSolarTime / 4 < 0 ) ? ((trueSolarTime / 4) + 180) : ((trueSolarTime / 4) - 180);
                //solar zenith angle measured from vertical line to point directly to the Sun.
                //for module tilting we need solar elevation.
                solarZenithDEG = Math.toDegrees(Math.acos(Math.sin(Math.toRadians(lat)) * Math.sin(Math.toRadians(sunDeclinDEG)) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(sunDeclinDEG)) * Math.cos(Math.toRadians(hourAngleDEG))));
                // Elevation is the complement of the zenith angle, so a negative value means the
                // sun is below the horizon.
                solarElevationDEG  = 90 - solarZenithDEG;
                // Refraction in arcseconds from a fit in four bands, divided by 3600 to get
                // degrees, and taken as 0 near the zenith. At 10 degrees elevation it gives about
                // 317 arcseconds, or 0.088 degrees.
                if (solarElevationDEG > 85) {
                    atmosphRefractonDEG  = 0; }
                else if (solarElevationDEG > 5) {
                    atmosphRefractonDEG  =  (58.1 / Math.tan(Math.toRadians(solarElevationDEG)) - 0.07 / (Math.pow(Math.tan(Math.toRadians(solarElevationDEG)),3)) + 0.000086 / (Math.pow(Math.tan(Math.toRadians(solarElevationDEG)),5))) / 3600;  }
                else if (solarElevationDEG > -0.575) {
                    atmosphRefractonDEG  =  (1735 + solarElevationDEG * (-518.2 + solarElevationDEG * (103.4 + solarElevationDEG * (-12.79 + solarElevationDEG * 0.711)))) / 3600;  }
                else {
                    atmosphRefractonDEG  =  (-20.772 / Math.tan(Math.toRadians(solarElevationDEG))) / 3600;  }
                // The corrected elevation raises the sun slightly near the horizon, and its sign
                // decides below whether the sample counts as daylight.
                solarElevCorrectedDEG = solarElevationDEG + atmosphRefractonDEG;

                // Azimuth is measured clockwise from north. An acos of 90 gives (540 - 90) % 360 =
                // 90, east, in the morning branch, and (90 + 180) % 360 = 270, west, in the
                // afternoon branch.
                if (hourAngleDEG > 0) {
                    sunAzimuth = (Math.toDegrees(Math.acos(((Math.sin(Math.toRadians(lat)) * Math.cos(Math.toRadians(solarZenithDEG))) - Math.sin(Math.toRadians(sunDeclinDEG))) / (Math.cos(Math.toRadians(lat)) * Math.sin(Math.toRadians(solarZenithDEG))))) + 180) % 360; }
                else {
                    sunAzimuth = (540 - Math.toDegrees(Math.acos(((Math.sin(Math.toRadians(lat)) * Math.cos(Math.toRadians(solarZenithDEG))) - Math.sin(Math.toRadians(sunDeclinDEG))) / (Math.cos(Math.toRadians(lat)) * Math.sin(Math.toRadians(solarZenithDEG)))))) % 360;  }

                if (solarElevCorrectedDEG > 0) {
                    // 1.353 * 0.7^(AM^0.678) with AM = 1/cos(zenith). Sun overhead (AM 1) gives
                    // about 0.947 kW/m², and elevation 30 degrees (AM 2) gives about 0.765 kW/m².
                    irradiation_1h = Math.pow(0.7, Math.pow(1 / Math.cos(Math.toRadians(90 - solarElevCorrectedDEG)), 0.678)) * 1.353; // kW/m2 Hottel's model for the direct irradiance in clear sky in  in (kW/m2)
                    // Cosine of the angle between the sun and the panel's normal. With elevation
                    // 30 and tilt 60 and the sun straight ahead, it is 0.75 + 0.25 = 1. With tilt
                    // 0 it reduces to the sine of the elevation, 0.5. With the sun straight behind
                    // the panel it gives -0.5.
                    irradiation_1h_module = irradiation_1h * (Math.cos(Math.toRadians(solarElevCorrectedDEG)) * Math.sin(Math.toRadians(tilt)) * Math.cos(Math.toRadians(orientation - sunAzimuth)) + Math.sin(Math.toRadians(solarElevCorrectedDEG)) * Math.cos(Math.toRadians(tilt))); // in (kW*h)/m2 Collector_Azimuth
                }
                else {irradiation_1h_module = 0; }
                // A negative value means the sun lies behind the panel plane; setting it to 0
                // keeps such hours from lowering the daily sum.
                if (irradiation_1h_module < 0) { irradiation_1h_module = 0; }
                sumirr = sumirr + irradiation_1h_module;
                testhour += 1;
            }

            // The strict > keeps the lower tilt on a tie, and no tilt whose sum is 0 can replace
            // the starting tilt of 0.
            if (sumirr > sumirr_opt) {
                tilt_daily_found = tilt;  //optimal tilt_angle
                sumirr_opt = sumirr;
            }
        }

        // The result is shown as a whole number of degrees followed by the degree sign.
        tilt_daily_found_string = String.valueOf(tilt_daily_found);
        optimal_daily_tv.setText(tilt_daily_found_string+ "\u00B0");

        //Optimal fixed tilt angle maximising the annual irradiation,
        // approximated as a function of the latitude
        if (lat >= 0 && lat < 24){
            // Each band is a quadratic fit in latitude. Near the equator this one goes negative
            // (latitude 0 gives -0.2637), so the result is clamped to 0.
            tilt_r = (0.8432 * lat + 0.0015 * lat * lat - 0.2637);
            if (tilt_r <= 0) { tilt_annual = 0.0;} else {tilt_annual = tilt_r;}   }
        if (lat >= 24 && lat < 54){
            // Default latitude 37.9838: 38.185 - 4.761 - 1.3726 comes to about 32.05 degrees.
            tilt_annual = (1.0053 * lat - 0.0033 * lat * lat - 1.3726);}
        if (lat >= 54 && lat <= 90){
            tilt_annual = (19.739 + 0.3970 * lat + 0.0004 * lat * lat);}

        // Southern bands put the sign into the coefficients, so latitude -30 gives 27.79 - 1.62 +
        // 0.2544, about 26.42 degrees.
        if (lat > -34 && lat < 0){
            tilt_annual = (- 0.9262 * lat - 0.0018 * lat * lat + 0.2544);}
        if (lat > -58 && lat <= -34){
            tilt_annual = (- 1.2545 * lat - 0.0066 * lat * lat - 5.1009);}
        if (lat >= -90 && lat <= -58){
            tilt_annual = (39.116 + 0.0879 * lat + 0.0034 * lat * lat);}

        // %.0f rounds to whole degrees, so 32.05 shows as 32 and 26.42 as 26.
        optimal_tilt_str = String.format(Locale.US, "%.0f", tilt_annual);
        optimal_tilt_tv.setText(optimal_tilt_str + "\u00B0");

    }

    /**
     * Hides the soft keyboard for the window that holds the given view; the flag 0 sets no extra
     * conditions on hiding.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Saves all six array values from their text views, then opens the map screen.
     */
    public void onBackPressed() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DesignActivity.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        module_power_saved = power_tv1.getText().toString();
        // Accepts digits with an optional fraction such as "360" or "360.5"; an empty field, a
        // sign or any other character counts as invalid.
        if (!module_power_saved.isEmpty() && module_power_saved.matches("\\d+(?:\\.\\d+)?")) {
            editor.putString("module_power_saved", module_power_saved);
        } else {
            // An invalid entry stores a fixed fallback instead and shows a long toast, so several
            // invalid fields each show their own toast.
            editor.putString("module_power_saved", "350");
            Toast.makeText(getApplicationContext(), "Your entered an invalid number. Check again!", Toast.LENGTH_LONG).show();
        }
        // Inverter power is stored equal to the array's power text, and total efficiency as the
        // fixed text 0.90.
        inverter_power_saved = module_power_saved;
        editor.putString("inverter_power_saved", inverter_power_saved);
        editor.putString("total_effciciency_saved", "0.90");

        tilt_angle_saved = tilt_tv1.getText().toString();
        if (!tilt_angle_saved.isEmpty() && tilt_angle_saved.matches("\\d+(?:\\.\\d+)?")) {
            editor.putString("tilt_angle_saved", tilt_angle_saved);
        } else {
            editor.putString("tilt_angle_saved", "30");
            Toast.makeText(getApplicationContext(), "Your entered an invalid number. Check again!", Toast.LENGTH_LONG).show();
        }

        azimuth_saved = azimuth_tv1.getText().toString();
        if (!azimuth_saved.isEmpty() && azimuth_saved.matches("\\d+(?:\\.\\d+)?")) {
            editor.putString("azimuth_saved", azimuth_saved);
        } else {
            editor.putString("azimuth_saved", "180");
            Toast.makeText(getApplicationContext(), "Your entered an invalid number. Check again!", Toast.LENGTH_LONG).show();
        }

        // Array 2's values are checked and written whether or not its switch is on.
        module_power_saved2 = power_tv2.getText().toString();
        if (!module_power_saved2.isEmpty() && module_power_saved2.matches("\\d+(?:\\.\\d+)?")) {
            editor.putString("module_power_saved2", module_power_saved2);
        } else {
            editor.putString("module_power_saved2", "160");
            Toast.makeText(getApplicationContext(), "Your entered an invalid number. Check again!", Toast.LENGTH_LONG).show();
        }
        inverter_power_saved2 = module_power_saved2;
        editor.putString("inverter_power_saved2", inverter_power_saved2);

        tilt_angle_saved2 = tilt_tv2.getText().toString();
        if (!tilt_angle_saved2.isEmpty() && tilt_angle_saved2.matches("\\d+(?:\\.\\d+)?")) {
            editor.putString("tilt_angle_saved2", tilt_angle_saved2);
        } else {
            editor.putString("tilt_angle_saved2", "25");
            Toast.makeText(getApplicationContext(), "Your entered an invalid number. Check again!", Toast.LENGTH_LONG).show();
        }

        azimuth_saved2 = azimuth_tv2.getText().toString();
        if (!azimuth_saved2.isEmpty() && azimuth_saved2.matches("\\d+(?:\\.\\d+)?")) {
            editor.putString("azimuth_saved2", azimuth_saved2);
        } else {
            editor.putString("azimuth_saved2", "95");
            Toast.makeText(getApplicationContext(), "Your entered an invalid number. Check again!", Toast.LENGTH_LONG).show();
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the activity started next already reads the new values.
        editor.apply();

        // CLEAR_TOP brings back a map activity already in the task and finishes the activities
        // above it; super.onBackPressed then finishes this one.
        Intent intent = new Intent(this, Maps_Drawer_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Sends the toolbar's up arrow through onBackPressed, so it saves and navigates exactly as the
     * Back key does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed(); //go to the previous activity on toolbar's Back button press
        return true;
    }
}
