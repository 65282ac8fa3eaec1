package reminder;

import android.app.Activity;

/**
 * Whether one of the app's screens is on screen, so that a reminder is not posted while the user
 * is in the app.
 */
public abstract class AppVisibilityTracker {
    private static int startedScreens;

    public static synchronized void onStart(Activity activity) {
        startedScreens++;
    }

    public static synchronized void onStop(Activity activity) {
        startedScreens = Math.max(0, startedScreens - 1);
    }

    public static synchronized boolean isVisible() {
        return startedScreens > 0;
    }
}
