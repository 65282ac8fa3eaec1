package tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's tracked state and settings, kept in the "tracking" preferences.
 */
public abstract class TrackingHelper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tracking", Context.MODE_PRIVATE);
    }

    /** Folder of the live wallpaper bundle shown in the preview. */
    public static String previewPath(Context context) {
        return prefs(context).getString("preview_path", "");
    }

    public static String previewShortname(Context context) {
        return prefs(context).getString("preview_shortname", "");
    }

    /** Folder of the bundle of the live wallpaper applied on the home screen. */
    public static String wallpaperPath(Context context) {
        return prefs(context).getString("wallpaper_path", "");
    }

    public static String wallpaperShortname(Context context) {
        return prefs(context).getString("wallpaper_shortname", "");
    }

    public static boolean is3DEnabled(Context context) {
        return prefs(context).getBoolean("3d_enabled", true);
    }

    public static boolean isTouchVfxEnabled(Context context) {
        return prefs(context).getBoolean("touch_vfx_enabled", false);
    }

    public static boolean isBackgroundVfxEnabled(Context context) {
        return prefs(context).getBoolean("background_vfx_enabled", false);
    }

    /** The app section the user is in (e.g. "cs", call screens). */
    public static void setSection(Context context, String section) {
        prefs(context).edit().putString("section", section).apply();
    }

    public static void setSubsection(Context context, String subsection) {
        prefs(context).edit().putString("subsection", subsection).apply();
    }

    /** Nothing in the app sells ad-free use, so this reads false unless set. */
    public static boolean isAdFree(Context context) {
        return prefs(context).getBoolean("ad_free", false);
    }
}
