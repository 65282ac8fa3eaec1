package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

/**
 * The home screen's content laid over its frame: the splash, the reward and rating entries; and
 * whether its buttons are disabled (Remote Config "disable_home_buttons").
 */
public class LayoutState {
    public final int layoutRes = R.layout.main_content;
    public final boolean disableHomeButtons;

    private LayoutState(boolean disableHomeButtons) {
        this.disableHomeButtons = disableHomeButtons;
    }

    /** Read afresh from Remote Config each time. */
    public static LayoutState get() {
        return new LayoutState(FirebaseRemoteConfig.getInstance().getBoolean("disable_home_buttons"));
    }
}
