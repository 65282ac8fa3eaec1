/*
 * Shows the names from one resource array and maps each tapped position into a parallel array of
 * codes. The two arrays must have the same order and length.
 */
package com.privolor.keyboard.theme.supercolor.language;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.yariksoffice.lingver.Lingver;

import java.util.Arrays;

/**
 * The language screen: the app's languages, the current one checked; choosing one makes it the
 * app's language (Lingver) and returns.
 */
public class LanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        setTitle(R.string.language_title);

        String[] codes = getResources().getStringArray(R.array.language_codes);
        ListView list = findViewById(R.id.language_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.language_names)));
        // Only the language part of the current locale is compared with the codes, so a locale
        // that also carries a region still matches its bare code.
        list.setItemChecked(Arrays.asList(codes).indexOf(Lingver.getInstance().getLocale().getLanguage()), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The result is set only when a language is picked. Leaving with back returns the
            // default RESULT_CANCELED.
            Lingver.getInstance().setLocale(this, codes[position]);
            setResult(RESULT_OK);
            finish();
        });
    }
}
