package de;

import android.util.Log;

/**
 * Debug log lines of the live wallpaper.
 */
public abstract class AppLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
