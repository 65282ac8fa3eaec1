/*
 * Stores a split name and variant as strings in the separate "settings_dev" multiprocess
 * preferences file; each getter returns an empty string when its value is unset, and each setter
 * saves with apply.
 */
package config;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;

public abstract class SplitSettings {
    private static MultiprocessPreferences.MultiprocessSharedPreferences getSettingsPrefs(Context context) {
        return MultiprocessPreferences.getSharedPreferences(context, "settings_dev");
    }

    public static String getSplitName(Context context) {
        return getSettingsPrefs(context).getString("split_name", "");
    }

    public static String getSplitVariant(Context context) {
        return getSettingsPrefs(context).getString("split_variant", "");
    }

    public static void setSplitName(Context context, String name) {
        getSettingsPrefs(context).edit().putString("split_name", name).apply();
    }

    public static void setSplitVariant(Context context, String variant) {
        getSettingsPrefs(context).edit().putString("split_variant", variant).apply();
    }
}
