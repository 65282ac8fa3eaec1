/*
 * Robolectric tests for PhoneCallService: they drive the shadow TelephonyManager through call
 * states and read back what the service stored in the callscreen_settings preferences. The call
 * helper replays one whole call, so the service sees ringing, any further states and then idle, in
 * that order. The first test also checks the start and stop entry points against the service
 * intents the application recorded. The second checks that the service stops itself when the
 * after-call setting is off.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test reads last_call_missed straight from this file, so its name must match the one the
     * service writes to.
     */
    private final SharedPreferences settings = app.getSharedPreferences("callscreen_settings", 0);
    /**
     * Setting a call state on this shadow notifies the listeners the service registered, which is
     * how the fake calls reach it.
     */
    private final ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));

    /**
     * Replays one call: ringing with the number, then each given state with the same number, then
     * idle without a number; with no extra states the call rings out, and adding OFFHOOK makes it
     * an answered call.
     */
    private void call(String number, int... states) {
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        for (int state : states) {
            phone.setCallState(state, number);
        }
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void startedItFollowsCallsAndStoresTheLastStoppedItStops() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        // start only records an intent in the shadow application, so the test builds and starts
        // the service from that recorded intent itself.
        PhoneCallService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<PhoneCallService> service = Robolectric.buildService(PhoneCallService.class, started).create().startCommand(0, 1);

        // Ringing straight to idle stores the number and flags the call as missed.
        call("+15550100");
        assertEquals("+15550100", CallScreenSettings.getLastCallNumber(app));
        assertTrue(settings.getBoolean("last_call_missed", false));
        // Ringing, answered, idle: the number replaces the previous one, and reading the flag with
        // default true proves a false value was stored.
        call("+15550111", TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("+15550111", CallScreenSettings.getLastCallNumber(app));
        assertFalse(settings.getBoolean("last_call_missed", true));

        PhoneCallService.stop(app);
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        // After stop and destroy the service no longer follows calls, so a third call leaves the
        // last number unchanged.
        service.destroy();
        call("+15550122");
        assertEquals("+15550111", CallScreenSettings.getLastCallNumber(app));
    }

    @Test
    public void withTheCallScreenAndTheAfterCallScreenOffItStopsItself() {
        // With after-call disabled and no permissions granted, the service stops itself during
        // startCommand.
        CallScreenSettings.setAfterCallEnabled(app, false);
        PhoneCallService service = Robolectric.buildService(PhoneCallService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
