package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences that every process of the app reads alike: each access reloads the file, so a
 * value written by one process is read by the others.
 */
public abstract class MultiprocessPreferences {
    public static MultiprocessSharedPreferences getDefaultSharedPreferences(Context context) {
        return getSharedPreferences(context, context.getPackageName() + "_preferences");
    }

    @SuppressWarnings("deprecation")
    public static MultiprocessSharedPreferences getSharedPreferences(Context context, String name) {
        return new MultiprocessSharedPreferences(context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS));
    }

    public static class MultiprocessSharedPreferences {
        private final SharedPreferences preferences;

        MultiprocessSharedPreferences(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public String getString(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return preferences.getBoolean(key, defaultValue);
        }

        public SharedPreferences.Editor edit() {
            return preferences.edit();
        }
    }
}
