package ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The app's native ad: loads one from its ad unit and hands the latest result to every screen that
 * asks, counting how often the current ad was handed out (shown) until a refresh replaces it.
 */
public class NativeAdLoader {
    private final Context context;
    private final String adUnitId;
    private final PrerollManager prerollManager;
    private final BehaviorSubject<AdLoadResult> results = BehaviorSubject.create();
    private NativeAd nativeAd;
    private boolean loading;
    private int count;

    NativeAdLoader(Context context, String adUnitId, PrerollManager prerollManager) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.prerollManager = prerollManager;
    }

    /**
     * The latest result and those that follow; with loadIfNeeded a load starts when there is no ad
     * yet or the last load failed.
     */
    public Observable<AdLoadResult> getAds(boolean loadIfNeeded) {
        AdLoadResult last = results.getValue();
        if (loadIfNeeded && (last == null || last.isError())) {
            load();
        }
        return results.doOnNext(this::onHandedOut);
    }

    /** The last load delivered an ad. */
    public boolean hasAd() {
        AdLoadResult last = results.getValue();
        return last != null && last.isSuccess();
    }

    /** How often the current ad was shown. */
    public int getCount() {
        return count;
    }

    /** Loads a new ad in place of the current one. */
    public void refresh() {
        load();
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        new AdLoader.Builder(context, adUnitId)
                .forNativeAd(this::onLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.d("NativeAdLoader", "onAdFailedToLoad " + error);
                        loading = false;
                        results.onNext(AdLoadResult.error());
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    private void onLoaded(NativeAd loaded) {
        loading = false;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = loaded;
        count = 0;
        results.onNext(new AdLoadSuccess(loaded));
    }

    private void onHandedOut(AdLoadResult result) {
        if (result.isSuccess()) {
            count++;
            prerollManager.onNativeAdShown();
        }
    }
}
