/*
 * Drives UnityWallpaperService's engine through surface creation, visibility changes and surface
 * destruction, checking the calls and messages sent to Unity, read from the Unity log tag. Each
 * test starts the stub HTTP server and stores a wallpaper folder and shortname in the tracking
 * preferences. engine() marks every engine as non-preview through the shadow. The cases are a
 * bundle already on disk, a missing bundle fetched from the server, a shortname the server lacks,
 * an empty shortname, and a surface destroyed while a download is still running.
 */
package com.privolor.livewallpaper.unity;

import static com.privolor.livewallpaper.unity.TestExoPlayerActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import host.ShadowWallpaperEngine;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
public class UnityWallpaperServiceTest {
    private static final String SEND = "UnitySendMessage AndroidWallpaperManager ";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Under the app's files dir; whether wallpaperbundle exists inside it decides, in these tests,
     * between loading straight away and downloading first.
     */
    private final File folder = new File(context.getFilesDir(), "com.privolor.livewallpaper.neon_lines");
    private UnityWallpaperService service;

    @Before
    public void setUp() throws Exception {
        // The server answers the details and bundle requests the service makes when the bundle is
        // missing.
        StubServer.start();
        service = Robolectric.buildService(UnityWallpaperService.class).create().get();
        // Every test begins with neon_lines stored; a test calls store again before making an
        // engine to change it.
        store("neon_lines");
    }

    @Test
    public void visibleWithTheBundleLoadsItHiddenPausesLastSurfaceDestroysThePlayer() throws Exception {
        // An empty wallpaperbundle created first lets the service load without a download, which
        // the unchanged request count checks at the end.
        folder.mkdirs();
        new File(folder, "wallpaperbundle").createNewFile();
        context.getSharedPreferences("tracking", 0).edit().putBoolean("3d_enabled", false).putBoolean("touch_vfx_enabled", true).commit();
        int requests = StubServer.requests().size();
        WallpaperService.Engine engine = engine();
        // displayChanged logs display 0 with the engine's surface, and with null when the surface
        // goes.
        String display = "displayChanged 0 " + engine.getSurfaceHolder().getSurface();

        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // Creating the surface makes a UnityPlayer, attaches the display and unloads earlier
        // bundles; nothing is loaded until the engine becomes visible.
        assertEquals(List.of("new UnityPlayer", display, SEND + "SetPreviewMode false", SEND + "UnloadAssetBundlesBeforeNextWallpaper "), unity());

        engine.onVisibilityChanged(true);
        // Visibility resumes and focuses the player, then sends the shortname, file names, path
        // and load. The three settings follow: 3d off, background vfx unset and so disabled, touch
        // vfx on.
        assertEquals(List.of(display, "resume", "windowFocusChanged true", SEND + "SetPreviewMode false",
                SEND + "SetWallpaperShortname neon_lines", SEND + "SetWallpaperBundleFile wallpaperbundle", SEND + "SetWallpaperVideoFile video",
                SEND + "SetWallpaperPath " + folder, SEND + "LoadWallpaperFromAssetBundle ",
                SEND + "Disable3DMode ", SEND + "DisableBackgroundVfx ", SEND + "EnableTouchVfx "), unity());

        engine.onVisibilityChanged(false);
        assertEquals(List.of("windowFocusChanged false", "pause"), unity());

        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        // The last surface going pauses the player, detaches the display with null and destroys
        // the player.
        assertEquals(List.of("windowFocusChanged false", "pause", "displayChanged 0 null", "destroy"), unity());
        // An equal count proves that the engine made no request while the bundle was on disk.
        assertEquals(requests, StubServer.requests().size());

        // A fresh engine after the destroy starts with a new UnityPlayer.
        engine().onSurfaceCreated(engine.getSurfaceHolder());
        assertEquals("new UnityPlayer", unity().get(0));
    }

    @Test
    public void aMissingBundleIsDownloadedFromTheServerThenLoaded() throws Exception {
        // No wallpaperbundle exists here, so becoming visible starts a download; waitFor polls
        // until analytics logs its completion.
        visibleEngine();
        waitFor("FirebaseAnalytics", "lw_bundle_download_complete null");

        // The server records each request as method, then host and path, then a space.
        assertTrue(StubServer.requests().stream().anyMatch(seen -> seen.startsWith("GET api.themes.example/api/detailsbycode/neon_lines ")));
        assertTrue(StubServer.requests().stream().anyMatch(seen -> seen.startsWith("GET api.themes.example/bundles/neon_lines.bundle ")));
        // The saved bundle must match, read as text, the file the stub server serves from
        // stubs/server/data.
        assertEquals(Files.readString(new File("stubs/server/data/api.themes.example/bundles/neon_lines.bundle").toPath()),
                Files.readString(new File(folder, "wallpaperbundle").toPath()));
        List<String> unity = unity();
        int loading = unity.indexOf(SEND + "OpenLoadingScreenWithMessage Updating wallpaper...\n\n Please make sure your internet connection is active");
        // The loading-screen message must come before the wallpaper messages, so it is shown while
        // the download runs.
        assertTrue(loading >= 0 && loading < unity.indexOf(SEND + "SetWallpaperShortname neon_lines"));
        // Counted from the end: path and load are followed by exactly three lines, the settings
        // messages.
        assertEquals(List.of(SEND + "SetWallpaperPath " + folder, SEND + "LoadWallpaperFromAssetBundle "),
                unity.subList(unity.size() - 5, unity.size() - 3));
    }

    @Test
    public void downloadErrorEmptyShortnameAndASurfaceGoneBeforeTheDownloadEnds() throws Exception {
        // The server has no details for this shortname, so the download fails, Unity shows an
        // error screen and analytics logs the error.
        store("not_on_server");
        WallpaperService.Engine engine = visibleEngine();
        waitFor("Unity", SEND + "OpenLoadingScreenWithMessage Error updating wallpaper. Please re-apply your wallpaper.");
        assertTrue(logs("FirebaseAnalytics").contains("lw_bundle_download_error null"));
        engine.onVisibilityChanged(false);
        // Hiding and destroying the surface before making the next engine tears each player down
        // in turn.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());

        store("");
        engine = visibleEngine();
        // No waitFor is used, so the error code 1 message for an empty shortname must already be
        // logged once the engine is visible.
        assertTrue(unity().contains(SEND + "OpenLoadingScreenWithMessage Error code 1. Please re-apply your wallpaper."));
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());

        store("neon_lines");
        engine = visibleEngine();
        engine.onVisibilityChanged(false);
        // The surface is gone right after it became visible, yet the download still finishes and
        // writes the bundle file.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        waitFor("FirebaseAnalytics", "lw_bundle_download_complete null");
        assertTrue(new File(folder, "wallpaperbundle").isFile());
    }

    /**
     * Stores the folder path and shortname that the engine reads once it is visible.
     */
    private void store(String shortname) {
        context.getSharedPreferences("tracking", 0).edit()
                .putString("wallpaper_path", folder.getPath()).putString("wallpaper_shortname", shortname).commit();
    }

    private WallpaperService.Engine engine() {
        // onCreateEngine only builds the engine, so the test calls onCreate itself, after marking
        // the engine non-preview through the shadow.
        WallpaperService.Engine engine = service.onCreateEngine();
        ShadowWallpaperEngine.setPreview(engine, false);
        engine.onCreate(engine.getSurfaceHolder());
        // Clearing drops whatever creating the engine logged, so the next unity() call returns
        // only what the call under test logs.
        ShadowLog.clear();
        return engine;
    }

    private WallpaperService.Engine visibleEngine() {
        WallpaperService.Engine engine = engine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        return engine;
    }

    /**
     * Polls at most 100 times, each a 100 ms real sleep for background threads plus 100 ms of
     * main-looper time for their posted callbacks, about ten seconds in all. On timeout the last
     * assert names the missing message.
     */
    private static void waitFor(String tag, String message) throws InterruptedException {
        for (int i = 0; i < 100 && !logs(tag).contains(message); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(message, logs(tag).contains(message));
    }

    /** What the code told Unity since the last clear, each call and message a log line. */
    private static List<String> unity() {
        List<String> unity = logs("Unity");
        // Clearing after each read makes every call return only new lines.
        ShadowLog.clear();
        return unity;
    }
}
