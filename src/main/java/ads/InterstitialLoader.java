/*
 * Starts an AdMob interstitial load for one ad unit and, when it arrives, puts it into the shared
 * Interstitial for a screen to show. The loading flag turns away calls made while a load is
 * pending. Both callbacks clear it, so a later load() can retry after a failure or fetch the next
 * ad once one has loaded.
 */
package ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads the app's interstitial from its ad unit, one load at a time.
 */
public class InterstitialLoader {
    private final Context context;
    private final String adUnitId;
    private final Interstitial interstitial;
    private boolean loading;

    InterstitialLoader(Context context, String adUnitId, Interstitial interstitial) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.interstitial = interstitial;
    }

    public void load() {
        if (loading) {
            return;
        }
        loading = true;
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                loading = false;
                // This replaces any ad the Interstitial still held unshown.
                interstitial.setAd(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d("InterstitialLoader", "onAdFailedToLoad " + error);
                loading = false;
            }
        });
    }
}
