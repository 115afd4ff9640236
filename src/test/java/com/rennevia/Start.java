package com.rennevia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (surefire's default pattern leaves it out): runs the app in Robolectric,
 * its host here, the way Android starts it: the Application from the manifest, then CrownActivity
 * created, started and resumed. Run with -Drobolectric.logging=stdout to see what the app logs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws InterruptedException {
        Robolectric.buildActivity(CrownActivity.class).setup();
        // Let the advertising-id lookup finish and its call reach the script.
        for (int i = 0; i < 20; i++) {
            // Idling each round runs what background work has posted to the main looper in the
            // meantime.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
