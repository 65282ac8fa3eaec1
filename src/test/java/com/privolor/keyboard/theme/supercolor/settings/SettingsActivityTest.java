/*
 * Robolectric test for SettingsActivity: opening the screen logs a screen_settings analytics
 * event, the my_data button adds MyDataFragment listing stored preference entries, and Back
 * removes it again.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import mydata.MyDataFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void myDataOpensOverTheSettingsAndShowsWhatTheAppKeeps() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Written after setup but before the click, so the entry only appears if the fragment
        // reads preferences when it is opened; commit writes synchronously.
        activity.getSharedPreferences("settings_dev", 0).edit().putString("split_name", "rc_split36").commit();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("screen_settings")));

        activity.findViewById(R.id.my_data).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MyDataFragment") instanceof MyDataFragment);
        String shown = ((TextView) activity.findViewById(R.id.my_data_text)).getText().toString();
        assertTrue(shown, shown.contains("split_name = rc_split36"));

        // Back removes the fragment, and idling lets the removal complete before the lookup.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("MyDataFragment"));
    }
}
