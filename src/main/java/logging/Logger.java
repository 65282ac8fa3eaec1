/*
 * Singleton that writes info messages to logcat under the tag "App".
 */
package logging;

import android.util.Log;

/**
 * The app's debug log.
 */
public class Logger {
    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }

    public void i(String message) {
        Log.i("App", message);
    }
}
