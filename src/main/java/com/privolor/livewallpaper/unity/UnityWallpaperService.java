/*
 * Runs one Unity player that is shared by every wallpaper engine the service creates. The player
 * renders into the surface of the "linked" engine, which is the engine that most recently got a
 * surface or became visible. Engines keep two counts in the service's fields: live surfaces and
 * visible engines. The first surface creates the player and the last destroyed surface destroys
 * it, while visibility changes resume the player when the visible count goes from 0 to 1 and pause
 * it when it reaches 0. When a visible engine has no local bundle, the service fetches wallpaper
 * details by shortname and downloads the bundle. The result is posted through a main-looper
 * handler, and the linked engine then loads the wallpaper or shows an error message.
 */
package com.privolor.livewallpaper.unity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.unity3d.player.UnityPlayer;

import de.AppLog;
import util.CrashReporter;
import util.NetworkUtils;
import util.StringUtils;

import he.BundleDownloader;

import jd.FirebaseEventsHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import tracking.TrackingHelper;

import io.reactivex.disposables.Disposable;

import api.WallpaperApi;

public class UnityWallpaperService extends WallpaperService {
    /**
     * Set in onCreate, and again in onCreateEngine if still null, so that downloads and engines
     * always have an application context.
     */
    public static Context appContext;
    /**
     * Non-null while a download is in flight. downloadWallpaperBundle returns early while it is
     * set, the completion and error handlers clear it, and onDestroy disposes it.
     */
    private Disposable downloadTask;
    /**
     * Shared by all engines; created on the first surface and destroyed when the surface count
     * drops back to zero.
     */
    protected volatile UnityPlayer unityPlayer = null;
    /**
     * Number of engines that currently have a live surface; onSurfaceCreated increments it and
     * onSurfaceDestroyed decrements it.
     */
    protected int engines = 0;
    /**
     * Number of engines currently visible; the player resumes when it goes from 0 to 1 and pauses
     * when it returns to 0.
     */
    protected int visibleEngines = 0;
    /**
     * The engine whose surface the player renders into; only it forwards touches and receives
     * download notifications.
     */
    protected volatile UnityWallpaperEngine linkedEngine = null;
    // Lock guarding linkedEngine updates
    volatile int sync[] = new int[0];
    private FirebaseEventsHelper firebaseEventsHelper;
    /**
     * Bound to the main looper, so download outcomes and analytics calls are posted to the main
     * thread.
     */
    private Handler engineHandler;

    /**
     * Starts at most one download at a time. The details request is mapped to a bundle download,
     * stored under a package name made of a fixed prefix plus the shortname, and only the outcome
     * is observed on the main thread.
     */
    private void downloadWallpaperBundle(String shortname) {
        if (downloadTask != null) {
            return;
        }
        engineHandler.post( () -> firebaseEventsHelper.logDownloadStarted());
        AppLog.debug("downloadWallpaperBundle", "getWallpaperDetails > shortname " + shortname + " isInternet " + NetworkUtils.isConnected(appContext));
        downloadTask = WallpaperApi.get()
            .request("https://api.themes.example/api/detailsbycode/" + shortname)
            .build()
                .map(appAttrib -> {
                    AppLog.debug("downloadWallpaperBundle", "downloadUnityLiveWallpaperRx");
                    String wpPackageName = "com.privolor.livewallpaper." + shortname;
                    // Runs inside map, so the bundle download happens on the thread the request
                    // emits on, not on the main thread.
                    return BundleDownloader.download(appContext, wpPackageName, appAttrib.resource);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        AppLog.debug("downloadWallpaperBundle", "result > success");
                        engineHandler.post( () -> onDownloadBundleComplete());
                    } else if (result.isError()) {
                        AppLog.debug("downloadWallpaperBundle", "result > error > " + result.error);
                        engineHandler.post( () -> onDownloadBundleError(new IllegalStateException(result.error)));
                    }
                }, throwable -> {
                    AppLog.debug("downloadWallpaperBundle", "throwable > " + throwable.getMessage());
                    engineHandler.post( () -> {
                        onDownloadBundleError(new RuntimeException("downloadWallpaperBundle exception ", throwable));
                    });
                });
    }

    /**
     * Clearing downloadTask lets a later visibility change start a new download if the bundle is
     * still missing.
     */
    private void onDownloadBundleComplete() {
        Log.d("UnityWallpaperService", "downloadWallpaperBundle > Work done. Notify download complete.");
        downloadTask = null;
        // linkedEngine is cleared when the last surface is destroyed; a download finishing after
        // that leaves the bundle on disk for the next engine.
        if (linkedEngine != null) {
            linkedEngine.notifyBundleReady();
        }
        firebaseEventsHelper.logDownloadComplete();
    }

    /**
     * Clears downloadTask so that the next time an engine becomes visible without a bundle, the
     * download is tried again.
     */
    private void onDownloadBundleError(Throwable throwable) {
        Log.e("UnityWallpaperService", "downloadWallpaperBundle", throwable);
        downloadTask = null;
        if (linkedEngine != null) {
            linkedEngine.notifyBundleDownloadError();
        }
        CrashReporter.logException(throwable);
        firebaseEventsHelper.logDownloadError();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The player exists only while at least one surface is live.
        if (this.unityPlayer != null) {
            this.unityPlayer.configurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        appContext = getApplicationContext();
        firebaseEventsHelper = new FirebaseEventsHelper(appContext);
        engineHandler = new Handler(getMainLooper());
    }

    @Override
    public WallpaperService.Engine onCreateEngine()
    {
        if (appContext == null) {
            appContext = getApplicationContext();
        }
        return new UnityWallpaperEngine();
    }

    @Override
    public void onDestroy()
    {
        if (downloadTask != null) {
            downloadTask.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        if (this.unityPlayer != null) {
            this.unityPlayer.lowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded to the player; lower trim levels are
        // ignored.
        if ((TRIM_MEMORY_RUNNING_CRITICAL == level) && (this.unityPlayer != null)) {
            this.unityPlayer.lowMemory();
        }
    }

    /**
     * Writes under the sync lock so that a linked-engine change is not interleaved with another
     * one made here.
     */
    protected void setLinkedEngine(UnityWallpaperEngine engine)
    {
        synchronized (sync) {
            this.linkedEngine = engine;
        }
    }

    /**
     * Tracks its own visibility and bundle state, and coordinates with the other engines through
     * the service's counters and the linked-engine field.
     */
    private class UnityWallpaperEngine extends WallpaperService.Engine {
        /**
         * Last visibility seen, so onVisibilityChanged acts only on real transitions.
         */
        protected boolean engineIsVisible = false;
        /**
         * Once true it stays true for this engine; it is set by the on-disk check in
         * onVisibilityChanged or by notifyBundleReady.
         */
        private boolean bundleReady = false;

        private UnityWallpaperEngine() {
        }

        /**
         * If the engine is hidden, nothing is loaded now; onResumeUnityEngine loads the wallpaper
         * when the engine next becomes visible.
         */
        void notifyBundleReady() {
            bundleReady = true;
            if (engineIsVisible) {
                WallpaperUtility.initializeUnityWallpaper(getApplicationContext(), isPreview());
            }
        }

        void notifyBundleDownloadError() {
            WallpaperUtility.unityShowLoadingWithMessage("Error updating wallpaper. Please re-apply your wallpaper.");
        }

        void notifyShortnameMissingError() {
            WallpaperUtility.unityShowLoadingWithMessage("Error code 1. Please re-apply your wallpaper.");
        }

        /**
         * Only the linked engine hands its surface to the player; surface changes of other engines
         * are ignored.
         */
        private void notifySurfaceChanged() {
            if (linkedEngine == this) {
                unityPlayer.displayChanged(0, getSurfaceHolder().getSurface());
            }
        }

        /**
         * Home-screen engines fall back to the preview path when no wallpaper path is stored;
         * preview engines get no fallback.
         */
        private String wallpaperPath() {
            String wallpaperPath = WallpaperUtility.readUnityWallpaperPath(appContext, isPreview());
            if (StringUtils.isEmpty(wallpaperPath) && !isPreview()) {
                wallpaperPath = TrackingHelper.previewPath(appContext);
            }
            return wallpaperPath;
        }

        /**
         * Same fallback as wallpaperPath, but using the preview shortname is also reported as an
         * exception and an analytics event.
         */
        private String wallpaperShortname() {
            String wallpaperShortname = WallpaperUtility.readUnityWallpaperShortname(appContext, isPreview());
            if (StringUtils.isEmpty(wallpaperShortname) && !isPreview()) {
                wallpaperShortname = TrackingHelper.previewShortname(appContext);
                if (StringUtils.isNotEmpty(wallpaperShortname)) {
                    CrashReporter.logException(new RuntimeException("Use preview shortname"));
                    engineHandler.post(() -> {
                        firebaseEventsHelper.logPreviewShortnameUsed();
                    });
                }
            }
            return wallpaperShortname;
        }

        @Override
        public void onCreate(SurfaceHolder holder)
        {
            AppLog.debug("UnityWallpaperService", "Engine > onCreate()");
            super.onCreate(holder);
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            super.onSurfaceChanged(holder, format, width, height);
            AppLog.debug("UnityWallpaperService", "onSurfaceChanged > shortname " + WallpaperUtility.readUnityWallpaperShortname(appContext, isPreview()));
            notifySurfaceChanged();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder)
        {
            // The count is raised before the checks below so that they see this surface included.
            engines++;
            setLinkedEngine(this);
            super.onSurfaceCreated(holder);
            // The first surface after all were destroyed discards any stale visible count.
            if (engines == 1) {
                visibleEngines = 0;
            }
            // The player is created only for the first surface. Because this engine was just
            // linked, notifySurfaceChanged passes it this engine's surface.
            if ((engines == 1) && (unityPlayer == null)) {
                unityPlayer = new UnityPlayer(getApplicationContext());
                notifySurfaceChanged();
                WallpaperUtility.setUnityPreviewMode(isPreview());
            }
            // Sent on every surface creation, whether or not a new player was made.
            WallpaperUtility.unityUnloadAssetBundlesBeforeNextWallpaper();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            engines--;
            // If this engine owned the player, the player loses focus, is paused and is detached
            // from the surface that is about to go away.
            if ((linkedEngine == this) && (unityPlayer != null))
            {
                unityPlayer.windowFocusChanged(false);
                unityPlayer.pause();
                unityPlayer.displayChanged(0, null);
            }
            // With no surface left, the link and the player are dropped, so the next first surface
            // starts from scratch.
            if (engines == 0)
            {
                linkedEngine = null;
                if (unityPlayer != null) {
                    // The next first surface creates a new player.
                    unityPlayer.destroy();
                    unityPlayer = null;
                }
            }
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onTouchEvent(MotionEvent event)
        {
            // Touches on engines that are not linked are dropped.
            if ((linkedEngine == this) && (unityPlayer != null)) {
                unityPlayer.injectEvent(event);
            }
        }

        @Override
        public void onVisibilityChanged(boolean isVisible)
        {

            super.onVisibilityChanged(isVisible);

            if (!bundleReady) {
                // A bundle already on disk at this engine's wallpaper path counts as ready, which
                // skips the download.
                bundleReady = BundleDownloader.isBundleAvailable(wallpaperPath());
            }

            if (isVisible && !bundleReady) {
                String shortname = wallpaperShortname();
                AppLog.debug("onVisibilityChanged", "shortname " + shortname + " isPreview " + isPreview() + " bundleReady " + bundleReady);
                // With no shortname there is nothing to download, so the engine shows an error
                // code and reports it instead.
                if (StringUtils.isEmpty(shortname)) {
                    linkedEngine.notifyShortnameMissingError();
                    engineHandler.post( () -> firebaseEventsHelper.logEmptyShortname());
                    CrashReporter.logException(new IllegalStateException("Empty shortname"));
                } else {
                    downloadWallpaperBundle(shortname);
                }
            }

            // Comparing against the stored state keeps a repeated callback with the same
            // visibility from counting twice.
            if (this.engineIsVisible != isVisible)
            {
                this.engineIsVisible = isVisible;
                if (this.engineIsVisible) {
                    onResumeUnityEngine();
                } else {
                    onPauseUnityEngine();
                }
            }
        }

        private void onPauseUnityEngine() {
            visibleEngines--;
            // Keep the visible count below the number of live engines
            if (visibleEngines >= engines) {
                // Example: engines is 1 and visibleEngines was 2; the decrement gives 1, which is
                // not below 1, so the count is set to max(0, 0) = 0 and the player pauses.
                visibleEngines = Math.max(engines - 1, 0);
            }
            // The player pauses only when no engine remains visible.
            if ((linkedEngine != null) && (visibleEngines == 0))
            {
                unityPlayer.windowFocusChanged(false);
                unityPlayer.pause();
            }
        }

        /**
         * A newly visible engine takes the player over. The previous surface is detached and the
         * player paused before this engine's surface is attached, and then the wallpaper is loaded
         * or a loading message is shown.
         */
        private void onResumeUnityEngine() {
            visibleEngines++;
            if (linkedEngine != null)
            {
                if (linkedEngine != this)
                {
                    setLinkedEngine(this);
                    unityPlayer.windowFocusChanged(false);
                    unityPlayer.pause();
                    unityPlayer.displayChanged(0, null);
                    notifySurfaceChanged();
                }
                else
                {
                    notifySurfaceChanged();
                }
                // Only the 0-to-1 transition resumes the player; later visible engines reuse a
                // player that is already running.
                if (visibleEngines == 1)
                {
                    unityPlayer.resume();
                    unityPlayer.windowFocusChanged(true);
                    WallpaperUtility.setUnityPreviewMode(isPreview());
                }
                // Without a bundle, the loading message stays up until notifyBundleReady
                // initializes the wallpaper.
                if (bundleReady) {
                    WallpaperUtility.initializeUnityWallpaper(getApplicationContext(), isPreview());
                } else {
                    WallpaperUtility.unityShowLoadingWithMessage("Updating wallpaper...\n\n Please make sure your internet connection is active");
                }
            }
        }
    }
}
