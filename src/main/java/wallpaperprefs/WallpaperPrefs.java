package wallpaperprefs;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.unity.UnityWallpaperService;

import java.io.File;

import tracking.TrackingHelper;

/**
 * The wallpaper the user applies: its settings ("wallpaper_set": which one was set,
 * "wallpaper_shortname") in the "wallpaper" preferences, and the system's live wallpaper picker.
 */
public abstract class WallpaperPrefs {
    /** The request code the picker's result comes back with: the default wallpaper was set. */
    private static final int PICKER_REQUEST_CODE = 1234;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
    }

    public static void saveSetting(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Empty when not set. */
    public static String getSetting(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** Forgets which wallpaper was set. */
    public static void clearSetting(Context context) {
        prefs(context).edit().remove("wallpaper_set").apply();
    }

    /**
     * Makes the Unity wallpaper the one the wallpaper service previews: its bundle's folder is
     * files/&lt;package name&gt; (where the service fetches it).
     */
    public static void applyUnityWallpaper(Context context, LiveWallpaper liveWallpaper) {
        String path = new File(context.getFilesDir(), liveWallpaper.packageName).getPath();
        TrackingHelper.setPreviewWallpaper(context, path, liveWallpaper.shortName);
        saveSetting(context, "wallpaper_shortname", liveWallpaper.shortName);
    }

    /**
     * The picker's result was OK: when the wallpaper set is the Unity wallpaper in the preview slot
     * (the one the picker was opened for), it becomes the applied one that the home screen's engine loads.
     */
    public static void keepPickedUnityWallpaper(Context context) {
        String shortname = TrackingHelper.previewShortname(context);
        if (shortname.equals(getSetting(context, "wallpaper_shortname"))) {
            TrackingHelper.setAppliedWallpaper(context, TrackingHelper.previewPath(context), shortname);
        }
    }

    /** Opens the system's picker on the app's Unity wallpaper service. */
    public static void openWallpaperPicker(Activity activity) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(activity, UnityWallpaperService.class));
        activity.startActivityForResult(intent, PICKER_REQUEST_CODE);
    }
}
