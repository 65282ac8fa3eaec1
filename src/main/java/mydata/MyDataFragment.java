/*
 * Lists each SharedPreferences file in the app's data folder, with its keys and values, as plain
 * text in one TextView. describeStoredData scans the shared_prefs folder, opens each file by name
 * and sorts its entries by key, skipping files that have none.
 */
package mydata;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shows the data that the app keeps about the user: every stored preference, file by file.
 */
public class MyDataFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_data, container, false);
        ((TextView) view.findViewById(R.id.my_data_text)).setText(describeStoredData());
        return view;
    }

    private String describeStoredData() {
        StringBuilder text = new StringBuilder();
        // list returns null when the folder does not exist, for example before any preference was
        // saved, which leads to the empty message.
        String[] files = new File(requireContext().getApplicationInfo().dataDir, "shared_prefs").list();
        if (files != null) {
            for (String file : files) {
                // Example: "session.xml" becomes "session", the name getSharedPreferences expects.
                String name = file.replaceFirst("\\.xml$", "");
                // TreeMap sorts the keys alphabetically, so the output order stays the same
                // between openings.
                Map<String, ?> values = new TreeMap<>(requireContext().getSharedPreferences(name, Context.MODE_PRIVATE).getAll());
                if (values.isEmpty()) continue;
                text.append(name).append('\n');
                for (Map.Entry<String, ?> entry : values.entrySet()) {
                    text.append("  ").append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
                }
            }
        }
        // Falls back to the empty-data text when no file had any entry.
        return text.length() == 0 ? getString(R.string.my_data_empty) : text.toString();
    }
}
