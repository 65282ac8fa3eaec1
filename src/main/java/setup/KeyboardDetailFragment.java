/*
 * Keyboard theme detail screen with a back button, an apply button that hands off to
 * Main.applyTheme, and a child ExoPlayerFragment that plays the preview video. onViewCreated takes
 * the video URL from the stored config when it pairs a keyboard, and otherwise builds one from the
 * app's short name.
 */
package setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;

import appdata.AppConfig;
import util.UrlHelper;

/**
 * The keyboard theme's detail, with its own header: its preview video (the paired keyboard's from
 * the config, else the theme's own) and the button that applies it.
 */
public class KeyboardDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keyboard_detail, container, false);
        // Back goes through the activity's back handling, so it behaves like the system back key.
        view.findViewById(R.id.keyboard_detail_back).setOnClickListener(v -> requireActivity().onBackPressed());
        view.findViewById(R.id.keyboard_detail_apply).setOnClickListener(v -> Main.applyTheme(requireActivity()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The player is added only on first creation. After a configuration change the child
        // fragment manager restores the existing player, and replacing it again would restart the
        // video.
        if (savedInstanceState == null) {
            ConfigResponse config = ConfigResponse.load(requireContext());
            String videoUrl = config.hasPairedKeyboard() ? config.getPreviewVideo()
                    : UrlHelper.buildPreviewUrl(requireContext(), AppConfig.getShortName());
            // The class-name tag lets the player fragment be found later. "preview_img" is passed
            // through to the player unchanged.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.keyboard_detail_video, ExoPlayerFragment.newInstance(videoUrl, "preview_img"),
                            ExoPlayerFragment.class.getSimpleName())
                    .commit();
        }
    }
}
