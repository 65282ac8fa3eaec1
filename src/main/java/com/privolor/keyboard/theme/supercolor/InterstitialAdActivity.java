package com.privolor.keyboard.theme.supercolor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;
import ads.Interstitial;

/**
 * Shows the loaded interstitial for the home screen and returns: RESULT_OK when it was shown,
 * RESULT_CANCELED when none was loaded.
 */
public class InterstitialAdActivity extends AppCompatActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, InterstitialAdActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Interstitial interstitial = AdManager.getInstance(getApplicationContext()).getInterstitial();
        if (interstitial.isLoaded()) {
            interstitial.show(this);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
