/*
 * Reads the stored wallpaper path and shortname for either the home-screen or the preview
 * wallpaper, and drives the Unity scene by sending string messages to its AndroidWallpaperManager
 * object. initializeUnityWallpaper collects the path, the shortname and three feature flags and
 * applies fallbacks to them. It then sends the settings, asks Unity to load the bundle, and
 * finally applies the flags. The other helpers each send a single message and are called by the
 * wallpaper engines.
 */
package com.privolor.livewallpaper.unity;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import de.AppLog;
import util.CrashReporter;
import util.StringUtils;

import jd.FirebaseEventsHelper;

import tracking.TrackingHelper;

/**
 * Holds only static helpers and is never instantiated.
 */
public abstract class WallpaperUtility {
    /**
     * The path and shortname are sent before LoadWallpaperFromAssetBundle so that the load uses
     * them; the 3D and VFX flags are applied after the load request.
     */
    public static void initializeUnityWallpaper(Context context, boolean isPreview) {
        String wallpaperPath = WallpaperUtility.readUnityWallpaperPath(context, isPreview);
        String shortname = WallpaperUtility.readUnityWallpaperShortname(context, isPreview);
        boolean enable3D = TrackingHelper.is3DEnabled(context);
        boolean enableVfxTouch = TrackingHelper.isTouchVfxEnabled(context);
        boolean enableVfxBackground = TrackingHelper.isBackgroundVfxEnabled(context);

        AppLog.debug("initializeUnityWallpaper", "shortname " + shortname + " preview " + isPreview);

        // Fall back to the preview path when no wallpaper path is stored
        if (StringUtils.isEmpty(wallpaperPath) && !isPreview) {
            // Only home-screen wallpapers fall back; a preview path that is empty stays empty.
            wallpaperPath = TrackingHelper.previewPath(context);
        }

        // Fall back to the preview shortname and report a missing shortname
        if (StringUtils.isEmpty(shortname)) {
            // A new analytics helper is created on each call that finds an empty shortname.
            FirebaseEventsHelper firebaseEventsHelper = new FirebaseEventsHelper(context);
            // A preview has no further source for the shortname, so the empty value is reported
            // and still sent to Unity.
            if (isPreview) {
                CrashReporter.logException(new IllegalStateException("Empty shortname"));
                firebaseEventsHelper.logEmptyShortname();
            } else {
                // A home-screen wallpaper first tries the preview shortname, reporting either that
                // it was used or that it is empty as well.
                shortname = TrackingHelper.previewShortname(context);
                if (StringUtils.isEmpty(shortname)) {
                    CrashReporter.logException(new IllegalStateException("Empty shortname"));
                    firebaseEventsHelper.logEmptyShortname();
                } else {
                    CrashReporter.logException(new RuntimeException("Use preview shortname"));
                    firebaseEventsHelper.logPreviewShortnameUsed();
                }
            }
        }


        Log.d("WallpaperUtility", "initializeUnityWallpaper - preview " + isPreview + " path " + wallpaperPath);
        Log.d("WallpaperUtility", "initializeUnityWallpaper - preview " + isPreview + " shortName " + shortname);
        Log.d("WallpaperUtility", "initializeUnityWallpaper - preview " + isPreview + " enable3D " + enable3D);
        Log.d("WallpaperUtility", "initializeUnityWallpaper - preview " + isPreview + " enableVfxTouch " + enableVfxTouch);
        Log.d("WallpaperUtility", "initializeUnityWallpaper - preview " + isPreview + " enableVfxBackground " + enableVfxBackground);

        UnityPlayer.UnitySendMessage("AndroidWallpaperManager",
            "SetWallpaperShortname", shortname);

        // The bundle and video file names are fixed and do not depend on the wallpaper.
        UnityPlayer.UnitySendMessage("AndroidWallpaperManager",
            "SetWallpaperBundleFile", "wallpaperbundle");

        UnityPlayer.UnitySendMessage("AndroidWallpaperManager",
                "SetWallpaperVideoFile", "video");

        UnityPlayer.UnitySendMessage("AndroidWallpaperManager",
            "SetWallpaperPath", wallpaperPath);

        // Sent last among the settings, after the shortname, file names and path are set.
        UnityPlayer.UnitySendMessage("AndroidWallpaperManager",
            "LoadWallpaperFromAssetBundle", "");

        WallpaperUtility.set3DModeEnabled(enable3D);
        WallpaperUtility.setBackgroundVfxEnabled(enableVfxBackground);
        WallpaperUtility.setTouchVfxEnabled(enableVfxTouch);
    }

    /**
     * Preview reads the preview value and home-screen reads the wallpaper value; fallbacks are
     * left to callers.
     */
    public static String readUnityWallpaperPath(Context context, boolean isPreview) {
        return isPreview ? TrackingHelper.previewPath(context) : TrackingHelper.wallpaperPath(context);
    }

    public static String readUnityWallpaperShortname(Context context, boolean isPreview) {
        return isPreview ? TrackingHelper.previewShortname(context) : TrackingHelper.wallpaperShortname(context);
    }

    /**
     * Each toggle sends one of two messages with an empty argument, so Unity always gets an
     * explicit state.
     */
    public static void set3DModeEnabled(boolean isEnabled) {
        if (isEnabled) {
            UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "Enable3DMode", "");
        } else {
            UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "Disable3DMode", "");
        }
    }

    public static void setBackgroundVfxEnabled(boolean isEnabled) {
        if (isEnabled) {
            UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "EnableBackgroundVfx", "");
        } else {
            UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "DisableBackgroundVfx", "");
        }
    }

    public static void setTouchVfxEnabled(boolean isEnabled) {
        if (isEnabled) {
            UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "EnableTouchVfx", "");
        } else {
            UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "DisableTouchVfx", "");
        }
    }

    public static void setUnityPreviewMode(boolean isPreviewMode) {
        // The flag arrives as the text "true" or "false".
        UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "SetPreviewMode", String.valueOf(isPreviewMode));
    }

    /**
     * The message text is shown on Unity's loading screen, for example for download errors or
     * while waiting for a bundle.
     */
    public static void unityShowLoadingWithMessage(String message) {
        UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "OpenLoadingScreenWithMessage", message);
    }

    /**
     * Called by each engine when its surface is created.
     */
    public static void unityUnloadAssetBundlesBeforeNextWallpaper() {
        UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "UnloadAssetBundlesBeforeNextWallpaper", "");
    }
}
