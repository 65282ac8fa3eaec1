package com.singular.sdk;

import android.util.Log;

/**
 * Stand-in for the Singular attribution SDK (not served here): each event is a log line (tag
 * "Singular").
 */
public class Singular {
    public static void event(String name) {
        Log.i("Singular", "event " + name);
    }
}
