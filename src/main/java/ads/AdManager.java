/*
 * Builds, once per process, the ad objects the screens share and hands out those same instances
 * through its getters. Both native loaders differ only in ad unit and get the one PrerollManager,
 * so ads handed out by either raise the same preroll count. The interstitial loader fills the
 * Interstitial that screens show.
 */
package ads;

import android.content.Context;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

/**
 * The app's one ad manager: its native ad, the backup native (another ad unit, for when the native
 * is used up), its interstitial and its preroll.
 */
public class AdManager {
    private static AdManager instance;

    /**
     * Field initializers run before the constructor body, so this and interstitial already exist
     * when the loaders are built.
     */
    private final PrerollManager prerollManager = new PrerollManager();
    private final NativeAdLoader nativeAds;
    private final NativeAdLoader backupNativeAds;
    private final Interstitial interstitial = new Interstitial();
    private final InterstitialLoader interstitialLoader;

    private AdManager(Context context) {
        nativeAds = new NativeAdLoader(context, context.getString(R.string.admob_native_ad_unit_id), prerollManager);
        backupNativeAds = new NativeAdLoader(context, context.getString(R.string.admob_native_backup_ad_unit_id), prerollManager);
        interstitialLoader = new InterstitialLoader(context, context.getString(R.string.admob_interstitial_ad_unit_id), interstitial);
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means no activity passed in here stays referenced by
            // the singleton.
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    public NativeAdLoader getNativeAds() {
        return nativeAds;
    }

    public NativeAdLoader getBackupNativeAds() {
        return backupNativeAds;
    }

    public Interstitial getInterstitial() {
        return interstitial;
    }

    public InterstitialLoader getInterstitialLoader() {
        return interstitialLoader;
    }

    public PrerollManager getPrerollManager() {
        return prerollManager;
    }
}
