/*
 * Builds the start screen from its layout and gives each of its seven buttons a click listener
 * that starts one screen through an explicit intent. The class holds no state of its own, so the
 * screens it opens share nothing through it.
 */
package com.belsavia.pvforecast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Start screen: one button for each screen of the app. Every screen returns here.
 */
public class Maps_Drawer_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maps_drawer_layout);
        // Each call looks its button up in the layout set just above, so setContentView must run
        // first or findViewById finds nothing.
        open(R.id.open_location, Location_Activity.class);
        open(R.id.open_city, CityActivity.class);
        open(R.id.open_design, DesignActivity.class);
        open(R.id.open_current, CurrentDActivity.class);
        open(R.id.open_power_sim, PowerSimActivity.class);
        open(R.id.open_calibrate, CalibrateActivity.class);
        open(R.id.open_feedback, Feedback_Activity.class);
    }

    /**
     * The class is passed in rather than built here, so adding a screen takes one more call in
     * onCreate and a button in the layout.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Maps_Drawer_Activity.this, screen));
            }
        });
    }
}
