package kohii.v1.core;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for Kohii's manager (not served here): the playback manager of one screen and the
 * views (buckets) whose items it plays; adding one is a log line (tag "Kohii").
 */
public class Manager {
    private final Object host;

    public Manager(Object host) {
        this.host = host;
    }

    /** Adds a bucket. */
    public Manager addBucket(View view) {
        Log.i("Kohii", "bucket added to " + host.getClass().getSimpleName() + ": " + view.getClass().getSimpleName());
        return this;
    }
}
