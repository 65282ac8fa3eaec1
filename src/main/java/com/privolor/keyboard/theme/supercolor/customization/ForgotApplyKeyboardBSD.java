/*
 * Shows a bottom-sheet prompt reminding the user to finish keyboard setup, with an embedded
 * preview video and an apply or download button. Factory methods pack the options into arguments,
 * onCreate reads them into fields, onCreateView picks the layout, and onViewCreated embeds the
 * video fragment, wires the buttons and logs a show event. The next-screen value decides the texts
 * and what apply does: clear the view model's pending flag and dismiss, or open the store listing
 * with a referrer. Close and Back either post an app-exit event or dismiss, depending on
 * exitOnDismiss.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;

import org.greenrobot.eventbus.EventBus;
import util.Constants;
import util.CrashReporter;
import util.StringUtils;
import util.UrlHelper;
import appdata.AppConfig;
import tracking.TrackingHelper;

/**
 * Bottom sheet reminding the user to apply or download the keyboard.
 */
public class ForgotApplyKeyboardBSD extends BottomSheetDialogFragment {

    /**
     * Chooses the button behaviour and texts; KEYBOARD_DETAIL is the default when no argument is
     * given.
     */
    public enum NextScreen {
        KEYBOARD_DETAIL, KEYBOARD_DOWNLOAD
    }

    /**
     * Obtained with ViewModelProviders.of(getActivity()), so it is the activity-scoped instance
     * and setPending here is visible to the host activity.
     */
    private MainViewModel mainViewModel;
    private NextScreen nextScreen = NextScreen.KEYBOARD_DETAIL;

    private FirebaseAnalytics analytics;
    /**
     * Defaults to true, so close and Back post the exit event instead of dismissing unless the
     * arguments say otherwise.
     */
    private boolean exitOnDismiss = true;
    /**
     * Sent as the "case" parameter of every analytics event from this sheet.
     */
    private String eventParamCase = "";
    /**
     * Filled lazily by getPreviewUrl; an empty value causes a new lookup on each call.
     */
    private String previewUrl = "";
    private boolean showAdLabel;
    private View closeButton;
    private TextView applyButton;
    private View closeView;
    private boolean showFullscreen;
    /**
     * Takes priority over the config video and the default URL when non-empty.
     */
    private String previewVideoUrl;
    private String shortName;

    /**
     * Held as fields so the close button and the separate close view share one listener instance.
     */
    private final View.OnClickListener applyClickListener = this::onApplyClick;
    private final View.OnClickListener closeClickListener = this::onCloseClick;


    /**
     * Creates the analytics instance on first use and reuses it afterwards.
     */
    private FirebaseAnalytics getAnalytics(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }


    private String getPreviewImageKey() {
        return "preview_img";
    }

    private String getPreviewUrl() {
        // Empty means not loaded yet; if the saved value is also empty, the lookup simply repeats
        // next time.
        if (StringUtils.isEmpty(previewUrl)) {
            previewUrl = TrackingHelper.getSavedPreviewUrl(getContext());
        }
        return previewUrl;
    }

    private String getDefaultPreviewUrl() {
        // Last fallback for the video, used when there is no video URL argument and no config with
        // a paired keyboard.
        return UrlHelper.buildPreviewUrl(getContext(), AppConfig.getShortName());
    }

    private void onApplyClick(View v) {
        sendEvent("Popup_Exit", "click_apply");
        // In the detail flow no store is opened; clearing the pending flag hands control back to
        // the host.
        if (NextScreen.KEYBOARD_DETAIL.equals(nextScreen)) {
            mainViewModel.setPending(false);
            // The getShowsDialog check avoids dismissing when the fragment is embedded rather than
            // shown as a dialog.
            if (getShowsDialog()) dismiss();
            return;
        }

        // Recorded before the app hands off to the store.
        TrackingHelper.markDownloadClicked(getContext());
        // The referrer is percent-encoded inside the store link: %3D is "=", %26 is "&", and %252B
        // is a doubly encoded "+", so one decoding turns "download%252Bwave" into
        // "download%2Bwave". A null or empty shortName falls back to the app's own short name.
        Main.openURL(getContext(),
                Constants.PLAY_STORE_URL +
                        "&referrer=utm_source%3D" + AppConfig.getPackageName() + "%26utm_medium%3Dkbt_dialog_exit" +
                        "%26utm_term%3Ddownload" + "%252B" + "wave" + "%252B" + "keyboard" +
                        "%26shortName%3D" + (shortName == null || shortName.isEmpty() ? AppConfig.getShortName() : shortName));

        if (getShowsDialog()) dismiss();
    }

    private void onCloseClick(View v) {
        // Ignored when not shown as a dialog, since there is nothing to dismiss.
        if (!getShowsDialog()) return;
        // With exitOnDismiss set, the sheet is not dismissed here; only the exit event is posted.
        if (exitOnDismiss) EventBus.getDefault().post(new Main.ExitAppEvent());
        else dismiss();
    }

    private void configureBottomSheet(DialogInterface dialog) {
        // Locates the Material sheet container inside the dialog. This runs from the show
        // listener, after the dialog's views exist.
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        // Normal mode peeks at 85% of the screen height; for example, 2000 px gives 1700 px.
        // Fullscreen uses the whole height and also stretches the sheet's layout height to match.
        int peekHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.85f);
        if(showFullscreen) {
            peekHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            behavior.setMaxWidth(peekHeight);

            final ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            if (null != layoutParams) {
                layoutParams.height = peekHeight;
            }
            bottomSheet.setLayoutParams(layoutParams);
        }
        // With skipCollapsed, dragging down goes from expanded straight to hidden; the sheet opens
        // expanded.
        behavior.setSkipCollapsed(true);
        behavior.setFitToContents(true);
        behavior.setPeekHeight(peekHeight);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Minimal variant: no ad label, short name or video URL, and not fullscreen; onCreate fills
     * these with its defaults.
     */
    public static ForgotApplyKeyboardBSD newInstance(NextScreen nextScreen, String eventParamCase, boolean exitOnDismiss) {
        Bundle args = new Bundle();
        args.putSerializable("next_screen", nextScreen);
        args.putString("event_param_case", eventParamCase);
        args.putBoolean("exit_on_dismiss", exitOnDismiss);
        ForgotApplyKeyboardBSD bsd = new ForgotApplyKeyboardBSD();
        bsd.setArguments(args);
        return bsd;
    }

    /**
     * Adds the ad-label flag and the short name used in the store referrer.
     */
    public static ForgotApplyKeyboardBSD newInstanceWithAdLabel(NextScreen nextScreen, String eventParamCase, boolean exitOnDismiss, boolean showAdLabel, String shortName) {
        Bundle args = new Bundle();
        args.putSerializable("next_screen", nextScreen);
        args.putString("event_param_case", eventParamCase);
        args.putBoolean("exit_on_dismiss", exitOnDismiss);
        args.putBoolean("show_ad_label", showAdLabel);
        args.putString("arg_shortname", shortName);
        ForgotApplyKeyboardBSD bsd = new ForgotApplyKeyboardBSD();
        bsd.setArguments(args);
        return bsd;
    }

    /**
     * Full variant: also carries a video URL that overrides the other sources, plus the fullscreen
     * flag that switches the layout and the sheet height.
     */
    public static ForgotApplyKeyboardBSD newInstanceFullscreen(NextScreen nextScreen, String eventParamCase, boolean exitOnDismiss, boolean showAdLabel, String shortName, String previewVideoUrl, boolean showFullscreen) {
        Bundle args = new Bundle();
        args.putSerializable("next_screen", nextScreen);
        args.putString("event_param_case", eventParamCase);
        args.putBoolean("exit_on_dismiss", exitOnDismiss);
        args.putBoolean("show_ad_label", showAdLabel);
        args.putString("arg_shortname", shortName);
        args.putString("arg_preview_video_url", previewVideoUrl);
        args.putBoolean("arg_show_fullscreen", showFullscreen);
        ForgotApplyKeyboardBSD bsd = new ForgotApplyKeyboardBSD();
        bsd.setArguments(args);
        return bsd;
    }

    /**
     * Send analytics event related to current action
     *
     * @param eventName analytics event name
     * @param action user action
     */
    private void sendEvent(String eventName, String action) {
        // Analytics failures are caught, logged and reported, so they do not interrupt the click
        // or show flow.
        try {
            Bundle bundle = new Bundle();
            // The "type" parameter carries the preview URL.
            bundle.putString("type", getPreviewUrl());
            bundle.putString("action", action);
            bundle.putString("case", eventParamCase);
            getAnalytics(getContext()).logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.e(ForgotApplyKeyboardBSD.class.getSimpleName(), "sendFirebaseEvent", e);
            CrashReporter.logException(e);
        }
    }

    private void setupViews(View view) {
        final boolean isDetail = NextScreen.KEYBOARD_DETAIL.equals(nextScreen);

        applyButton = view.findViewById(R.id.keyboard_forgot_btn_apply);
        // The detail flow shows "next" and the download flow shows the download text; the message
        // below follows the same choice.
        applyButton.setText(isDetail ? R.string.next : R.string.remind_kb_btn_download);
        applyButton.setOnClickListener(applyClickListener);

        closeButton = view.findViewById(R.id.keyboard_forgot_btn_close);
        closeButton.setOnClickListener(closeClickListener);

        closeView = view.findViewById(R.id.close);
        // The close button and the separate close view both use the same handler.
        closeView.setOnClickListener(closeClickListener);

        view.findViewById(R.id.ad_label).setVisibility(showAdLabel ? View.VISIBLE : View.GONE);

        TextView forgotText = view.findViewById(R.id.keyboard_forgot_text);
        // The leading spaces indent the first line of the message.
        forgotText.setText("       " + getString(isDetail ? R.string.remind_kb_message_detail : R.string.remind_kb_message_download));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is intercepted like the close buttons: with exitOnDismiss set it posts the exit
        // event instead of cancelling the dialog.
        Dialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme) {
            @Override
            public void onBackPressed() {
                if (exitOnDismiss) EventBus.getDefault().post(new Main.ExitAppEvent());
                else super.onBackPressed();
            }
        };

        // Sheet sizing needs the dialog to be showing, so it is deferred to the show listener.
        dialog.setOnShowListener(this::configureBottomSheet);


        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guarded because there is no dialog window when the fragment is used without a dialog.
        if (getDialog() == null || getDialog().getWindow() == null) return;
        getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);

        mainViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        Bundle args = getArguments();
        if (args != null) {
            // Each key is read with a default that matches the field's initial value, so options
            // left out by the shorter factory methods are harmless; nextScreen is overwritten only
            // when the key is present.
            if (args.containsKey("next_screen")) {
                nextScreen = (NextScreen) args.getSerializable("next_screen");
            }
            eventParamCase = args.getString("event_param_case", "");
            exitOnDismiss = args.getBoolean("exit_on_dismiss", true);
            showAdLabel = args.getBoolean("show_ad_label", false);
            shortName = args.getString("arg_shortname", null);
            previewVideoUrl = args.getString("arg_preview_video_url", null);
            showFullscreen = args.getBoolean("arg_show_fullscreen", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fullscreen selects the more-themes layout, and otherwise the standard reminder layout;
        // both must contain the ids used in setupViews and the video container.
        View view = inflater.inflate(showFullscreen ? R.layout.bsd_more_themes_apply_keyboard :  R.layout.bsd_keyboard_forgot_apply, container);
        if (getShowsDialog()) {
            // requestFeature must run before the dialog's content is set, which is why it is done
            // during view creation.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the layout's own background show through.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConfigResponse config = ConfigResponse.load(getContext());
        // Video source priority: the argument URL if non-empty; otherwise the config's preview
        // video when a loaded config has a paired keyboard; otherwise the default URL built from
        // the app's short name.
        String videoUrl = StringUtils.isNotEmpty(previewVideoUrl) ? previewVideoUrl : (config != null && config.hasPairedKeyboard()) ? config.getPreviewVideo() : getDefaultPreviewUrl();
        ExoPlayerFragment videoFragment = ExoPlayerFragment.newInstance(videoUrl, getPreviewImageKey());
        // Uses replace rather than add, so a repeated onViewCreated leaves a single player in the
        // container; the child manager ties the player to this sheet's lifecycle.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.keyboard_forgot_video, videoFragment, ExoPlayerFragment.class.getSimpleName())
                .commit();

        setupViews(view);

        // Logged after the views are set up, once per view creation.
        sendEvent("Popup_Exit", "show");
    }
}
