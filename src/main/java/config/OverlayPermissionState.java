package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the home screen skips asking for the draw-over-apps permission the call screen needs
 * (Remote Config "overlay_permission_skip").
 */
public class OverlayPermissionState {
    public final boolean skip;

    private OverlayPermissionState(boolean skip) {
        this.skip = skip;
    }

    /** Read afresh from Remote Config each time. */
    public static OverlayPermissionState get() {
        return new OverlayPermissionState(FirebaseRemoteConfig.getInstance().getBoolean("overlay_permission_skip"));
    }
}
