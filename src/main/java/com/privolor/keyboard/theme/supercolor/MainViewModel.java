package com.privolor.keyboard.theme.supercolor;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.privolor.keyboard.theme.supercolor.ads.NativeFullscreenAd;

import ads.AdLoadResult;
import ads.AdManager;
import ads.NativeAdLoader;

import io.reactivex.Observable;

/**
 * The home screen's state: whether it waits for a screen to open (the loading overlay), the next
 * screen to open, and its ads: the startup interstitial, the home native (loaded once the app is set
 * up, buffered until shown) and the backup native (loaded with the ads). Each open call picks the
 * plain screen, or the one with a full-screen native or an interstitial when such an ad is ready.
 */
public class MainViewModel extends AndroidViewModel {
    private static final String TAG = "MainViewModel";

    /** The screens the home screen opens; _INTERSTITIAL and _NATIVE_FS open them after that ad. */
    public enum UserAction {
        KEYBOARD_DETAIL,
        KEYBOARD_DETAIL_INTERSTITIAL,
        KEYBOARD_DETAIL_NATIVE_FS,
        WALLPAPER_DETAIL,
        WALLPAPER_DETAIL_INTERSTITIAL,
        WALLPAPER_DETAIL_NATIVE_FS,
        BEST_LIVE_WALLPAPER_DETAIL,
        BEST_LIVE_WALLPAPER_DETAIL_INTERSTITIAL,
        KEYBOARD_THEMES,
        KEYBOARD_THEMES_INTERSTITIAL,
        MORE_THEMES,
        MORE_THEMES_INTERSTITIAL,
        MORE_THEMES_NATIVE_FS,
        PREMIUM_APP,
        SETTINGS,
        HELP
    }

    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private final MutableLiveData<UserAction> nextAction = new MutableLiveData<>();
    private boolean adsInitialized;
    private boolean homeNativeShown;

    public MainViewModel(Application application) {
        super(application);
    }

    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public LiveData<UserAction> getNextAction() {
        return nextAction;
    }

    /** A new home screen starts with nothing to open, so a screen opened before is not opened again. */
    public void init() {
        nextAction.setValue(null);
    }

    public void onHomeReady() {
        setPending(false);
    }

    /** While a screen is about to open, the loading overlay shows. */
    public void setPending(boolean pending) {
        loadingState.setValue(pending);
    }

    public void prepareNavigation() {
        setPending(true);
    }

    private void open(UserAction action) {
        setPending(false);
        nextAction.setValue(action);
    }

    private UserAction choose(UserAction plain, UserAction interstitial, UserAction nativeFullscreen) {
        if (nativeFullscreen != null && NativeFullscreenAd.instance.isLoaded()) {
            return nativeFullscreen;
        }
        if (interstitial != null && isInterstitialReady()) {
            return interstitial;
        }
        return plain;
    }

    public void openKeyboard() {
        open(choose(UserAction.KEYBOARD_DETAIL, UserAction.KEYBOARD_DETAIL_INTERSTITIAL, UserAction.KEYBOARD_DETAIL_NATIVE_FS));
    }

    /** Opens the keyboard screen without the loading step; with withAd after an ad that is ready. */
    public void openKeyboardDirect(boolean withAd) {
        open(withAd ? choose(UserAction.KEYBOARD_DETAIL, UserAction.KEYBOARD_DETAIL_INTERSTITIAL,
                UserAction.KEYBOARD_DETAIL_NATIVE_FS) : UserAction.KEYBOARD_DETAIL);
    }

    public void openWallpaper() {
        open(choose(UserAction.WALLPAPER_DETAIL, UserAction.WALLPAPER_DETAIL_INTERSTITIAL, UserAction.WALLPAPER_DETAIL_NATIVE_FS));
    }

    /** Opens the wallpaper screen without the loading step; with withAd after an ad that is ready. */
    public void openWallpaperDirect(boolean withAd) {
        open(withAd ? choose(UserAction.WALLPAPER_DETAIL, UserAction.WALLPAPER_DETAIL_INTERSTITIAL,
                UserAction.WALLPAPER_DETAIL_NATIVE_FS) : UserAction.WALLPAPER_DETAIL);
    }

    public void openBestLiveWallpapers() {
        open(choose(UserAction.BEST_LIVE_WALLPAPER_DETAIL, UserAction.BEST_LIVE_WALLPAPER_DETAIL_INTERSTITIAL, null));
    }

    public void openKeyboardThemes() {
        open(choose(UserAction.KEYBOARD_THEMES, UserAction.KEYBOARD_THEMES_INTERSTITIAL, null));
    }

    public void openMoreThemes() {
        open(choose(UserAction.MORE_THEMES, UserAction.MORE_THEMES_INTERSTITIAL, UserAction.MORE_THEMES_NATIVE_FS));
    }

    public void openPremiumApp() {
        open(UserAction.PREMIUM_APP);
    }

    public void openSettings() {
        open(UserAction.SETTINGS);
    }

    public void openHelp() {
        open(UserAction.HELP);
    }

    public boolean isAdsInitialized() {
        return adsInitialized;
    }

    /** Starts the ads the home screen keeps in reserve: the backup native. */
    public void initAds() {
        adsInitialized = true;
        getBackupNativeLoader().refresh();
    }

    public void loadStartupInterstitial() {
        ads().getInterstitialLoader().load();
    }

    public boolean isInterstitialReady() {
        return ads().getInterstitial().isLoaded();
    }

    /** The interstitial was used: the next one loads for the screens that show one. */
    public void onInterstitialClosed() {
        ads().getInterstitialLoader().load();
    }

    public void onSplashFinished() {
        Log.d(TAG, "onSplashFinished - interstitial ready " + isInterstitialReady()
                + ", native buffered " + hasBufferedNative());
    }

    public void loadHomeNative() {
        homeNativeShown = false;
        ads().getNativeAds().refresh();
    }

    /** A home native has loaded and not been shown yet. */
    public boolean hasBufferedNative() {
        return ads().getNativeAds().hasAd() && !homeNativeShown;
    }

    /** The home native's results; a loaded one counts as shown once it is handed out. */
    public Observable<AdLoadResult> observeNativeAd() {
        return ads().getNativeAds().getAds(false).doOnNext(result -> homeNativeShown |= result.isSuccess());
    }

    public NativeAdLoader getBackupNativeLoader() {
        return ads().getBackupNativeAds();
    }

    private AdManager ads() {
        return AdManager.getInstance(getApplication());
    }
}
