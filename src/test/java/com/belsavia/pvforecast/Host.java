/*
 * Static helpers that the screen tests share. They reach the app's default preferences, run the
 * main looper, read a view's text or background resource, and check the return to the start
 * screen. Touches are raw MotionEvents at view coordinates, dispatched straight to the view, so a
 * tap is a down and an up at one point. The clock is set from calendar fields in a named zone, so
 * a test fixes the sun's position independently of the machine's zone.
 */
package com.belsavia.pvforecast;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/** The host's part of the tests: the user's touches, the device's clock and the stored settings. */
final class Host {
    private Host() {
    }

    static SharedPreferences prefs() {
        // This is the same store the activities read, so values committed here before building an
        // activity are the ones it sees.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        // Runs every task posted to the main looper so far, such as map callbacks and preference
        // listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource that an image view shows as its background. */
    static int background(Activity activity, int id) {
        // Works only for a background that was created from a resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    /** The screen has finished and started the start screen. */
    static void assertBackAtTheStart(Activity activity) {
        // Takes the next started intent off the queue, so each started activity can be checked
        // once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Maps_Drawer_Activity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    static void touch(View view, int action, float x, float y) {
        // Down time 0 and meta state 0. The event is recycled after dispatch, so a view must not
        // keep it.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Touches a slider at the given share of its width. */
    static void slide(View slider, float share) {
        // Touching at half the height keeps the point inside the slider.
        tap(slider, slider.getWidth() * share, slider.getHeight() / 2f);
    }

    /** Sets the device's clock, which only runs forward, to a moment in the given zone. */
    static void clock(String zone, int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        // clear drops the seconds and milliseconds left from the current time. month - 1 turns the
        // calendar month into Calendar's zero-based field.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
    }
}
