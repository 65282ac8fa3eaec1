/*
 * Hosts the help fragment in a simple layout with its own toolbar. The toolbar is installed as the
 * support action bar with an up arrow and the help title, and Up behaves like Back.
 */
package com.privolor.keyboard.theme.supercolor.help;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import helpscreen.HelpFragment;

/**
 * 도움말 화면을 보여준다.
 */
public class HelpActivity extends AppCompatActivity {

    /**
     * Kept after setup; it stays null when no support action bar is available.
     */
    private ActionBar actionBar;


    private void setupToolbar() {
        // The toolbar must be installed as the action bar before getSupportActionBar can return
        // it.
        setSupportActionBar(findViewById(R.id.activity_simple_toolbar));
        actionBar = getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.nav_help));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_toolbar);

        setupToolbar();

        // Added only on a fresh start, because after recreation the fragment manager restores it
        // and another replace would add a second copy; the tag lets it be found by class name.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_simple_content, new HelpFragment(), HelpFragment.class.getSimpleName())
                    .commit();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled like Back, and returning true marks it handled.
        super.onBackPressed();
        return true;
    }
}
