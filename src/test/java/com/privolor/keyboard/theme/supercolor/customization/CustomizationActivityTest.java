/*
 * Robolectric tests for CustomizationActivity. Each start sets the use_detail_screen remote-config
 * default and the interstitial extra, builds the activity through setup, and idles the main
 * looper. The tests then read which fragment sits in activity_simple_content, the action bar
 * state, the shared interstitial's loaded flag, and what the detail screen's apply button opens.
 * Remote-config defaults are process-wide, so tearDown restores the XML defaults for later tests.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.MainCallsTest;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.AdManager;
import ads.Interstitial;
import interstitial.InterstitialManager;
import setup.KeyboardDetailFragment;
import setup.KeyboardDownloadFragment;

/** The keyboard setup screen: its fragment, Up, its interstitial, and the detail's apply. */
@RunWith(RobolectricTestRunner.class)
public class CustomizationActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only defaults are set and nothing is fetched, so the activity reads the flag given here;
     * idling after setup runs work posted during creation before the caller asserts.
     */
    private CustomizationActivity start(boolean detail, boolean interstitial) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("use_detail_screen", detail));
        Intent intent = new Intent(context, CustomizationActivity.class).putExtra("extra_show_interstitial", interstitial);
        CustomizationActivity activity = Robolectric.buildActivity(CustomizationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @After
    public void tearDown() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    @Test
    public void detailOrDownloadFragment_upReturns() {
        CustomizationActivity detail = start(true, false);
        // The detail screen shows KeyboardDetailFragment with the action bar hidden.
        Fragment shown = detail.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
        assertTrue(shown instanceof KeyboardDetailFragment);
        assertFalse(detail.getSupportActionBar().isShowing());

        // The download screen shows the action bar titled with set_keyboard, and Up returns true
        // and finishes the activity.
        CustomizationActivity download = start(false, false);
        shown = download.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
        assertTrue(shown instanceof KeyboardDownloadFragment);
        assertTrue(download.getSupportActionBar().isShowing());
        assertEquals(download.getString(R.string.set_keyboard), download.getSupportActionBar().getTitle());
        assertTrue(download.onSupportNavigateUp());
        assertTrue(download.isFinishing());
    }

    @Test
    public void interstitialShownWhenLoaded_elseLoaded() {
        // The interstitial is a shared singleton whose state carries across tests, so the manager
        // is reset and any ad already loaded is shown first, leaving nothing loaded before the
        // checks.
        Interstitial interstitial = AdManager.getInstance(context).getInterstitial();
        InterstitialManager.get().reset();
        if (interstitial.isLoaded()) {
            interstitial.show(start(false, false));
        }
        // Without the extra, opening the screen does not load an interstitial.
        start(false, false);
        assertFalse(interstitial.isLoaded());

        // With the extra and nothing loaded, the screen loads one; after the manager is reset, the
        // next start with the extra shows it, which consumes the loaded ad and marks the manager
        // as shown.
        start(false, true);
        assertTrue(interstitial.isLoaded());
        InterstitialManager.get().reset();
        start(false, true);
        assertFalse(interstitial.isLoaded());
        assertTrue(InterstitialManager.get().isShown());
    }

    @Test
    public void detailApplyOpensWaveWithTheTheme_elseTheDownloadSheet() {
        // Without the keyboard app installed, apply opens the ForgotApplyKeyboardBSD sheet
        // pointing at the download screen and starts no activity.
        CustomizationActivity activity = start(true, false);
        activity.findViewById(R.id.keyboard_detail_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ForgotApplyKeyboardBSD sheet = (ForgotApplyKeyboardBSD) activity.getSupportFragmentManager()
                .findFragmentByTag("ForgotApplyKeyboardBSD");
        assertNotNull(sheet);
        assertEquals(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD, sheet.requireArguments().getSerializable("next_screen"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the keyboard package is registered as installed, apply starts an activity in that
        // package with intent_type local and this app's package as theme_name.
        MainCallsTest.install("com.privolor.keyboard");
        activity = start(true, false);
        activity.findViewById(R.id.keyboard_detail_apply).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.privolor.keyboard", opened.getComponent().getPackageName());
        assertEquals("local", opened.getStringExtra("intent_type"));
        assertEquals(context.getPackageName(), opened.getStringExtra("theme_name"));
    }
}
