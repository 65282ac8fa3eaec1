/*
 * Screen that only inflates the help layout and has no state or logic of its own.
 */
package helpscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

/**
 * The app's help text.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
