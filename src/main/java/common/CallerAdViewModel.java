package common;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import ads.AdLoadResult;
import ads.AdManager;
import io.reactivex.disposables.Disposable;

/**
 * The after-call screen's native ad: the ad layer's results (a load starts when there is no ad
 * yet), for as long as the screen lives.
 */
public class CallerAdViewModel extends AndroidViewModel {
    private final MutableLiveData<AdLoadResult> adResult = new MutableLiveData<>();
    private final Disposable subscription;

    public CallerAdViewModel(@NonNull Application application) {
        super(application);
        subscription = AdManager.getInstance(application).getNativeAds().getAds(true).subscribe(adResult::setValue);
    }

    /** Null until the first load ends. */
    public LiveData<AdLoadResult> getAdResult() {
        return adResult;
    }

    @Override
    protected void onCleared() {
        subscription.dispose();
    }
}
