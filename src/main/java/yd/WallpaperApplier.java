package yd;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import com.privolor.livewallpaper.data.LiveWallpaper;

import java.util.List;

import wallpaperprefs.WallpaperPrefs;

/**
 * Sets a live wallpaper of another app on the home screen through the system: its preview when
 * the app's wallpaper service is found (result 1234), else the system's live wallpaper chooser
 * (result 4321). The wallpaper's short name is kept for the result.
 */
public abstract class WallpaperApplier {
    public static void apply(Activity activity, LiveWallpaper wallpaper) {
        WallpaperPrefs.saveSetting(activity, "wallpaper_shortname", wallpaper.shortName);
        List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(wallpaper.packageName), 0);
        if (!services.isEmpty()) {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(wallpaper.packageName, services.get(0).serviceInfo.name));
            activity.startActivityForResult(intent, 1234);
        } else {
            activity.startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), 4321);
        }
    }
}
