package helpers;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;

import ads.AdLoadResult;
import ads.AdManager;

import io.reactivex.Observable;

/**
 * A screen's view of the app's native ad.
 */
public class NativeAdViewModel extends AndroidViewModel {
    public NativeAdViewModel(@NonNull Application application) {
        super(application);
    }

    /** The native ad's results; with loadIfNeeded a load starts when there is no ad yet. */
    public Observable<AdLoadResult> getNativeAdStream(boolean loadIfNeeded) {
        return AdManager.getInstance(getApplication()).getNativeAds().getAds(loadIfNeeded);
    }

    public boolean isNativeAdDisabled() {
        return AdConfigHelper.isNativeAdDisabled();
    }
}
