package kohii.v1.exoplayer;

import android.util.Log;

import kohii.v1.core.Manager;
import kohii.v1.core.Scope;
import kohii.v1.media.VolumeInfo;

/**
 * Stand-in for Kohii, the video playback manager for lists (not served here): it plays nothing;
 * registering a screen and applying a volume are log lines (tag "Kohii").
 */
public class Kohii {
    private static final Kohii INSTANCE = new Kohii();

    /** The app's one Kohii. */
    public static Kohii get(Object context) {
        return INSTANCE;
    }

    /** Registers a screen. */
    public Manager register(Object host) {
        Log.i("Kohii", "registered " + host.getClass().getSimpleName());
        return new Manager(host);
    }

    /** Applies the volume to the target over the scope. */
    public void applyVolumeInfo(VolumeInfo volumeInfo, Object target, Scope scope) {
        Log.i("Kohii", "volume " + volumeInfo + " for " + scope);
    }
}
