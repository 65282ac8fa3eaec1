package util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The app's one crash report: handled exceptions go to Crashlytics.
 */
public abstract class CrashReporter {
    public static void logException(Throwable throwable) {
        Log.e("CrashReporter", "handled exception", throwable);
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
