/*
 * Shows a two-column grid of live wallpapers from ThemeRepository, limited to the best ones when
 * the argument asks for them, with a button below. The fragment acts on nothing itself. A tapped
 * card posts an OnApplyPackage event that requests the preview screen, and the button posts
 * OpenMoreLiveWallpapersEvent, both on the default EventBus. Whatever should react to them must be
 * registered as a subscriber there.
 */
package yd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.morethemes.PreviewCardAdapter;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.events.OpenMoreLiveWallpapersEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import appdata.ThemeRepository;

/**
 * The live wallpapers fetched for the wallpaper screen (the best ones with the argument
 * "extra_show_best_wallpapers"): choosing one asks the screen to apply it through its preview; the
 * button below asks for more live wallpapers.
 */
public class WallpaperListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper_list, container, false);
        // Missing arguments and a missing key both fall back to the full list.
        boolean showBest = getArguments() != null && getArguments().getBoolean("extra_show_best_wallpapers", false);
        List<LiveWallpaper> wallpapers = showBest
                ? ThemeRepository.get().getBestLiveWallpapers(requireContext())
                : ThemeRepository.get().getWallpapers(requireContext());
        RecyclerView list = view.findViewById(R.id.wallpaper_list);
        list.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        // The adapter receives the list, lambdas that read each wallpaper's name and preview, and
        // the click handler.
        list.setAdapter(new PreviewCardAdapter<>(wallpapers, wallpaper -> wallpaper.name, wallpaper -> wallpaper.preview,
                WallpaperListFragment::onWallpaperClick));
        view.findViewById(R.id.wallpaper_list_more).setOnClickListener(
                v -> EventBus.getDefault().post(new OpenMoreLiveWallpapersEvent()));
        return view;
    }

    private static void onWallpaperClick(LiveWallpaper wallpaper) {
        // The event carries only the wallpaper's package name, with the preview-screen flag set.
        EventBus.getDefault().post(OnApplyPackage.newBuilder()
                .packageName(wallpaper.packageName)
                .showPreviewScreen(true)
                .build());
    }
}
