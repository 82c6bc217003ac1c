/*
 * Clicks logcat's two buttons and reads each started intent from Robolectric's queue of started
 * activities.
 */
package com.eldevan.circle.locator.gps.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's buttons open the share screen and the viewer. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void buttonsOpenShareScreenAndViewer() {
        logcat home = Robolectric.buildActivity(logcat.class).setup().get();

        home.findViewById(R.id.sharelocation).performClick();
        // getNextStartedActivity takes the intent off the queue, so after the second click the
        // next read returns that click's intent.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("KEY", false));

        home.findViewById(R.id.viewlocation).performClick();
        assertEquals(ViewLocation.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
