/*
 * Shows one live wallpaper before it is applied: its name, and either a preview image or an
 * embedded Unity player. newInstance puts the package name in the arguments so that onCreateView
 * can look the wallpaper up again whenever the fragment is recreated. The wallpaper found there is
 * kept in a field, and the apply button reads that field to choose its branch. The button's action
 * therefore depends on the view having been created first.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.livewallpaper.data.AppManager;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.unity.UnityPlayerFragment;
import com.squareup.picasso.Picasso;

import tracking.TrackingHelper;
import wallpaperprefs.WallpaperPrefs;
import yd.WallpaperApplier;

/**
 * A live wallpaper before it is applied: a Unity wallpaper plays in the Unity player (the one
 * stored for preview), another shows its preview image; apply sets it on the home screen.
 */
public class WallpaperPreviewFragment extends Fragment {
    private static final String ARG_PACKAGE_NAME = "arg_package_name";

    private LiveWallpaper wallpaper;

    public static WallpaperPreviewFragment newInstance(String packageName) {
        Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, packageName);
        WallpaperPreviewFragment fragment = new WallpaperPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper_preview, container, false);
        // requireArguments() throws if the fragment was built without newInstance. The lookup runs
        // on every view creation, so the field always matches the current arguments.
        wallpaper = AppManager.getInstance(requireContext()).getAppByPackageName(requireArguments().getString(ARG_PACKAGE_NAME));
        ((TextView) view.findViewById(R.id.wallpaper_preview_name)).setText(wallpaper.name);
        if (!wallpaper.isTypeUnity()) {
            Picasso.get().load(wallpaper.preview).into((ImageView) view.findViewById(R.id.wallpaper_preview_image));
        } else if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.wallpaper_preview_content, new UnityPlayerFragment())
                    .commit();
        }
        view.findViewById(R.id.wallpaper_preview_apply).setOnClickListener(this::onApplyClick);
        return view;
    }

    private void onApplyClick(View v) {
        // The preview-apply flag is recorded for both wallpaper types, before the branch.
        TrackingHelper.setApplyWallpaperPreviewClicked(requireContext(), true);
        if (wallpaper.isTypeUnity()) {
            // A Unity wallpaper is not set directly. The system picker opens instead, and
            // markWallpaperApplied is not called on this path.
            WallpaperPrefs.openWallpaperPicker(requireActivity());
        } else {
            TrackingHelper.markWallpaperApplied(requireContext());
            WallpaperApplier.apply(requireActivity(), wallpaper);
        }
    }
}
