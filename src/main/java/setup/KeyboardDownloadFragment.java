/*
 * Builds a two-button setup screen and passes each click to a static method of Main: the first
 * gets the fragment's context, the second its host activity.
 */
package setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;

/**
 * Keyboard setup in two steps: get the Wave keyboard, then apply the theme.
 */
public class KeyboardDownloadFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keyboard_download, container, false);
        // requireContext is called when the click happens, not at inflation, so a click after the
        // fragment is detached would throw.
        view.findViewById(R.id.keyboard_download_get).setOnClickListener(v -> Main.openWaveKeyboardDownload(requireContext()));
        view.findViewById(R.id.keyboard_download_apply).setOnClickListener(v -> Main.applyTheme(requireActivity()));
        return view;
    }
}
