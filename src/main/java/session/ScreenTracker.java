/*
 * Logs a screen_view analytics event named after the activity's simple class name.
 */
package session;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class ScreenTracker {
    /** Reports the screen as shown to analytics. */
    public static void track(Activity activity) {
        Bundle bundle = new Bundle();
        // Example: an activity class named SettingsActivity is reported as "SettingsActivity".
        bundle.putString("screen_name", activity.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(activity).logEvent("screen_view", bundle);
    }
}
