package appdata;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import java.util.Locale;

/**
 * This theme app's identity, the premium app its stored config offers, and how its screens are
 * set up (Remote Config).
 */
public class AppConfig {
    /** The keyboard setup screen shows the theme's detail first, not the download (Remote Config "use_detail_screen"). */
    public final boolean useDetailScreen;
    /** This theme's short name (see getShortName). */
    public final String shortname = getShortName();

    private AppConfig() {
        useDetailScreen = FirebaseRemoteConfig.getInstance().getBoolean("use_detail_screen");
    }

    /** Read afresh from Remote Config each time. */
    public static AppConfig getInstance() {
        return new AppConfig();
    }

    public static String getPackageName() {
        return R.class.getPackage().getName();
    }

    /** The last part of the package name, e.g. "roboticsteampunkanimatedkeyboard". */
    public static String getShortName() {
        String packageName = getPackageName();
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    /** The device's country code, e.g. "US". */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** Empty while the stored config names no premium app. */
    public static String getPremiumAppId(Context context) {
        String premiumApp = ConfigResponse.load(context).premiumApp;
        return premiumApp == null ? "" : premiumApp;
    }

    public static String getPremiumAppUrl(Context context) {
        return "market://details?id=" + getPremiumAppId(context);
    }
}
