package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether back on the home screen reminds the user of the steps not done yet, instead of the exit
 * dialog (Remote Config "back_press_flow_enabled").
 */
public class BackPressState {
    public final boolean enabled;

    private BackPressState(boolean enabled) {
        this.enabled = enabled;
    }

    /** Read afresh from Remote Config each time. */
    public static BackPressState get() {
        return new BackPressState(FirebaseRemoteConfig.getInstance().getBoolean("back_press_flow_enabled"));
    }
}
