/*
 * Starts whatever activity the manifest names as launcher. Then, on the paused main looper's
 * clock, it checks that the home screen is started only once 2.5 s have passed and that the
 * launcher activity finishes.
 */
package com.eldevan.circle.locator.gps.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The start: the launcher's activity, then the home screen 2.5 s later. */
public class StartAppTest extends ApiTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsSplashThenHomeScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so the test runs whichever activity the manifest
        // names.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // 2400 ms and then 100 ms more bracket the 2500 ms delay: nothing is started at 2.4 s, and
        // the home intent is there at 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(logcat.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity home = Robolectric.buildActivity(logcat.class, next).setup().get();
        assertTrue(home.findViewById(R.id.sharelocation).isShown());
        System.out.println("Started " + launcher.getSimpleName() + "; home screen in front: "
                + home.getClass().getSimpleName() + "; location API stand-in at " + server.url());
    }
}
