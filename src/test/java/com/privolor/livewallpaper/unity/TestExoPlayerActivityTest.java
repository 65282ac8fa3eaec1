/*
 * Checks that the test player screen shows its surface view, plays the bundled neon_lines preview
 * video from assets in repeat-one mode, and releases the player when the screen is destroyed. It
 * reads the ExoPlayer stub's and the extractor's log lines as its trace.
 */
package com.privolor.livewallpaper.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TestExoPlayerActivityTest {

    @Test
    public void playsTheBundledVideoOnItsSurfaceViewAndRepeats_releasedWithTheScreen() throws Exception {
        ActivityController<TestExoPlayerActivity> screen = Robolectric.buildActivity(TestExoPlayerActivity.class).setup();
        assertTrue(screen.get().findViewById(R.id.test_exoplayer_surface).isShown());

        // Polls at most 50 times. Each pass sleeps 100 ms of real time so the loader thread can
        // finish, then runs 100 ms of main-looper time so its posted READY state is delivered,
        // about five seconds in all.
        for (int i = 0; i < 50 && !logs("SimpleExoPlayer").contains("first frame"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(List.of("read file:///android_asset/neon_lines_prev_movie.mp4"), logs("ExtractorMediaSource"));
        // State 2 is buffering and 3 is ready; repeatMode 1 is repeat-one, and it is set before
        // the player is ready.
        assertEquals(List.of("state 2 playWhenReady false", "repeatMode 1", "state 3 playWhenReady true", "first frame"),
                logs("SimpleExoPlayer"));
        assertFalse(logs("UnityAndroidExoPlayer").contains("onPlayerError"));
        screen.destroy();
        // Index 4 is the line after first frame: destroying the screen releases the player, which
        // logs state 1, idle.
        assertEquals("state 1 playWhenReady true", logs("SimpleExoPlayer").get(4));
    }

    /**
     * Messages under one tag in logging order; the other tests in this package import this helper.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
