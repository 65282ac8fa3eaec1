/*
 * Gathers the wallpapers from two ThemeRepository lists into a new list and stores it in the
 * AppManager singleton, replacing the list it held before.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import appdata.ThemeRepository;

/**
 * Finds the live wallpapers the app holds (the lists fetched so far) and hands them to AppManager.
 */
public class InstalledAppRepository {
    private static final InstalledAppRepository INSTANCE = new InstalledAppRepository();

    /**
     * The application context is held so the singleton keeps no activity alive. setContext has to
     * run before fetchInstalledApps, which passes this field on.
     */
    private Context context;

    public static InstalledAppRepository get() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The reason is only logged. */
    public void fetchInstalledApps(String reason) {
        List<LiveWallpaper> apps = new ArrayList<>();
        // Null lists are skipped. The two lists are joined without removing duplicates, so
        // getAppByPackageName returns the first match, which comes from getWallpapers.
        addAll(apps, ThemeRepository.get().getWallpapers(context));
        addAll(apps, ThemeRepository.get().getBestLiveWallpapers(context));
        Log.d("InstalledAppRepository", "fetchInstalledApps - " + reason + ": " + apps.size());
        AppManager.getInstance(context).setApps(apps);
    }

    private static void addAll(List<LiveWallpaper> apps, List<LiveWallpaper> list) {
        if (list != null) {
            apps.addAll(list);
        }
    }
}
