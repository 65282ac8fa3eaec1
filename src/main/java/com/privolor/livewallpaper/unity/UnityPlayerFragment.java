/*
 * Hosts the UnityPlayer shared through UnityHelper inside this fragment's layout. It creates the
 * player on first use and moves its view here from any earlier parent. Focus and pause/resume
 * follow the fragment lifecycle. Each onResume re-initializes the wallpaper in preview mode and
 * reapplies the 3D, touch and background effect settings read from TrackingHelper. The feature
 * setters call static WallpaperUtility methods, so they act on the shared player, not on this
 * fragment alone.
 */
package com.privolor.livewallpaper.unity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.unity3d.player.UnityPlayer;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import tracking.TrackingHelper;

public class UnityPlayerFragment extends Fragment implements UnityWallpaperFeatures {

    private boolean enabled3DMode = true;
    private boolean enabledTouchVfx = false;
    private boolean enabledOverlayVfx = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read only on first creation; after recreation the three flags keep their
        // initializer values (true, false, false), because they are not saved.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                enabled3DMode = bundle.getBoolean("arg_3d_enabled", true);
                enabledTouchVfx = bundle.getBoolean("arg_touch_vfx_enabled", false);
                enabledOverlayVfx = bundle.getBoolean("arg_overlay_vfx_enabled", false);
            }
        }

    }

    protected UnityPlayer mUnityPlayer;

    private FrameLayout frameLayoutForUnity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built once with the application context so the shared player can outlive the activity
        // that first shows it.
        if(UnityHelper.player() == null) {
            UnityHelper.initUnityPlayer(requireContext().getApplicationContext());
        }
        mUnityPlayer = UnityHelper.player();

        // A view can have only one parent, so it must leave any previous fragment's container
        // before the addView below.
        if (mUnityPlayer.getView().getParent() != null)
            ((ViewGroup) mUnityPlayer.getView().getParent()).removeView(mUnityPlayer.getView());

        View rootView = inflater.inflate(R.layout.fragment_unity_player, container, false);

        frameLayoutForUnity = rootView.findViewById(R.id.frameLayoutForUnity);
        frameLayoutForUnity.addView(mUnityPlayer.getView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        mUnityPlayer.requestFocus();
        mUnityPlayer.windowFocusChanged(true);

        WallpaperUtility.unityUnloadAssetBundlesBeforeNextWallpaper();



        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Pause Unity
    @Override
    public void onPause()
    {
        super.onPause();
        // Focus is dropped before pausing, and on resume restored after resuming, so the player
        // never holds focus while paused.
        mUnityPlayer.windowFocusChanged(false);
        mUnityPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        mUnityPlayer.windowFocusChanged(true);

        Context context = requireContext().getApplicationContext();

        // Runs on every resume: preview mode is set before initializing, then the effect settings
        // from TrackingHelper are pushed on top, so changes made while paused take effect.
        WallpaperUtility.setUnityPreviewMode(true);
        WallpaperUtility.initializeUnityWallpaper(context, true);

        set3DModeEnabled(TrackingHelper.is3DEnabled(context));
        setTouchVfxEnabled(TrackingHelper.isTouchVfxEnabled(context));
        setBackgroundVfxEnabled(TrackingHelper.isBackgroundVfxEnabled(context));
    }

    @Override
    public void set3DModeEnabled(boolean enabled) {
        WallpaperUtility.set3DModeEnabled(enabled);
    }

    @Override
    public void setBackgroundVfxEnabled(boolean enabled) {
        WallpaperUtility.setBackgroundVfxEnabled(enabled);
    }

    @Override
    public void setTouchVfxEnabled(boolean enabled) {
        WallpaperUtility.setTouchVfxEnabled(enabled);
    }

}
