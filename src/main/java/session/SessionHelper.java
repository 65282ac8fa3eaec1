package session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's sessions (app openings) and what each has shown, kept in the "session" preferences.
 */
public abstract class SessionHelper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /** Counts a session. */
    public static void onAppOpened(Context context) {
        prefs(context).edit().putInt("session_count", prefs(context).getInt("session_count", 0) + 1).apply();
    }

    /** True until the app has been opened a second time. */
    public static boolean isFirstSession(Context context) {
        return prefs(context).getInt("session_count", 0) <= 1;
    }

    /** Where the home screen's first native ad came from (buffer, backup or none). */
    public static void setNativeSource(Context context, String source) {
        prefs(context).edit().putString("native_source", source).apply();
    }

    public static void onLanguageScreenShown(Context context) {
        prefs(context).edit().putBoolean("language_screen_shown", true).apply();
    }

    public static boolean isLanguageScreenShown(Context context) {
        return prefs(context).getBoolean("language_screen_shown", false);
    }

    public static void onOnboardingShown(Context context) {
        prefs(context).edit().putBoolean("onboarding_shown", true).apply();
    }

    public static boolean isOnboardingShown(Context context) {
        return prefs(context).getBoolean("onboarding_shown", false);
    }
}
