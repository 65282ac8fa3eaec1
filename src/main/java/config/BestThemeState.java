package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the home screen hides its premium-app button (Remote Config "best_theme_hidden").
 */
public class BestThemeState {
    public final boolean hidden;

    private BestThemeState(boolean hidden) {
        this.hidden = hidden;
    }

    /** Read afresh from Remote Config each time. */
    public static BestThemeState get() {
        return new BestThemeState(FirebaseRemoteConfig.getInstance().getBoolean("best_theme_hidden"));
    }
}
