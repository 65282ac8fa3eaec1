/*
 * Attaches UnityPlayerFragment to a bare activity with preview settings stored in the tracking
 * preferences. It checks that the fragment puts the shared Unity player's view into its frame and
 * sends Unity the expected messages in order, read back from the Unity log tag. It then checks
 * that pausing the activity removes focus and pauses the player.
 */
package com.privolor.livewallpaper.unity;

import static com.privolor.livewallpaper.unity.TestExoPlayerActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerFragmentTest {
    /**
     * Prefix of each logged UnitySendMessage to the AndroidWallpaperManager object; the method and
     * its argument follow, and an empty argument leaves a trailing space.
     */
    private static final String SEND = "UnitySendMessage AndroidWallpaperManager ";

    @Test
    public void holdsTheSharedPlayerLoadsThePreviewWithTheStoredSettingsAndPauses() {
        // 3d off and background vfx on become Disable3DMode and EnableBackgroundVfx;
        // touch_vfx_enabled is not stored, and it shows up as DisableTouchVfx.
        RuntimeEnvironment.getApplication().getSharedPreferences("tracking", 0).edit()
                .putString("preview_path", "/wallpapers/neon_lines").putString("preview_shortname", "neon_lines")
                .putBoolean("3d_enabled", false).putBoolean("background_vfx_enabled", true).commit();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        UnityPlayerFragment fragment = new UnityPlayerFragment();

        // commitNow runs the transaction at once, so the fragment's view exists on the next line.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ViewGroup frame = fragment.getView().findViewById(R.id.frameLayoutForUnity);
        // assertSame requires the very view of UnityHelper's shared player, not an equal one.
        assertSame(UnityHelper.player().getView(), frame.getChildAt(0));
        List<String> unity = logs("Unity");
        // Everything logged before requestFocus is cut off, so only the fragment's own calls are
        // compared; the three settings messages are sent twice, in a different order the second
        // time.
        assertEquals(List.of("requestFocus", "windowFocusChanged true", SEND + "UnloadAssetBundlesBeforeNextWallpaper ",
                "resume", "windowFocusChanged true", SEND + "SetPreviewMode true",
                SEND + "SetWallpaperShortname neon_lines", SEND + "SetWallpaperBundleFile wallpaperbundle", SEND + "SetWallpaperVideoFile video",
                SEND + "SetWallpaperPath /wallpapers/neon_lines", SEND + "LoadWallpaperFromAssetBundle ",
                SEND + "Disable3DMode ", SEND + "EnableBackgroundVfx ", SEND + "DisableTouchVfx ",
                SEND + "Disable3DMode ", SEND + "DisableTouchVfx ", SEND + "EnableBackgroundVfx "),
                unity.subList(unity.indexOf("requestFocus"), unity.size()));

        // Cleared so that the pause assertion sees only what pausing logs.
        ShadowLog.clear();
        controller.pause();
        assertEquals(List.of("windowFocusChanged false", "pause"), logs("Unity"));
    }
}
