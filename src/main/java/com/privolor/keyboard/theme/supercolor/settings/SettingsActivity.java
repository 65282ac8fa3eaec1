/*
 * Hosts the settings fragment in a single container and swaps other pages into that same
 * container. The action bar shows an up arrow that behaves like back.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import config.SettingsFragment;

/**
 * Settings screen: hosts SettingsFragment and the pages it opens.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.nav_settings));
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_simple_content, new SettingsFragment(), SettingsFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * Shows the page over the settings; back returns to them.
     */
    public void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_simple_content, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through back handling, so it first pops a page added by showFragment and
        // finishes the activity only when none is left. Returning true marks up as handled.
        super.onBackPressed();
        return true;
    }
}
