/*
 * Builds the keyboard setup screen. onCreate inflates a simple layout and titles the action bar.
 * On a fresh start it places one content fragment, chosen by the AppConfig flag. When the detail
 * fragment is in use, the action bar is hidden, both at creation and after a restore. An intent
 * extra can also request an interstitial ad, which is shown at once if loaded and otherwise only
 * loaded.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import ads.AdManager;
import ads.Interstitial;

import appdata.AppConfig;

import setup.KeyboardDetailFragment;
import setup.KeyboardDownloadFragment;

/**
 * Keyboard setup screen that hosts either the detail or the download fragment.
 */
public class CustomizationActivity extends AppCompatActivity {

    private Fragment createContentFragment() {
        // The action bar is hidden here because this branch is taken. The restore path in onCreate
        // repeats the hiding, since this method is not called then.
        if (AppConfig.getInstance().useDetailScreen) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.hide();
            return new KeyboardDetailFragment();
        }
        return new KeyboardDownloadFragment();
    }

    private boolean shouldShowInterstitial() {
        Intent intent = getIntent();
        // A missing intent and a missing extra both mean no ad.
        if (intent == null) return false;
        return intent.getBooleanExtra("extra_show_interstitial", false);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.set_keyboard));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple);

        setupActionBar();

        // Runs only on a fresh start; after a restore the fragment manager re-adds the earlier
        // fragment, so replacing again would create a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_simple_content, createContentFragment())
                    .commit();
        } else if (getSupportFragmentManager().findFragmentById(R.id.activity_simple_content) instanceof KeyboardDetailFragment) {
            // The restored detail fragment brings its own header as well.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.hide();
        }

        if (shouldShowInterstitial()) {
            Interstitial interstitial = AdManager.getInstance(getApplicationContext()).getInterstitial();
            // When no ad is ready, none is shown on this visit; load only prepares one for a later
            // call.
            if (interstitial.isLoaded()) interstitial.show(CustomizationActivity.this);
            else AdManager.getInstance(getApplicationContext()).getInterstitialLoader().load();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled like Back, popping this activity; returning true marks the event handled.
        super.onBackPressed();
        return true;
    }
}
