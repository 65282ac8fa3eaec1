/*
 * A bottom-sheet menu of four entries, each of which runs its action and then dismisses the sheet.
 * Settings and help go through the activity-scoped MainViewModel, which posts the screen to open.
 * Rating opens the store page for AppConfig's package name. The wallpaper entry casts the host to
 * Main, so the sheet must be shown from Main.
 */
package com.privolor.keyboard.theme.supercolor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import appdata.AppConfig;

/**
 * The home screen's menu: settings, help, rating the theme and setting the wallpaper.
 */
public class DrawerBottomSheet extends BottomSheetDialogFragment {

    private MainViewModel mainViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, not the fragment, so this is the same model instance the home
        // screen observes for its next action.
        mainViewModel = ViewModelProviders.of(requireActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bsd_drawer, container, false);
        view.findViewById(R.id.drawer_settings).setOnClickListener(v -> close(mainViewModel::openSettings));
        view.findViewById(R.id.drawer_help).setOnClickListener(v -> close(mainViewModel::openHelp));
        view.findViewById(R.id.drawer_rate).setOnClickListener(v -> close(() ->
                Main.openURL(requireContext(), "market://details?id=" + AppConfig.getPackageName())));
        view.findViewById(R.id.drawer_set_wallpaper).setOnClickListener(v -> close(() ->
                ((Main) requireActivity()).openWallpaperSetting(true)));
        return view;
    }

    /**
     * Runs the entry before dismiss(), so requireContext() and requireActivity() inside the
     * entries still have a host when they run.
     */
    private void close(Runnable entry) {
        entry.run();
        dismiss();
    }
}
