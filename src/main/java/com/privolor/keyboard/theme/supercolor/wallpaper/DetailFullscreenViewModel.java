/*
 * Keeps the detail ad for the wallpaper screen in one LiveData fed by two paths: adObserver copies
 * each non-null AdLoadResult into it with setValue, and refreshDetailAd posts the held DetailAd
 * again unless that ad reports it is still loading.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import ads.AdLoadResult;
import ads.DetailAd;

/**
 * View model which holds the detail ad state.
 */
public class DetailFullscreenViewModel extends AndroidViewModel {

  private DetailAd detailAd;

  private final Observer adObserver = new Observer() {

    @Override
    public void onChanged(Object o) {
      onAdLoaded((AdLoadResult) o);
    }

    public void onAdLoaded(AdLoadResult result) {
      if (null == result) {
        return;
      }

      adLiveData.setValue(result);
    }
  };

  private MutableLiveData adLiveData = new MutableLiveData();

  public DetailFullscreenViewModel(Application application) {
    super(application);
  }

  void refreshDetailAd() {
    // A null detailAd passes both checks without posting anything and only logs the request.
    if (null != detailAd && detailAd.isLoading()) {
      Log.d("DetailFullscreenVM", "refreshDetailAd - already in loading. Skipping.");
      return;
    }

    if (null != detailAd) {
      adLiveData.postValue(detailAd);
    }

    Log.d("DetailFullscreenVM", "refreshDetailAd - ad request");
  }
}
