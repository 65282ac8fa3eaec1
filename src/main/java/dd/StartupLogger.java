package dd;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logs the steps of a screen's start, each with the time since the logger was first used.
 */
public class StartupLogger {
    private static final StartupLogger INSTANCE = new StartupLogger();

    private final long startMs = SystemClock.elapsedRealtime();

    public static StartupLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d("StartupLogger", message + " +" + (SystemClock.elapsedRealtime() - startMs) + " ms");
    }
}
