/*
 * Robolectric tests for the feedback screen. The helper opens it, types a message, presses send
 * and returns the activity that was started. That activity should be a chooser wrapping a send
 * intent of type message/rfc822. The tests check the text, recipient and subject, and the text
 * sent when the field is empty. They also check the toast shown when no app can take the chooser.
 */
package com.belsavia.pvforecast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Feedback_ActivityTest {
    private Feedback_Activity activity;

    private Intent send(String feedback) {
        activity = Robolectric.buildActivity(Feedback_Activity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_txt)).setText(feedback);
        activity.findViewById(R.id.send).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Unwraps the chooser and asserts its shape, so each test checks only the extras.
     */
    private static Intent mail(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        return mail;
    }

    @Test
    public void sendOpensAMailChooserWithTheText() {
        Intent mail = mail(send("Works well in the Alps."));
        assertEquals("Works well in the Alps.", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The recipient is a single fixed address, carried in an array as EXTRA_EMAIL takes it.
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("FEEDBACK: PV FORECAST", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void emptyFieldSendsThePlaceholder() {
        // An empty field does not send an empty message; it sends a fixed text instead.
        assertEquals("Enter your feedback", mail(send("")).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutAMailAppShowsAToast() {
        // With checkActivities on, startActivity fails when nothing resolves the intent. Nothing
        // is started, and the screen shows the toast and stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(send("Hello"));
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
