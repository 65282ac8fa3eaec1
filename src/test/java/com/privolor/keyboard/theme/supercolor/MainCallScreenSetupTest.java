/*
 * Starts Main under Robolectric to check how the call-screen service is started from the
 * callscreen_settings preferences, the installed packages and the draw-over-apps permission. It
 * also checks how Main asks for that permission and restarts itself once it is granted. The first
 * test walks a table of presets and expected results. The second drives one online start through
 * the first launched screen's result, the overlay settings request, the hint dialog and the
 * periodic permission check.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.privolor.keyboard.theme.supercolor.callscreen.DrawOverAppsHintDialog;
import com.privolor.keyboard.theme.supercolor.callscreen.PhoneCallService;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** The call-screen setup the home screen runs: startPhoneCallService's branches, the overlay request and the restart. */
@RunWith(RobolectricTestRunner.class)
public class MainCallScreenSetupTest {
    private Application app;
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        // A fresh MainTest is made only to run its setup, which prepares what Main needs to start.
        new MainTest().setUp();
        app = RuntimeEnvironment.getApplication();
        // The call-screen flags are preset and read back in this preferences file.
        settings = app.getSharedPreferences("callscreen_settings", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Any RxJava hook set during a test is cleared so it can't leak into the next one.
        RxJavaPlugins.reset();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void homeScreenStartsTheServiceOnlyWhenOnOrOnAFirstSetupWithNoOtherApp() {
        // The current network is kept so it can be restored after each offline start.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.privolor.keyboard.theme.other";
        // preset: on, first setup done, other app (installed from then on), overlay -> service started, on, caller activated, first setup done
        boolean[][] rows = {
                {true, false, false, false, /**/ true, true, false, false},
                {false, true, false, true, /**/ false, false, false, true},
                {false, false, false, true, /**/ true, true, true, true},
                {false, false, false, false, /**/ true, true, false, true},
                {false, false, true, true, /**/ false, false, false, true}};
        // Row 1 (on, no overlay): starts and stays on, caller off, setup unmarked. Row 2 (setup
        // done): nothing starts. Row 3 (first setup, overlay): starts with every flag set. Row 4
        // is row 3 without the overlay, so caller_activated stays off. Row 5 has another theme app
        // installed: nothing starts, but setup is marked done.
        for (boolean[] row : rows) {
            // clear drops keys left by the previous row, and commit writes synchronously before
            // Main reads them.
            settings.edit().clear().putBoolean("enabled", row[0]).putBoolean("first_setup_complete", row[1]).commit();
            if (row[2]) {
                shadowOf(app.getPackageManager()).installPackage(other);
            }
            ShadowSettings.setCanDrawOverlays(row[3]);
            // Services started in earlier rows are cleared so getNextStartedService sees only this
            // start.
            shadowOf(app).clearStartedServices();
            // offline the home screen shows at once
            shadowOf(connectivity()).setActiveNetworkInfo(null);
            Robolectric.buildActivity(Main.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(connectivity()).setActiveNetworkInfo(network);

            Intent service = shadowOf(app).getNextStartedService();
            // A start counts only if its intent names PhoneCallService; null means nothing was
            // started.
            assertEquals(row[4], service != null && PhoneCallService.class.getName().equals(service.getComponent().getClassName()));
            assertEquals(row[5], settings.getBoolean("enabled", false));
            assertEquals(row[6], settings.getBoolean("caller_activated", false));
            assertEquals(row[7], settings.getBoolean("first_setup_complete", false));
        }
    }

    @Test
    public void onlineStartWithoutOverlayAsksOnce_thenRestartsWhenTheCheckFindsItGranted() throws Exception {
        // This start is online, since the network is left as set up, with the overlay permission
        // denied.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        // the startup interstitial first (as in MainTest); back from it, the request
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // Each check takes the next activity started for a result, so ones with other codes are
        // passed over until code 100 appears.
        MainTest.idleUntil(() -> (request[0] = shadowOf(main).getNextStartedActivityForResult()) != null
                && request[0].requestCode == 100);
        // Pause, stop and restart stand in for the launched screen covering Main. The RESULT_OK
        // for request 100 is delivered before resume, and coming back is what triggers the overlay
        // request.
        controller.pause().stop().restart();
        shadowOf(main).receiveResult(request[0].intent, Activity.RESULT_OK, null);
        controller.resume();
        request[0] = shadowOf(main).getNextStartedActivityForResult();
        // The overlay request uses code 9797 and points the system overlay settings at this
        // package.
        assertEquals(9797, request[0].requestCode);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", request[0].intent.getAction());
        assertEquals("package:" + app.getPackageName(), request[0].intent.getDataString());
        // ask_overlay is now false, so the request is made only once.
        assertFalse(settings.getBoolean("ask_overlay", true));
        // 1.5 s later the hint dialog activity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent hint = shadowOf(main).getNextStartedActivity();
        assertEquals(DrawOverAppsHintDialog.class.getName(), hint.getComponent().getClassName());
        // the check each second: nothing while not granted (1 s has passed), the restart once granted
        shadowOf(main).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(true);
        // 1100 ms rather than 1000, so one check falls after the grant. It restarts Main with
        // CLEAR_TOP | SINGLE_TOP, which reuses the running instance instead of stacking a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, restart.getFlags());
        // Only one restart is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
