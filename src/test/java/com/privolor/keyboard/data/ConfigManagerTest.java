/*
 * Checks that ConfigManager fetches this app's config from the stub server once, however many
 * callbacks wait on it. The response is stored so ConfigResponse.load can read it, and a request
 * made after it arrived is answered without a new fetch.
 */
package com.privolor.keyboard.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ConfigResponse> available = new ArrayList<>();

    @Test
    public void fetchesOnceStoresTheConfigAndCallsEveryRequestBack() throws Exception {
        StubServer.start();
        // Requests logged before this test are counted so that only the ones it causes are
        // examined.
        int requests = StubServer.requests().size();
        ConfigManager.get().onAvailableRequest(context, available::add);
        ConfigManager.get().onAvailableRequest(context, available::add);
        // Up to 100 rounds of idling the main looper and sleeping 50 ms (about 5 s), until both
        // waiting callbacks have fired.
        for (int i = 0; i < 100 && available.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A third request, made after the config is in, is served on a plain idle.
        ConfigManager.get().onAvailableRequest(context, available::add);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> seen = StubServer.requests().subList(requests, StubServer.requests().size());
        assertEquals(1, seen.size());
        // The trailing space ends the path in the logged line, so only this exact short name
        // matches.
        assertTrue(seen.get(0), seen.get(0).startsWith("GET api.themeapp.example/config/roboticsteampunkanimatedkeyboard "));
        assertEquals(3, available.size());
        ConfigResponse stored = ConfigResponse.load(context);
        assertEquals("neon_lines", stored.getPairedWallpaper().shortname);
        assertEquals("https://cdn.themeapp.example/videos/roboticsteampunkanimatedkeyboard.mp4", stored.getPreviewVideo());
        assertEquals(stored.getResCdn(), available.get(2).getResCdn());
    }
}
