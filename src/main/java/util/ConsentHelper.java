package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's privacy choices and the checks made for them (consent form, CCPA), kept in the
 * "consent" preferences.
 */
public class ConsentHelper {
    private final Context context;

    public ConsentHelper(Context context) {
        this.context = context;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    /** Analytics collection was switched on once consent allowed it. */
    public static boolean isAnalyticsEnabled(Context context) {
        return prefs(context).getBoolean("analytics_enabled", false);
    }

    public static void setAnalyticsEnabled(Context context) {
        prefs(context).edit().putBoolean("analytics_enabled", true).apply();
    }

    public static void setConsentObtained(Context context, boolean obtained) {
        prefs(context).edit().putBoolean("consent_obtained", obtained).apply();
    }

    /** The app must offer an entry to change the privacy options. */
    public static void setPrivacyOptionsRequired(Context context, boolean required) {
        prefs(context).edit().putBoolean("privacy_options_required", required).apply();
    }

    /** The location lookup for CCPA has answered. */
    public static boolean isCcpaChecked(Context context) {
        return prefs(context).getBoolean("ccpa_checked", false);
    }

    public static void setCcpaChecked(Context context, boolean checked) {
        prefs(context).edit().putBoolean("ccpa_checked", checked).apply();
    }

    /** The user is in California, where CCPA applies. */
    public static void setCcpaRequired(Context context, boolean required) {
        prefs(context).edit().putBoolean("ccpa_required", required).apply();
    }
}
