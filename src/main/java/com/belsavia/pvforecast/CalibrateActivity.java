/*
 * Lets the user tune a calibration factor for the current power reading with a rotary dial,
 * previewing the adjusted power and warning when it reaches the inverter AC limit. onCreate reads
 * the saved power, factor, time and limit from default shared preferences, divides the saved
 * factor out of the stored power and sets the dial to that factor. The listener then recomputes
 * the factor and the calibrated power on each turn. Leaving by the back key or the up arrow saves
 * the factor and returns to Maps_Drawer_Activity.
 */
package com.belsavia.pvforecast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sdsmdg.harjot.crollerTest.Croller;

import java.util.Locale;

public class CalibrateActivity extends AppCompatActivity {

    private TextView text_details, calib_factor_tv, current_pow_tv, attention, attention_info;
    private ImageView poweredby_iv;
    private Integer progress_now;
    private String current_time_str;
    private String current_power_str, calib_factor_str;
    private String current_power_original_str, max_power_str, calibrated_pow_str;
    private Double current_power_original_dd, current_pow_dd, calib_factor_dd, max_power_dd, calibrated_pow_dd;
    private Float total_power_BOTH_INV_LIMIT_ff;
    /**
     * Dial range of 0 to 200 steps, one step per hundredth of a factor, so the far ends give 0.00
     * and 2.00.
     */
    private Integer max_points = 200;

    /**
     * The step that means no correction, a factor of 1.00, and the dial's starting position until
     * the saved factor replaces it.
     */
    private Integer middle_points = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calibrate_layout);
        text_details = findViewById(R.id.text_details_id);
        calib_factor_tv = findViewById(R.id.calibration_factor);
        current_pow_tv = findViewById(R.id.text_current_pow);
        Croller croller = findViewById(R.id.croller);
        poweredby_iv = findViewById(R.id.poweredby);
        attention = findViewById(R.id.attention);
        attention_info = findViewById(R.id.attention_info);
        croller.setIndicatorWidth(12.0f);
        croller.setBackCircleColor(Color.parseColor("#EDEDED"));
        croller.setMainCircleColor(Color.WHITE);
        croller.setMax(max_points);
        croller.setStartOffset(45);
        croller.setIsContinuous(false);
        croller.setLabelColor(Color.BLACK);
        croller.setProgressPrimaryColor(Color.parseColor("#0B8AD9"));

        croller.setIndicatorColor(Color.parseColor("#0B8AD9"));
        croller.setProgressSecondaryColor(Color.parseColor("#EEEEEE"));
        croller.setProgress(middle_points);
        croller.setLabelSize(1);
        // A transparent label colour overrides the black set above, so the dial shows no label.
        croller.setLabelColor(Color.TRANSPARENT);

        // Read the saved user settings.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        max_power_str = pref.getString("max_power_str", null);
        // The default of 5.0 is used when no limit was saved, and the listener compares calibrated
        // power against it.
        total_power_BOTH_INV_LIMIT_ff = pref.getFloat("total_power_BOTH_INV_LIMIT", 5.0f);
        current_time_str = pref.getString("current_time", null);
        if (current_time_str == null) {
            current_time_str = "00:00";
        }
        text_details.setText("Current Power at " + current_time_str);

        if (max_power_str == null) {
            max_power_str = "5.0";
        }
        max_power_dd = Double.parseDouble(max_power_str);
        current_power_str = pref.getString("current_power_str", null);
        if(current_power_str != null) {
            current_pow_dd = Double.parseDouble(current_power_str);
        }else{
            current_pow_dd = 1.0;
        }

        calib_factor_str = pref.getString("calib_factor_str", null);
        if(calib_factor_str != null) {
            calib_factor_dd = Double.parseDouble(calib_factor_str);
        }else{
            calib_factor_dd = 1.0;
        }

        // The stored power already includes the saved factor. Dividing restores the uncalibrated
        // base, e.g. 3.3 saved with 1.10 gives 3.0, and a later dial value of 120 then shows 3.60.
        // A factor of 0.00 has nothing to divide out, so the stored power stays the base.
        if (calib_factor_dd > 0) {
            current_pow_dd /= calib_factor_dd;
        }
        // Shows the stored, already calibrated figure exactly as saved until the dial moves.
        current_pow_tv.setText(current_power_str);
        // Reopens the dial at the saved factor, e.g. 1.25 maps to 125, rounded to the nearest step.
        croller.setProgress((int) Math.round(calib_factor_dd * 100));

        croller.setOnProgressChangedListener(new Croller.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Both branches reduce to progress / 100, e.g. 135 gives 1.35 and 80 gives 0.80.
                if (progress >= middle_points)
                    calib_factor_dd = 1 + (double) (progress - middle_points) / 100;
                else
                    calib_factor_dd = 1 - (double) (middle_points - progress) / 100;
                // Locale.US keeps a dot decimal separator, so Double.parseDouble can read the
                // saved string back on the next open.
                calib_factor_str = String.format(Locale.US, "%.2f", calib_factor_dd);
                calib_factor_tv.setText(calib_factor_str);

                /** Calculate production and compare with AC limits */
                calibrated_pow_dd = current_pow_dd * calib_factor_dd;
                // This check is inclusive. With a base of 3.0 and the default limit of 5.0, step
                // 167 gives 5.01 and shows the warning, while step 166 gives 4.98 and clears it.
                if (calibrated_pow_dd >= total_power_BOTH_INV_LIMIT_ff) {
                    attention.setText("POWER CUT");
                    attention_info.setText("You have reached the limit of your inverter(s). " +
                            "You cannot gain more power then your AC limit. Check the efficiency" +
                            " of the PV system.");
                }else{
                    attention.setText("");
                    attention_info.setText("");
                }
                calibrated_pow_str = String.format(Locale.US, "%.2f", calibrated_pow_dd);
                current_pow_tv.setText(calibrated_pow_str);
            }
        });

    }

    @Override
    public void onBackPressed() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        // Saves the last factor string. If the dial never moved, this is the string loaded in
        // onCreate.
        editor.putString("calib_factor_str", calib_factor_str);
        editor.apply();
        Intent i = new Intent(this, Maps_Drawer_Activity.class);
        // CLEAR_TOP reuses a Maps_Drawer_Activity already in the task and closes the activities
        // above it, rather than stacking another copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // Finishes this screen after the factor is saved and the map is started.
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Sends the toolbar up arrow through the same save-and-return path as the back key.
        onBackPressed();
        return true;
    }
}
