package com.privolor.livewallpaper.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The live wallpapers the app can apply, as InstalledAppRepository last found them.
 */
public class AppManager {
    private static AppManager instance;

    private List<LiveWallpaper> apps = new ArrayList<>();

    public static synchronized AppManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    synchronized void setApps(List<LiveWallpaper> apps) {
        this.apps = apps;
    }

    /** Null when no known wallpaper has the package name. */
    public synchronized LiveWallpaper getAppByPackageName(String packageName) {
        for (LiveWallpaper app : apps) {
            if (app.packageName != null && app.packageName.equals(packageName)) {
                return app;
            }
        }
        return null;
    }
}
