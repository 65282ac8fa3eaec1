/*
 * Tests the call-screen settings activity: the preview video and its ad, the enable switch with
 * its permission steps, the after-call switch, and the More button. setUp prepares Picasso, Remote
 * Config defaults and the static session counter, and each test then starts a fresh activity.
 * Results are read back through CallScreenSettings, the default shared preferences and the shadow
 * application's record of started and stopped activities and services.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Arrays;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSettings;

import session.SessionState;
import utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class CallScreenAnimationsSettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers Picasso's provider under the authority built from the package name, so
        // Picasso's singleton can obtain a context inside the test.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // Loads the Remote Config defaults from XML so the values the activity reads exist without
        // any fetch.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        // The counter is static and outlives a single activity, so it is reset to make the
        // once-per-session check count from zero.
        SessionState.firstRunDialogCount = 0;
    }

    private CallScreenAnimationsSettingsActivity start() {
        return Robolectric.buildActivity(CallScreenAnimationsSettingsActivity.class).setup().get();
    }

    @Test
    public void playsPromoOrPairedVideoAndShowsAnAdAfterItsFirstFrame() {
        // Adds an AVC decoder at 720x1280 in YUV420 flexible format to the shadow codec list, for
        // code that queries MediaCodecList before playing.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        CallScreenAnimationsSettingsActivity activity = start();
        VideoView video = activity.findViewById(R.id.keyboardVV);
        // With no paired config saved, the default promo video is played.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("_coloredlinesanimatedcaller.mp4"));
        View adContainer = activity.findViewById(R.id.native_admob);
        // The ad stays hidden until the video has rendered its first frame.
        assertEquals(View.GONE, adContainer.getVisibility());

        MediaPlayer player = new MediaPlayer();
        // Fires the prepared and rendering-start callbacks by hand through the shadows, since no
        // real playback happens.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, adContainer.getVisibility());
        assertEquals("Placeholder ad", ((TextView) adContainer.findViewById(R.id.headline)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingVideoView).getVisibility());

        // Saving a pairedCSA entry in the config preference makes a newly started activity play
        // that entry's video URL instead.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_config",
                "{\"pairedCSA\":{\"shortname\":\"neon_lines\",\"video_url\":\"https://media.example/neon.mp4\"}}").commit();
        assertEquals("https://media.example/neon.mp4", shadowOf((VideoView) start().findViewById(R.id.keyboardVV)).getVideoURIString());
    }

    @Test
    public void withPermissionsTheSwitchTurnsTheCallScreenOnAndTheDialogShowsOncePerSession() {
        // With overlay drawing allowed and notifications granted, the switch can enable the call
        // screen directly.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CallScreenAnimationsSettingsActivity activity = start();
        SwitchCompat enable = activity.findViewById(R.id.switchEnableCallScreen);
        assertEquals(View.GONE, activity.findViewById(R.id.caller_themes_switch_to_activate_text).getVisibility());

        enable.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(CallScreenSettings.isEnabled(app));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("CallScreenEnabledDialog"));
        enable.performClick();
        assertFalse(CallScreenSettings.isEnabled(app));
        enable.performClick();
        assertTrue(CallScreenSettings.isEnabled(app));
        // Switching off and back on does not show the enabled dialog a second time, so the count
        // stays 1.
        assertEquals(1, SessionState.firstRunDialogCount);
    }

    @Test
    public void withoutPermissionsTheSwitchAsksForNotificationsThenForOverlay() {
        CallScreenAnimationsSettingsActivity activity = start();
        SwitchCompat enable = activity.findViewById(R.id.switchEnableCallScreen);
        // setChecked fires the listener. Without notification permission, it reverts the switch
        // and requests that permission.
        enable.setChecked(true);
        assertFalse(enable.isChecked());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.POST_NOTIFICATIONS));

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        enable.setChecked(true);
        // Newest first: the hint over the overlay settings, then the settings screen.
        assertEquals(DrawOverAppsHintDialog.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // Neither permission branch turns the call screen on.
        assertFalse(CallScreenSettings.isEnabled(app));
    }

    @Test
    public void afterCallSwitchStoresItsSettingAndStartsOrStopsTheService() {
        CallScreenAnimationsSettingsActivity activity = start();
        SwitchCompat afterCall = activity.findViewById(R.id.caller_themes_after_call_switch);
        // The after-call switch starts checked.
        assertTrue(afterCall.isChecked());

        // Clicking the surrounding row toggles the switch, which turns the setting off and stops
        // the phone service.
        activity.findViewById(R.id.caller_themes_enable_after_call).performClick();
        assertFalse(CallScreenSettings.isAfterCallEnabled(app));
        assertEquals(PhoneCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Checking the switch directly runs the same listener, which stores the setting and starts
        // the service again.
        afterCall.setChecked(true);
        assertTrue(CallScreenSettings.isAfterCallEnabled(app));
        assertEquals(PhoneCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void moreOffersTheCallScreenAppUnlessItIsInstalled() {
        CallScreenAnimationsSettingsActivity activity = start();
        activity.findViewById(R.id.buttonMoreCSA).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DownloadLWCSADialog"));
        // Offering the app also records where the offer came from.
        assertEquals("csa_settings", PreferenceManager.getDefaultSharedPreferences(app).getString("install_lw_location", ""));

        PackageInfo installed = new PackageInfo();
        installed.packageName = AppConstants.CSA_APP_PACKAGE;
        // Once the package is installed, a second activity's More button shows no download dialog.
        shadowOf(app.getPackageManager()).installPackage(installed);
        CallScreenAnimationsSettingsActivity second = start();
        second.findViewById(R.id.buttonMoreCSA).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(second.getSupportFragmentManager().findFragmentByTag("DownloadLWCSADialog"));
    }
}
