/*
 * One two-column grid screen serves two lists. The "extra_use_kb_Carousel_content" flag picks the
 * keyboard list and its title; otherwise the screen shows the more-themes list. Both lists come
 * from ThemeRepository. Each card shows a theme's name and preview, and a tap passes the theme's
 * shortname to Main.openThemeApp. With "extra_show_interstitial", the screen also handles an
 * interstitial itself when it is created.
 */
package com.privolor.keyboard.theme.supercolor.morethemes;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.List;

import ads.AdManager;
import ads.Interstitial;
import appdata.ThemeRepository;

/**
 * The other theme apps fetched for the home screen, or its keyboards with
 * "extra_use_kb_Carousel_content"; choosing one opens that theme app (or its store page).
 */
public class MoreThemesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_themes);
        // Defaults to false, so an intent without the flag shows the more-themes list under the
        // "more" title.
        boolean showKeyboards = getIntent().getBooleanExtra("extra_use_kb_Carousel_content", false);
        setupActionBar(showKeyboards ? R.string.keyboard_themes : R.string.more);

        List<AppAttrib> themes = showKeyboards
                ? ThemeRepository.get().getKeyboards(this)
                : ThemeRepository.get().getMoreThemes(this);
        RecyclerView list = findViewById(R.id.more_themes_list);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        list.setAdapter(new PreviewCardAdapter<>(themes, theme -> theme.name, theme -> theme.preview,
                theme -> Main.openThemeApp(this, theme.shortname)));

        // Shows a loaded interstitial at once; otherwise it only starts a load.
        if (getIntent().getBooleanExtra("extra_show_interstitial", false)) {
            Interstitial interstitial = AdManager.getInstance(getApplicationContext()).getInterstitial();
            if (interstitial.isLoaded()) interstitial.show(this);
            else AdManager.getInstance(getApplicationContext()).getInterstitialLoader().load();
        }
    }

    private void setupActionBar(int title) {
        ActionBar actionBar = getSupportActionBar();
        // With no action bar, the up button and title are skipped, and the list still shows.
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(title));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back: it finishes this screen and returns to whatever opened it, rather
        // than starting a parent activity.
        super.onBackPressed();
        return true;
    }
}
