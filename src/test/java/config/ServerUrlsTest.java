/*
 * Checks four rules of the CDN URL setter and the split settings. The setter keeps the old value
 * on empty input, cuts an images path down to the host root and stores other URLs as given. The
 * split-test name and variant go to their own settings_dev preferences file, not the default one.
 */
package config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerUrlsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void setCdnUrlIfValidKeepsEmptyReplacesImagesPathAndStoresPlainUrls() {
        // With nothing stored, the live-wallpaper URL is the built-in CDN base followed by
        // livewallpaper/.
        assertEquals("https://cdn.themeapp.example/livewallpaper/", ServerUrls.getCdnLiveWallpaperUrl(context));

        ServerUrls.setCdnUrlIfValid(context, "https://cdn2.themeapp.example/");
        assertEquals("https://cdn2.themeapp.example/", ServerUrls.getCdnBaseUrl(context));

        ServerUrls.setCdnUrlIfValid(context, "");
        assertEquals("https://cdn2.themeapp.example/", ServerUrls.getCdnBaseUrl(context));

        ServerUrls.setCdnUrlIfValid(context, "https://api.themeapp.example/images/x/");
        assertEquals("https://api.themeapp.example/", ServerUrls.getStoredCdnUrl(context));
    }

    @Test
    public void splitSettingsLiveInTheirOwnFile() {
        // An unset split name reads as an empty string, not null.
        assertEquals("", SplitSettings.getSplitName(context));
        SplitSettings.setSplitName(context, "rc_split36");
        SplitSettings.setSplitVariant(context, "b");

        assertEquals("rc_split36", SplitSettings.getSplitName(context));
        assertEquals("b", SplitSettings.getSplitVariant(context));
        assertEquals("b", context.getSharedPreferences("settings_dev", 0).getString("split_variant", null));
        // The default preferences file is named after the package plus _preferences, and the
        // variant must not appear there.
        assertEquals(false, context.getSharedPreferences(context.getPackageName() + "_preferences", 0).contains("split_variant"));
    }
}
