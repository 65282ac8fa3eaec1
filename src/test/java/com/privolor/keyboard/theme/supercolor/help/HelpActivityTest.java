/*
 * Robolectric test that builds HelpActivity and checks its toolbar title, that HelpFragment is
 * added under its tag, and that Up finishes the activity.
 */
package com.privolor.keyboard.theme.supercolor.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import helpscreen.HelpFragment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsHelpUnderItsToolbarAndUpReturns() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();

        assertEquals("Help", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("HelpFragment") instanceof HelpFragment);

        // The return value of onSupportNavigateUp is not checked here, only that the activity ends
        // up finishing.
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
    }
}
