/*
 * Checks that the manifest's launcher intent names Maps_Drawer_Activity, then clicks that screen's
 * seven buttons in turn and checks which activity each click starts. Every started screen is then
 * built from its own intent, so a screen that fails to set up fails the test.
 */
package com.belsavia.pvforecast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Maps_Drawer_ActivityTest {

    @Test
    public void launcherOpensEachScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belsavia.pvforecast");
        assertEquals(Maps_Drawer_Activity.class.getName(), launch.getComponent().getClassName());
        Maps_Drawer_Activity start = Robolectric.buildActivity(Maps_Drawer_Activity.class, launch).setup().get();

        // The two arrays pair by index, so a button added to one needs its screen at the same
        // place in the other.
        int[] buttons = {R.id.open_location, R.id.open_city, R.id.open_design, R.id.open_current,
                R.id.open_power_sim, R.id.open_calibrate, R.id.open_feedback};
        Class<?>[] screens = {Location_Activity.class, CityActivity.class, DesignActivity.class,
                CurrentDActivity.class, PowerSimActivity.class, CalibrateActivity.class, Feedback_Activity.class};
        for (int i = 0; i < buttons.length; i++) {
            start.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns from the recorded starts, so
            // each click is matched with its own intent. When nothing started it gives null, and
            // the test fails on getComponent.
            Intent started = shadowOf(start).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The screen itself opens from that intent.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), started).setup();
        }
    }
}
