/*
 * Dumps the contents of two SharedPreferences files, the default one and the one named "tracking",
 * into a single text view as titled sections of key = value lines.
 */
package com.privolor.keyboard.theme.supercolor.test;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * The testers' panel the home screen opens after seven taps on its logo: it lists what the app
 * has stored (its default and tracking preferences).
 */
public class MainControlPanel extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_control_panel);
        StringBuilder values = new StringBuilder();
        append(values, "default", PreferenceManager.getDefaultSharedPreferences(this).getAll());
        append(values, "tracking", getSharedPreferences("tracking", MODE_PRIVATE).getAll());
        ((TextView) findViewById(R.id.control_panel_values)).setText(values);
    }

    private static void append(StringBuilder values, String name, Map<String, ?> preferences) {
        values.append('[').append(name).append("]\n");
        // Copying into a TreeMap sorts the keys, because getAll returns them in no fixed order.
        // Values print through their toString, so a string set shows as [a, b].
        for (Map.Entry<String, ?> entry : new TreeMap<>(preferences).entrySet()) {
            values.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
        // A blank line separates the sections, giving for example "[tracking]\na = 1\n\n".
        values.append('\n');
    }
}
