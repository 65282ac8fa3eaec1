package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

/**
 * How the call-screen settings screen is laid out and which ad network fills its native ad
 * (Remote Config "callscreen_native_ad": admob, fan or another network's name); and how the home
 * screen shows the ad slot at its bottom (Remote Config "callscreen_home_layout": disabled, hidden,
 * large or compact).
 */
public class CallScreenState {
    public final int layoutId = R.layout.activity_call_screen_animations_settings;
    public final int nativeAdLayout = R.layout.admob_native_callscreen_settings;
    public final boolean adMobNative;
    public final boolean fanNative;
    public final boolean otherNative;
    public final boolean disabled;
    public final boolean hidden;
    public final boolean largeLayout;
    public final boolean compactLayout;

    private CallScreenState(String nativeAdNetwork, String homeLayout) {
        adMobNative = nativeAdNetwork.equals("admob");
        fanNative = nativeAdNetwork.equals("fan");
        otherNative = !adMobNative && !fanNative && !nativeAdNetwork.isEmpty();
        disabled = homeLayout.equals("disabled");
        hidden = homeLayout.equals("hidden");
        largeLayout = homeLayout.equals("large");
        compactLayout = homeLayout.equals("compact");
    }

    /** Read afresh from Remote Config each time. */
    public static CallScreenState getInstance() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        return new CallScreenState(remoteConfig.getString("callscreen_native_ad"), remoteConfig.getString("callscreen_home_layout"));
    }
}
