/*
 * Shows the call-screen animation settings: a looping preview video, a switch that turns the call
 * screen on, a switch for the after-call screen, a native ad and a button offering a companion
 * app. onCreate builds the video preview, finds the views and wires both switches; onResume and
 * onRequestPermissionsResult then re-run refreshPermissionUi so the switch and the activation
 * banner follow the current overlay permission and, from API level S, the notification permission.
 * Turning the switch on without the overlay permission sends the user to the system overlay
 * settings, sets an in-memory flag and subscribes a permission watcher whose result brings this
 * activity back, where refreshPermissionUi sees the flag and stores the enabled setting. The
 * native ad is requested only after the video reports its first rendered frame, and showing it
 * starts a countdown that may refresh the shared native ad pool.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.data.PromotedAppConfig;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;

import ads.AdViewUtils;
import ads.AdManager;
import ads.AdLoadResult;
import ads.AdLoadSuccess;
import ads.NativeAdViewBuilder;

import helpers.DownloadDialog;
import helpers.NativeAdViewModel;
import common.PermissionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import session.SessionState;

import tracking.TrackingHelper;

import config.CallScreenState;

import utils.AppConstants;
import utils.AppUtils;
import util.DisplayUtils;

public class CallScreenAnimationsSettingsActivity extends AppCompatActivity {

    private static final String TAG = "CSAnimationsSettings";
    /**
     * Default preview video; resolveVideoUri replaces it with the paired call-screen video when
     * the loaded config has one.
     */
    private static final String URL_PROMO_CSA_VIDEO = "https://media.example/api/sys-files/6262a21493b54_coloredlinesanimatedcaller.mp4";

    /**
     * Request code for the overlay settings screen started in requestOverlayPermission.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 9797;
    /**
     * Request code for both runtime permission requests; onRequestPermissionsResult does not check
     * it, so any permission result refreshes the UI.
     */
    private static final int REQUEST_PERMISSIONS_FROM_SWITCH = 1111;


    private VideoView videoView;
    private FirebaseAnalytics analytics;
    private ViewGroup enableParent;
    private SwitchCompat enableSwitch;
    private SwitchCompat afterCallSwitch;
    private TextView switchToActivateText;
    private TextView enableText;
    private ViewGroup afterCallContainer;
    private ViewGroup nativeAdContainer;
    private View hideBlackView;
    private ImageView thumbView;
    private View loadingView;

    /**
     * Holds the URL last chosen by resolveVideoUri.
     */
    private String videoUrl;
    /**
     * At most one countdown is kept; startAdCountdown cancels the previous one and onPause cancels
     * the current one.
     */
    private CountDownTimer countDownTimer;

    private NativeAdViewModel viewModel;
    @Nullable
    private Disposable disposable;
    @Nullable
    private Disposable permissionWatcher;
    /**
     * Combined permission state from the last check; from API level S it is true only when the
     * notification permission is granted as well.
     */
    private boolean overlayGranted;
    private CallScreenState screenState;
    /**
     * Set when the notification permission was just granted but the overlay permission is still
     * missing; onResume consumes it once and opens the overlay settings after the permission
     * dialog has closed.
     */
    private boolean shouldRequestOverlay = false;
    @Nullable
    private MutableLiveData overlayFlag;

    private final Observer<AdLoadResult> nativeAdObserver = this::handleNativeAdResult;

    private MediaPlayer.OnPreparedListener preparedListener = this::onVideoPrepared;

    /**
     * The subscription lives until ON_DESTROY or the next one replaces it; each result, whatever
     * its value, restarts this activity on top of itself.
     */
    private void subscribeToPermissionResult(){
        // Disposing first keeps a single watcher alive even when the overlay screen is opened
        // repeatedly.
        if (permissionWatcher != null) {
            permissionWatcher.dispose();
        }
        // defer runs createPermissionObservable, and with it the canDrawOverlays check, at each
        // subscription rather than when this chain is built; results are delivered on the main
        // thread.
        permissionWatcher = PermissionUtils.watchOverlayPermission(Observable.defer(this::createPermissionObservable))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onPermissionResult, CallScreenAnimationsSettingsActivity::logPermissionError, CallScreenAnimationsSettingsActivity::onPermissionComplete);
    }

    /**
     * Sets the videoUrl field as a side effect; a missing config, or one without a paired call
     * screen, leaves the default URL.
     */
    private Uri resolveVideoUri() {
        videoUrl = URL_PROMO_CSA_VIDEO;
        ConfigResponse config = ConfigResponse.load(this);
        if(config!=null && config.hasPairedCSA()){
            videoUrl = config.getPairedCallscreen().getVideoUrl();
        }
        Log.d(TAG, videoUrl);
        return Uri.parse(videoUrl);
    }

    /**
     * Flags are tested in order, so adMobNative wins when several are set; only that branch loads
     * an ad, the other two call empty placeholders, and when no flag is set nothing happens.
     */
    private void loadAdForState() {
        if(screenState.adMobNative){
            disposable = viewModel.getNativeAdStream(true).subscribe(this::handleNativeAdResult, CallScreenAnimationsSettingsActivity::logNativeAdError);
        } else if(screenState.fanNative){
            onAdStateLoaded();
        } else if(screenState.otherNative){
            onAdStateFailed();
        }
    }

    /**
     * Replaces any earlier ad view with the new one, then starts the refresh countdown with the
     * pool count read at this moment.
     */
    private void showNativeAd(NativeAd nativeAd) {
        View adView = new NativeAdViewBuilder(this).build(nativeAd, CallScreenState.getInstance().nativeAdLayout);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);
        AdViewUtils.styleCallToAction(adView.findViewById(R.id.call_to_action));
        AdManager admobManager = AdManager.getInstance(this);
        int adCount = admobManager.getNativeAds().getCount();
        startAdCountdown(adCount);
    }

    private MutableLiveData getOverlayFlagLiveData() {
        if(overlayFlag == null){
            overlayFlag = new MutableLiveData();
            overlayFlag.setValue(false);
        }
        return overlayFlag;
    }

    /**
     * Null checks are needed because these views are only looked up when setUpVideoView ran, which
     * depends on AppUtils.canPlayVideo.
     */
    private void hideVideoViews() {
        if(loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if(hideBlackView != null){
            hideBlackView.setVisibility(View.GONE);
        }
    }

    private void hideVideoView(){
        if (videoView == null) return;
        videoView.setVisibility(View.GONE);
    }

    private void showThumbView() {
        if(thumbView!=null){
            thumbView.setVisibility(View.VISIBLE);
        }
    }

    private void showVideoView(){
        if (videoView == null) return;
        videoView.setVisibility(View.VISIBLE);
    }

    private void showVideoViews() {
        if(loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if(hideBlackView != null){
            hideBlackView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Three outcomes: an error is only logged, a success is cast to reach its NativeAd and shown,
     * and any other result is passed to skip.
     */
    private void handleNativeAdResult(AdLoadResult result) {
        Log.d(TAG, "displayNative");
        if(result.isError()){
            Log.d(TAG, "displayNative - error. Skipping.");
            return;
        }
        if (result.isSuccess()) {
            AdLoadSuccess adLoadSuccess = (AdLoadSuccess) result;
            showNativeAd(adLoadSuccess.nativeAd);
        } else {
            result.skip();
        }
    }

    private Observable<Boolean> createPermissionObservable(){
        return Observable.just(PermissionUtils.canDrawOverlays(this));
    }

    /**
     * A null value in the LiveData counts as false.
     */
    private boolean isOverlayFlagSet() {
        Boolean overlayFlagLiveData = (Boolean) getOverlayFlagLiveData().getValue();
        if(overlayFlagLiveData==null) return false;
        return overlayFlagLiveData;
    }

    /**
     * The granted value is not read; restarting with CLEAR_TOP and SINGLE_TOP removes the screens
     * above this one, such as the overlay settings, and returns here, where onResume runs
     * refreshPermissionUi.
     */
    private void onPermissionResult(Boolean granted){
        restartActivity();
    }

    private static void onPermissionComplete() {
    }

    /**
     * Click handler the enable row gets from API level S while the notification permission is
     * missing.
     */
    private void requestCallScreenPermissions(View v){
        PermissionUtils.requestPermissions(this, REQUEST_PERMISSIONS_FROM_SWITCH);
    }

    private static void logPermissionError(Throwable throwable){
        Log.e(TAG, "askForDrawPermissionIfNeeded", throwable);
    }

    private static void logNativeAdError(Throwable throwable) {
        Log.e(TAG, "getCSANativeAd", throwable);
    }

    /**
     * Falls back to the static thumbnail; returning true marks the error as handled, so VideoView
     * shows no error dialog of its own.
     */
    private boolean onVideoError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "what: " + what + " extra: " + extra);
        hideVideoView();
        hideVideoViews();
        showThumbView();
        return true;
    }

    /**
     * Permissions are re-checked on every change instead of trusting the earlier value, since the
     * user may have changed them in the system settings meanwhile.
     */
    private void onEnableSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        overlayGranted = PermissionUtils.canDrawOverlays(this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            overlayGranted = overlayGranted && PermissionUtils.hasNotificationPermission(this);
        }

        // Without permission only checking acts: the missing notification permission is asked for
        // first, and the overlay screen is opened only when that one is already granted.
        if(!overlayGranted){
            if(isChecked){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    if(!PermissionUtils.hasNotificationPermission(this)) {
                        PermissionUtils.requestPermissions(this, REQUEST_PERMISSIONS_FROM_SWITCH);
                        // Unchecking re-enters this listener with isChecked false; permission is
                        // still missing, so that pass does nothing.
                        enableSwitch.setChecked(false);
                        return;
                    }
                }

                if(!PermissionUtils.canDrawOverlays(this)){
                    requestOverlayPermission();
                }
            }
        } else {
            // With permission the choice is stored in both directions, and only turning it on runs
            // onEnabled and the first-run dialog.
            CallScreenSettings.setEnabled(this, isChecked);
            if(isChecked) {
                CallScreenSettings.onEnabled(this);
                showFirstRunDialog();
            }
        }
    }

    /**
     * The phone call service is kept running while the main call-screen setting is still on, so
     * unchecking stops it only when that setting is off.
     */
    private void onAfterCallSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
            CallScreenSettings.setAfterCallEnabled(this, isChecked);
            if(isChecked){
                PhoneCallService.start(this);
            } else {
                if(!CallScreenSettings.isEnabled(this)){
                    PhoneCallService.stop(this);
                }
            }
    }

    private void onAfterCallContainerClick(View view) {
        // Toggling the switch fires onAfterCallSwitchChanged, so the row and the switch share one
        // code path.
        afterCallSwitch.setChecked(!afterCallSwitch.isChecked());
    }

    /**
     * On the first rendered frame the loading cover and thumbnail are removed and the ad is
     * requested, so the ad is not loaded while the video is still buffering; other info codes are
     * left unhandled.
     */
    private boolean onVideoInfo(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onInfo what " + what + " extra " + extra);
        if ( android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
            hideVideoViews();
            hideThumb();
            loadAdForState();
            return true;
        }
        return false;
    }

    private void onAdStateFailed() {
        //Currently nothing
    }

    private void onAdStateLoaded() {
        //Currently Nothing
    }

    private void hideThumb() {
        if(thumbView != null){
            thumbView.setVisibility(View.GONE);
        }
    }

    /**
     * The info listener is attached only once the player is prepared, which is when onVideoInfo
     * can start receiving rendering events.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        mp.setLooping(true);
        mp.setOnInfoListener(this::onVideoInfo);
    }

    private void onOverlayClick(View view) {
        requestOverlayPermission();
    }

    /**
     * Order matters: the flag is set before leaving so the next refreshPermissionUi knows the user
     * came back from the overlay screen, and the watcher is subscribed before the settings screen
     * opens; any exception, such as no activity handling the intent, is only logged and the flag
     * stays true.
     */
    private void requestOverlayPermission() {
        try {
            getOverlayFlagLiveData().setValue(true);

            subscribeToPermissionResult();

            // The package URI opens the overlay entry for this app directly instead of the full
            // app list.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);

            // The hint is shown after the settings screen has been started.
            PermissionUtils.showOverlayPermissionHint(this);
        } catch (Exception e) {
            Log.e(TAG, "openDrawOverApps", e);
        }
    }

    private void showDownloadDialogIfNeeded() {
        // The dialog is offered only when the companion call-screen app is not installed.
        if(!AppUtils.isAppInstalled(this, AppConstants.CSA_APP_PACKAGE)) {
            showDownloadDialog();
        }
    }

    public void initViews() {
        enableParent = findViewById(R.id.caller_themes_enable_parent );
        enableSwitch = findViewById(R.id.switchEnableCallScreen);
        afterCallSwitch = findViewById(R.id.caller_themes_after_call_switch);
        afterCallContainer = findViewById(R.id.caller_themes_enable_after_call);
        nativeAdContainer = findViewById(R.id.native_admob);
        nativeAdContainer.setVisibility(View.GONE); //adView will populate it when ready
        switchToActivateText = findViewById(R.id.caller_themes_switch_to_activate_text);
        enableText = findViewById(R.id.enable);

        // Runs before setUpEnableSwitch attaches its listener, so this first setChecked does not
        // reach onEnableSwitchChanged.
        refreshPermissionUi();
    }

    /**
     * Later calls, from onResume and onRequestPermissionsResult, fire onEnableSwitchChanged
     * whenever setChecked changes the state. Example on API level 33 with overlay granted and
     * notifications denied: permissionsGranted is false, the banner is shown, tapping the row asks
     * for permissions, and the early return leaves the switch and the flag untouched.
     */
    private void refreshPermissionUi() {
        boolean drawOverAppsGranted = PermissionUtils.canDrawOverlays(this);
        boolean postNotificationsGranted = PermissionUtils.hasNotificationPermission(this);

        boolean permissionsGranted;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.S){
            permissionsGranted = drawOverAppsGranted;
        } else {
            permissionsGranted = drawOverAppsGranted && postNotificationsGranted;
        }

        if (permissionsGranted) {
            switchToActivateText.setVisibility(View.GONE);
            enableParent.setBackgroundColor(ContextCompat.getColor(this,R.color.transparent));
            enableText.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
            // With permissions in place, tapping anywhere on the row checks the switch.
            enableParent.setOnClickListener(this.switchCheckListener);
        } else {
            switchToActivateText.setVisibility(View.VISIBLE);
            enableParent.setBackgroundResource(R.drawable.shape_rect_e5516f_rounded_top_4);
            // This overlay click handler is replaced just below when the notification permission
            // is what is missing.
            enableParent.setOnClickListener(this.enableParentClickListener);
            enableText.setTextColor(ContextCompat.getColor(this, R.color.white));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                if (!postNotificationsGranted) {
                    enableParent.setOnClickListener(this::requestCallScreenPermissions);
                    return;
                }
            }
        }
        // Only the overlay permission is checked here; a set flag means the user returned from the
        // overlay screen, so the setting is stored, the dialog offered and the flag cleared so
        // this runs once.
        if(isOverlayFlagSet() && drawOverAppsGranted) {
            CallScreenSettings.setEnabled(this, true);
            showFirstRunDialog();
            getOverlayFlagLiveData().setValue(false);
        }
        boolean csaEnabled = CallScreenSettings.isEnabled(this);
        boolean checked;
        // The switch shows on only when the stored setting is on and the overlay permission is
        // currently granted.
        if(!csaEnabled || !drawOverAppsGranted){
            checked = false;
        } else {
            checked = true;
        }
        enableSwitch.setChecked(checked);
    }

    private void restartActivity() {
        Intent startActivity = new Intent( this, CallScreenAnimationsSettingsActivity.class);
        // With an existing instance these flags clear the activities above it and reuse it instead
        // of stacking a new copy.
        startActivity.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity(startActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenState = CallScreenState.getInstance();
        // The layout is chosen at runtime from the shared CallScreenState.
        setContentView(screenState.layoutId);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.caller_themes_caller_animations));

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("Screen", "csa_settings");
        analytics.logEvent("Show_Screen", bundle);

        RelativeLayout relativeLayout = findViewById(R.id.csa_paired_theme_video);
        // When video cannot play, the thumbnail is shown and videoView stays null, so the video
        // show and hide helpers do nothing.
        if(AppUtils.canPlayVideo(this)){
            setUpVideoView(relativeLayout);
        } else {
            ImageView imgCSAThumb = relativeLayout.findViewById(R.id.imgCSAThumb);
            imgCSAThumb.setVisibility(View.VISIBLE);
            RelativeLayout rl = ((RelativeLayout) imgCSAThumb.getParent());
            rl.setBackgroundColor(Color.TRANSPARENT);
        }

        // Views must be found before the switches are set up, since both setup methods use them.
        initViews();

        setUpEnableSwitch();

        setUpAfterCallSwitch();

        findViewById(R.id.buttonMoreCSA).setOnClickListener(view -> {
            // Records where the install flow started before the dialog is offered.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("install_lw_location", "csa_settings").apply();

            Bundle bundle1 = new Bundle();
            bundle1.putString("action", "Show");
            bundle1.putString("label", "csa_settings");
            analytics.logEvent("install_wave_lw_dialog", bundle1);
            showDownloadDialogIfNeeded();

            Log.d(TAG, "more csa clicked");
        });

        // The view model must exist before the video renders, because onVideoInfo calls
        // loadAdForState, which uses it.
        viewModel = ViewModelProviders.of(this).get(NativeAdViewModel.class);


        TrackingHelper.setSection(this, "cs");
        TrackingHelper.setSubsection(this, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Dropping the ad subscription, pausing the video and cancelling the countdown stop any ad
        // refresh while the screen is not visible.
        if(disposable!=null){
            disposable.dispose();
        }
        if(videoView!=null) {
            videoView.pause();
        }
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The UI is refreshed first so the banner reflects the answer just given.
        refreshPermissionUi();
        boolean drawOverAppsGranted = PermissionUtils.canDrawOverlays(this);
        boolean notificationAccessGranted = PermissionUtils.hasNotificationPermission(this);
        // From API level S, once notifications are allowed the service is started and the overlay
        // request is deferred to onResume instead of opening a second screen over the permission
        // dialog.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            if(notificationAccessGranted && !drawOverAppsGranted){
                PhoneCallService.start(this);
                shouldRequestOverlay = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Re-checked on every resume because permissions can change in the system settings while
        // this screen is away.
        refreshPermissionUi();
        if(videoView!=null) {
            showVideoView();
            if (!videoView.isPlaying()) {
                videoView.start();
            }
        }

        // Cleared before use so the overlay screen is opened once per deferred request.
        if(shouldRequestOverlay) {
            shouldRequestOverlay = false;
            requestOverlayPermission();
        }
    }

    @NonNull
    private final View.OnClickListener enableParentClickListener = this::onOverlayClick;

    private void setUpVideoView(RelativeLayout frameAfterCall) {
        videoView = frameAfterCall.findViewById(R.id.keyboardVV);
        hideBlackView = frameAfterCall.findViewById(R.id.hide_black_video);
        thumbView = frameAfterCall.findViewById(R.id.imgCSAThumb);
        loadingView = frameAfterCall.findViewById(R.id.loadingVideoView);

        // The preview keeps a fixed ratio: for a dimension of 320 px the height is 320 and the
        // width is Math.round(320 / 1.778) = 180.
        final float dimension = getResources().getDimension(R.dimen.csa_video_preview_height);
        final float heightDp = dimension - DisplayUtils.dpToPx(this, 10);
        final float roundedHeight = Math.round(dimension);
        final float computedWidth = roundedHeight / 1.778f;
        final int width = Math.round(computedWidth);
        final int heightCSA = (int) roundedHeight;
        Log.d(TAG, "setUpVideoView - desiredVideoHeight " + heightDp + " computedWidth "
                + computedWidth + " width " + width + " height " + roundedHeight);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, heightCSA);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);



        Uri uri = resolveVideoUri();
        videoView.setVideoURI(uri);

        // Keeps the video surface behind the window so the loading and cover views in the layout
        // can be drawn over it.
        videoView.setZOrderOnTop(false);
        showVideoView();

        videoView.setOnPreparedListener(this.preparedListener);
        videoView.setOnErrorListener(this::onVideoError);
        // Thumbnail hidden and loading cover shown until onVideoInfo sees the first frame or
        // onVideoError falls back to the thumbnail.
        hideThumb();
        showVideoViews();
    }

    private final View.OnClickListener switchCheckListener = this::checkEnableSwitch;

    private void checkEnableSwitch(View view) {
        // Checking here goes through onEnableSwitchChanged, which re-checks permissions before
        // storing anything.
        enableSwitch.setChecked(true);
    }

    private void setUpEnableSwitch() {
        overlayGranted = PermissionUtils.canDrawOverlays(this);
        boolean postNotificationGranted = PermissionUtils.hasNotificationPermission(this);
        // Same combined check as onEnableSwitchChanged, so the initial switch state matches what
        // the listener would accept.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
            overlayGranted = postNotificationGranted && overlayGranted;
        }

        boolean eligible = CallScreenSettings.isEnabled(this) //enabled already
                && overlayGranted;
        if(eligible) {
            enableSwitch.setChecked(true);
        } else {
            enableSwitch.setChecked(false);
        }

        // Attached after the initial setChecked so setting the starting state does not store
        // settings or open dialogs.
        enableSwitch.setOnCheckedChangeListener(this::onEnableSwitchChanged);
    }

    private void setUpAfterCallSwitch() {
        // State is restored before the listener is attached, so starting the screen neither starts
        // nor stops the service.
        afterCallSwitch.setChecked(CallScreenSettings.isAfterCallEnabled(this));
        afterCallSwitch.setOnCheckedChangeListener(this::onAfterCallSwitchChanged);
        afterCallContainer.setOnClickListener(this::onAfterCallContainerClick);
    }

    private void showFirstRunDialog() {
        //first time enable
        if (SessionState.firstRunDialogCount < 1) {
            SessionState.firstRunDialogCount++;
            AppUtils.showEnabledDialog(this, getSupportFragmentManager());
        }
    }

    private void showDownloadDialog() {
        String videoUrl = "https://media.example/api/sys-files/6262a96650948_downloadCSAapp_promo_video.mp4";
        String photoUrl = "https://media.example/api/sys-files/6262a8f769da6_downloadCSAapp_promo_image.jpeg";

        // The built-in media URLs are used when the config is missing or has no call-screen app
        // entry.
        ConfigResponse config = ConfigResponse.load(this);
        if(config!=null && config.getCallscreenApp()!=null){
            PromotedAppConfig promotedApp = config.getCallscreenApp();
            videoUrl = promotedApp.getPreviewVideo();
            photoUrl = promotedApp.getPreview();
        }

        try {
            DownloadDialog.newInstance(videoUrl, photoUrl)
                    .show(getSupportFragmentManager(), "DownloadLWCSADialog");
        } catch (IllegalStateException e) {
            // show throws IllegalStateException when the fragment manager has already saved its
            // state; the dialog is then skipped and only logged.
            Log.e(TAG, "showDownloadLiveWallpaperCSADialog", e);
        }
    }

    /**
     * The count is captured when the ad is shown; the 100 ms ticks do nothing, and on finish the
     * pool is refreshed only if that count reaches the configured minimum, so a count of 2 against
     * a minimum of 3 triggers no refresh.
     */
    private void startAdCountdown(int count) {
        long duration = AdConfigHelper.getNativeAdCountdownMillis();
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onFinish() {
                if(count >= AdConfigHelper.getMinNativeAdsForRefresh())
                    AdManager.getInstance(CallScreenAnimationsSettingsActivity.this).getNativeAds().refresh();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        countDownTimer.start();
    }

}
