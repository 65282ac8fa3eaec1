/*
 * Logs fixed-name analytics events for the live wallpaper's bundle download and its short-name
 * lookup. Each event has no parameters and goes through one FirebaseAnalytics instance fetched at
 * construction.
 */
package jd;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The live wallpaper's analytics events.
 */
public class FirebaseEventsHelper {
    private final FirebaseAnalytics analytics;

    public FirebaseEventsHelper(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logDownloadStarted() {
        // A null bundle sends the event with no parameters.
        analytics.logEvent("lw_bundle_download_started", null);
    }

    public void logDownloadComplete() {
        analytics.logEvent("lw_bundle_download_complete", null);
    }

    public void logDownloadError() {
        analytics.logEvent("lw_bundle_download_error", null);
    }

    public void logPreviewShortnameUsed() {
        analytics.logEvent("lw_preview_shortname_used", null);
    }

    public void logEmptyShortname() {
        analytics.logEvent("lw_empty_shortname", null);
    }
}
