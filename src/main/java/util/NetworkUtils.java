/*
 * Two static helpers: a connectivity check on the active network, and a cap on analytics parameter
 * values.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkUtils {
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** A value fit for an analytics parameter: never null, at most 100 characters (Firebase's limit). */
    public static String sanitize(String value) {
        if (value == null) {
            return "";
        }
        // A 150-character value keeps its first 100 characters; shorter values come back
        // unchanged.
        return value.length() > 100 ? value.substring(0, 100) : value;
    }
}
