package ads;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import interstitial.InterstitialManager;

/**
 * The app's interstitial: the one its loader loaded, shown once; a screen opened from the home
 * screen shows at most one.
 */
public class Interstitial {
    private InterstitialAd interstitialAd;

    void setAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public boolean isLoaded() {
        return interstitialAd != null;
    }

    public void show(Activity activity) {
        if (interstitialAd == null || InterstitialManager.get().isShown()) {
            return;
        }
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        InterstitialManager.get().markShown();
        ad.show(activity);
    }
}
