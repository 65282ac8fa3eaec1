/*
 * Shows a bottom sheet that plays a preview video for the wallpaper named by its short name, and
 * offers either to go on to the wallpaper screen or to apply the paired live wallpaper. Settings
 * arrive through newInstance as fragment arguments and are read back in onCreate, so they survive
 * recreation. The sheet opens fully expanded and embeds an ExoPlayerFragment as a child. It logs
 * show and apply-click events to Firebase Analytics. The close buttons and back either dismiss the
 * sheet or post an exit event on the EventBus, depending on exitOnDismiss.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;

import org.greenrobot.eventbus.EventBus;

import util.CrashReporter;
import util.UrlHelper;

/**
 * Bottom sheet reminding the user to set the live wallpaper paired with this theme: its preview
 * video and a button that goes on to the wallpaper screen or applies the paired wallpaper.
 */
public class ForgotApplyWallpaperBSD extends BottomSheetDialogFragment {

    /**
     * Picks the message and what the apply button does: go on to the wallpaper screen, or apply
     * the paired live wallpaper.
     */
    public enum NextScreen {
        WALLPAPER_DETAIL, WALLPAPER_APPLY
    }

    /**
     * It comes from the activity's provider, so it is the same MainViewModel instance that the
     * hosting activity and its other fragments get.
     */
    private MainViewModel mainViewModel;
    /**
     * This default holds unless the arguments contain "next_screen". A key that is present with a
     * null value sets this to null, and both checks below then treat it as the apply case.
     */
    private NextScreen nextScreen = NextScreen.WALLPAPER_DETAIL;
    private String shortName;
    private boolean exitOnDismiss = true;
    private String eventParamCase = "";

    /** The variant is sent with the sheet's events; exitOnDismiss makes close and back exit the app. */
    public static ForgotApplyWallpaperBSD newInstance(String shortName, NextScreen nextScreen, boolean exitOnDismiss, String eventParamCase) {
        // These keys must match the ones read back in onCreate.
        Bundle args = new Bundle();
        args.putString("arg_shortname", shortName);
        args.putSerializable("next_screen", nextScreen);
        args.putBoolean("exit_on_dismiss", exitOnDismiss);
        args.putString("event_param_case", eventParamCase);
        ForgotApplyWallpaperBSD bsd = new ForgotApplyWallpaperBSD();
        bsd.setArguments(args);
        return bsd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is created, for this theme to reach the
        // BottomSheetDialog built from getTheme().
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        mainViewModel = ViewModelProviders.of(requireActivity()).get(MainViewModel.class);
        Bundle args = requireArguments();
        // Missing strings fall back to empty, and an empty short name still goes into the preview
        // URL.
        shortName = args.getString("arg_shortname", "");
        if (args.containsKey("next_screen")) {
            nextScreen = (NextScreen) args.getSerializable("next_screen");
        }
        exitOnDismiss = args.getBoolean("exit_on_dismiss", true);
        eventParamCase = args.getString("event_param_case", "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back follows the close buttons: with exitOnDismiss it exits the app.
        Dialog dialog = new BottomSheetDialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (exitOnDismiss) EventBus.getDefault().post(new Main.ExitAppEvent());
                else super.onBackPressed();
            }
        };
        // The sheet's view exists only once the dialog is shown, so expanding waits for the show
        // callback.
        dialog.setOnShowListener(this::expand);
        return dialog;
    }

    private void expand(DialogInterface dialog) {
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        // With the collapsed state skipped, a downward drag hides the sheet instead of leaving it
        // half open.
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bsd_wallpaper_forgot_apply, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Using the child manager ties the player's lifecycle to this sheet. replace swaps out
        // whatever is already in the video container.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.wallpaper_forgot_video,
                        ExoPlayerFragment.newInstance(UrlHelper.buildPreviewUrl(requireContext(), shortName), "preview_img"),
                        ExoPlayerFragment.class.getSimpleName())
                .commit();

        // The same flag picks the message, the button label and, in onApplyClick, the action.
        boolean isDetail = NextScreen.WALLPAPER_DETAIL.equals(nextScreen);
        ((TextView) view.findViewById(R.id.wallpaper_forgot_text)).setText(
                isDetail ? R.string.remind_lw_message_detail : R.string.remind_lw_message_apply);
        TextView applyButton = view.findViewById(R.id.wallpaper_forgot_btn_apply);
        applyButton.setText(isDetail ? R.string.next : R.string.apply);
        applyButton.setOnClickListener(this::onApplyClick);
        view.findViewById(R.id.wallpaper_forgot_btn_close).setOnClickListener(this::onCloseClick);
        // Both close views share one handler, so they behave the same way back does.
        view.findViewById(R.id.close).setOnClickListener(this::onCloseClick);

        // This is logged on each view creation, so a recreated sheet logs "show" again.
        sendEvent("show");
    }

    private void onApplyClick(View v) {
        // The click is logged first. Then the chosen action runs, and the sheet is dismissed in
        // both branches.
        sendEvent("click_apply");
        if (NextScreen.WALLPAPER_DETAIL.equals(nextScreen)) {
            mainViewModel.openWallpaperDirect(false);
        } else {
            Main.openPairedLiveWallpaper(requireContext());
        }
        dismiss();
    }

    private void onCloseClick(View v) {
        // With exitOnDismiss the sheet is not dismissed here; only the exit event is posted.
        if (exitOnDismiss) EventBus.getDefault().post(new Main.ExitAppEvent());
        else dismiss();
    }

    private void sendEvent(String action) {
        // Every event carries type "lw", the action, and the case given to newInstance. Failures
        // are logged and reported, and never reach the click or view callbacks.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("type", "lw");
            bundle.putString("action", action);
            bundle.putString("case", eventParamCase);
            FirebaseAnalytics.getInstance(requireContext()).logEvent("Popup_Exit", bundle);
        } catch (Exception e) {
            Log.e(ForgotApplyWallpaperBSD.class.getSimpleName(), "sendFirebaseEvent", e);
            CrashReporter.logException(e);
        }
    }
}
