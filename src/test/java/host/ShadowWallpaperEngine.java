package host;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's part of a live wallpaper engine: Android's wallpaper manager attaches each engine and
 * tells it whether it shows a preview; Robolectric has no wallpaper manager, so this shadow answers
 * isPreview from what the start or a test set.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
    private boolean preview;

    @Implementation
    protected boolean isPreview() {
        return preview;
    }

    public static void setPreview(WallpaperService.Engine engine, boolean preview) {
        ((ShadowWallpaperEngine) Shadow.extract(engine)).preview = preview;
    }
}
