/*
 * Robolectric tests for the call-animation promo activity: its video, its activate button with
 * permissions granted or missing, and its close and back paths. Each test builds the activity
 * through start, and player finds its ExoPlayerFragment by tag. states and emits subscribe to that
 * fragment's state stream and poll real time and the main looper until a state arrives. Outcomes
 * are read from the "callscreen_settings" preferences, CallScreenSettings, and the activities and
 * services the application saw started.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.livewallpaper.util.EventsConstants.OpenLocation;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CallAnimationPromoDialogTest {
    /**
     * JUnit builds a new instance for each test, so these fields are read afresh every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences whose flags the dialog writes and the tests set.
     */
    private final SharedPreferences settings = app.getSharedPreferences("callscreen_settings", 0);

    private CallAnimationPromoDialog start(Intent intent) {
        return Robolectric.buildActivity(CallAnimationPromoDialog.class, intent).setup().get();
    }

    static List<Object> states(ExoPlayerFragment player) {
        // A list that can be appended from another thread while the test thread reads it.
        List<Object> states = new CopyOnWriteArrayList<>();
        player.observeState().subscribe(states::add);
        return states;
    }

    /** Whether the video fragment emits the state within 5 s (the player and Picasso load on their own threads). */
    static boolean emits(ExoPlayerFragment player, Object state) throws InterruptedException {
        List<Object> states = states(player);
        for (int i = 0; i < 100 && !states.contains(state); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return states.contains(state);
    }

    private static ExoPlayerFragment player(CallAnimationPromoDialog dialog) {
        return (ExoPlayerFragment) dialog.getSupportFragmentManager().findFragmentByTag("ExoPlayerFragment");
    }

    @Test
    public void playsTheBundledVideoOrThePairedCallScreensFromTheServer() throws Exception {
        StubServer.start();
        // With a null intent the dialog plays its bundled video.
        ExoPlayerFragment bundled = player(start(null));
        assertTrue(emits(bundled, ExoPlayerFragment.State.RENDERED_FIRST_FRAME));
        // the video covers the preview image while it plays
        assertEquals(R.id.exo_surface, ExoPlayerFragmentTest.onTop(bundled.requireView().findViewById(R.id.fragment_exo_player_view)).getId());

        // The stored config names a paired call-screen video; the next dialog loads it from the
        // server.
        MultiprocessPreferences.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_config", "{\"pairedCSA\":{\"video_url\":\"neon_caller.mp4\"}}").commit();
        assertTrue(emits(player(start(null)), ExoPlayerFragment.State.RENDERED_FIRST_FRAME));
        // The relative name is fetched under the stub's cdn videos path.
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("GET cdn.themeapp.example/videos/neon_caller.mp4")));
    }

    @Test
    public void activateWithOverlayAndPermissionsTurnsCallerAnimationsOn() {
        // Overlay and all four runtime permissions are granted beforehand, so one click is enough.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        CallAnimationPromoDialog dialog = start(null);

        dialog.findViewById(R.id.dialog_caller_promo_activate_animations).performClick();

        assertTrue(CallScreenSettings.isEnabled(app));
        // Turning the feature on also records both the first-time and the reward flags.
        assertTrue(settings.getBoolean("first_time_shown", false) && settings.getBoolean("reward_given", false));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void withoutOverlayItOpensItsSettingsShowsTheHintAndComesBackOnceGranted() {
        CallAnimationPromoDialog dialog = start(null);

        dialog.findViewById(R.id.dialog_caller_promo_activate_animations).performClick();
        // Without the overlay permission the click opens its system settings first.
        Intent overlaySettings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
        // The hint follows 700 ms later: nothing at 699 ms, the hint after 1 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(699));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(DrawOverAppsHintDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(true);
        // Once the permission is granted, within a second the dialog brings itself back and asks
        // for the remaining permissions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent permissionRequest = shadowOf(app).getNextStartedActivity(), back = shadowOf(app).getNextStartedActivity(); // latest first
        assertEquals(CallAnimationPromoDialog.class.getName(), back.getComponent().getClassName());
        // Clear-top with single-top brings the existing dialog forward rather than stacking a new
        // one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        // back from the settings with the others missing, then those denied: still off
        shadowOf(dialog).receiveResult(overlaySettings, 0, null);
        assertTrue(List.of(shadowOf(dialog).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_CONTACTS));
        // -1 is PERMISSION_DENIED, so the feature stays off.
        dialog.onRequestPermissionsResult(1337, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{-1});
        assertFalse(CallScreenSettings.isEnabled(app));
    }

    @Test
    public void closeAndBackStartTheServiceUnlessTheFeatureIsOnOrWaitListed() {
        CallAnimationPromoDialog fromAfterCall = start(new Intent(app, CallAnimationPromoDialog.class)
                .putExtra("extra_source", OpenLocation.AFTER_CALL));
        fromAfterCall.findViewById(R.id.dialog_caller_promo_close).performClick();
        assertTrue(fromAfterCall.isFinishing());
        assertEquals(PhoneCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Opened after a call, the analytics events carry that location.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().allMatch(l -> l.msg.contains("location=after_call")));

        // Cleared so the next check sees only the second dialog's events.
        ShadowLog.clear();
        start(null).onBackPressed();
        assertEquals(PhoneCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Without a source extra no location is logged.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().noneMatch(l -> l.msg.contains("location")));

        settings.edit().putBoolean("wait_list", true).commit();
        start(null).onBackPressed();
        CallScreenSettings.setEnabled(app, true);
        settings.edit().putBoolean("wait_list", false).commit();
        start(null).findViewById(R.id.dialog_caller_promo_close).performClick();
        // Each getNextStartedService call above took the service it found, so null here means
        // neither the wait-listed back press nor the close with the feature on started one.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
