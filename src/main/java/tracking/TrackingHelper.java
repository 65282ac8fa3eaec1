package tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's tracked state and settings, kept in the "tracking" preferences.
 */
public abstract class TrackingHelper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tracking", Context.MODE_PRIVATE);
    }

    /** The app section the user is in (e.g. "cs", call screens). */
    public static void setSection(Context context, String section) {
        prefs(context).edit().putString("section", section).apply();
    }

    public static void setSubsection(Context context, String subsection) {
        prefs(context).edit().putString("subsection", subsection).apply();
    }

    /** Nothing in the app sells ad-free use, so this reads false unless set. */
    public static boolean isAdFree(Context context) {
        return prefs(context).getBoolean("ad_free", false);
    }
}
