package ads;

import android.content.Context;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

/**
 * The app's one ad manager: its native ad and its preroll.
 */
public class AdManager {
    private static AdManager instance;

    private final PrerollManager prerollManager = new PrerollManager();
    private final NativeAdLoader nativeAds;

    private AdManager(Context context) {
        nativeAds = new NativeAdLoader(context, context.getString(R.string.admob_native_ad_unit_id), prerollManager);
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    public NativeAdLoader getNativeAds() {
        return nativeAds;
    }

    public PrerollManager getPrerollManager() {
        return prerollManager;
    }
}
