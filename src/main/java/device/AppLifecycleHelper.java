package device;

import android.app.Activity;
import android.util.Log;

/**
 * Ties work to a screen while it is shown; release() is called when the screen stops.
 */
public class AppLifecycleHelper {
    private Activity activity;

    public AppLifecycleHelper(Activity activity) {
        this.activity = activity;
    }

    public void release() {
        Log.d("AppLifecycleHelper", "release " + (activity == null ? "" : activity.getLocalClassName()));
        activity = null;
    }
}
