/*
 * Checks the wallpaper API client against the stub server started before each test. Each call's
 * blockingFirst result is compared with the server's fixed catalogue, and the newest entry in the
 * server's request list shows the path and query that were sent. The second test stores the
 * fetched wallpapers through ThemeRepository and checks that, after InstalledAppRepository fetches
 * again, AppManager resolves them by package name with their type flags set.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppManager;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.data.LiveWallpaper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appdata.ThemeRepository;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperApiTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Started before every test because the API calls in both tests are answered by it.
        StubServer.start();
    }

    @Test
    public void listsAreTheServersPageOfWhatTheCountryAndCategoryOffer() {
        // blockingFirst waits for the first emitted list, so the assertions below run only after
        // the response has been parsed.
        List<AppAttrib> keyboards = WallpaperApi.get().getKeyboards("US", 0).blockingFirst();
        assertEquals("[neonglowkeyboard, roboticsteampunkanimatedkeyboard]",
                keyboards.stream().map(keyboard -> keyboard.shortname).collect(Collectors.toList()).toString());
        assertEquals("Neon Glow", keyboards.get(0).name);
        // The last logged request is the one this call made. Query order isn't fixed, so each
        // parameter is checked with contains.
        String request = StubServer.requests().get(StubServer.requests().size() - 1);
        assertTrue(request, request.startsWith("GET api.themeapp.example/keyboards?"));
        assertTrue(request, request.contains("country=US") && request.contains("page=0"));

        // The same call returns an empty page 1 for US and two themes on page 0 for DE, so both
        // the page and the country pick what comes back.
        assertTrue(WallpaperApi.get().getMoreThemes("US", 1).blockingFirst().isEmpty());
        assertEquals("[blackforestkeyboard, pinkmarblekeyboard]", WallpaperApi.get().getMoreThemes("DE", 0).blockingFirst().stream()
                .map(theme -> theme.shortname).collect(Collectors.toList()).toString());
        // The category filters the list: "nature" leaves only aurora_sky. A null second argument
        // to getBestLiveWallpapers is also accepted and gives two wallpapers for DE.
        List<LiveWallpaper> nature = WallpaperApi.get().getWallpapers("US", 0, "nature").blockingFirst();
        assertEquals(1, nature.size());
        assertEquals("aurora_sky", nature.get(0).shortName);
        assertEquals(2, WallpaperApi.get().getBestLiveWallpapers("DE", null).blockingFirst().size());
    }

    @Test
    public void theFetchedWallpapersAreTheAppsTheWallpaperScreenFinds() {
        String packageName = "com.privolor.livewallpaper.neon_lines";
        InstalledAppRepository.get().setContext(context);
        InstalledAppRepository.get().fetchInstalledApps("test");
        // Before the fetched list is stored, the package is unknown and the lookup gives null. The
        // same fetch after setWallpapers finds it.
        assertNull(AppManager.getInstance(context).getAppByPackageName(packageName));

        ThemeRepository.get().setWallpapers(context, WallpaperApi.get().getWallpapers("US", 0, null).blockingFirst());
        InstalledAppRepository.get().fetchInstalledApps("test");
        LiveWallpaper wallpaper = AppManager.getInstance(context).getAppByPackageName(packageName);
        // The type flags come from the served data: neon_lines is a Unity wallpaper, neither
        // camera nor custom, while mirror_cam is a camera wallpaper.
        assertTrue(wallpaper.isTypeUnity() && !wallpaper.isTypeCamera() && !wallpaper.isCustom());
        assertTrue(AppManager.getInstance(context).getAppByPackageName("com.privolor.livewallpaper.mirror_cam").isTypeCamera());
    }
}
