/*
 * Shows a dialog-style activity that previews a caller animation video and guides the user through
 * the permissions needed to turn the feature on. onCreate picks the video path, embeds a player
 * fragment and wires the close and activate buttons. On API 23 and up, activating first sends the
 * user to the system overlay settings screen while a watcher listens for the grant. Then the
 * runtime permissions from PermissionUtils are requested, and once everything is held
 * activateCallerAnimations stores the enabled flags and finishes. Closing or going back calls
 * handleClose, which starts the phone call service unless the feature is already enabled or
 * waiting. Each step logs an analytics event, tagged with where the dialog was opened from.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.livewallpaper.util.EventsConstants.OpenLocation;

import common.PermissionUtils;

import java.io.Serializable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class CallAnimationPromoDialog extends FragmentActivity {
    /**
     * Overlay-permission subscription, replaced on each activate attempt and disposed before a new
     * watcher starts and in onDestroy.
     */
    private Disposable permissionWatcher;
    private String videoPath;
    /**
     * Created lazily by getAnalytics on first use and reused afterwards.
     */
    private FirebaseAnalytics analytics;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the overlay settings screen. The result code is ignored because that screen
        // does not report a grant, so the permission itself is checked again, then the others.
        if (PERMISSION_CODE_MANAGE_OVERLAY == requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(CallAnimationPromoDialog.this)) {
                    if (!PermissionUtils.hasPermissions(this)) {
                        requestPermission();
                        return;
                    }
                    activateCallerAnimations();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        sendFirebaseEvent("Caller_Animations_Dialog", "activation_dialog_click_close");
        handleClose();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default path under the local content root, built as root + "callerthemes/" + the default
        // video name + ".mp4".
        videoPath = ud.ContentPaths.getDefaultRoot(this) + "callerthemes/" + getString(R.string.csa_default_video) + ".mp4";
        ConfigResponse conf = ConfigResponse.load(this);
        // The server video replaces the default only when a config was loaded and it has a paired
        // entry.
        if (!conf.isEmpty() && conf.hasPairedCSA()) {
            videoPath = ud.ContentPaths.getServerRoot(this) + "videos/" + conf.pairedCSA.video_url;
        }
        Log.d("CallAnimationPromo", videoPath);

        setContentView(R.layout.first_time_call_animation_promo_dialog);
        setFinishOnTouchOutside(false);

        // On recreation the fragment manager restores the existing player, so a new one is created
        // only on first launch.
        if (savedInstanceState == null) {
            ExoPlayerFragment playerFragment = ExoPlayerFragment.newInstanceWithOptions(videoPath, "phone_movie_preview", 0.4861111f, -1);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.dialog_caller_promo_video_preview, playerFragment, "ExoPlayerFragment")
                    .commit();
        }

        setupButtons();
        sendFirebaseEvent("Caller_Animations_Dialog", "activation_dialog_show");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposePermissionWatcher();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Activation needs every requested permission; from API 23 overlay access as well.
        boolean permissionWasAccepted = PermissionUtils.hasPermissions(this);
        //record an event for each permission result
        for (int i = 0; i < grantResults.length; i++) {
            String permission = permissions[i];
            boolean accepted = PackageManager.PERMISSION_GRANTED == grantResults[i];

            sendPermissionEvent("Caller_Animations_Dialog", accepted ? "permission_accepted" : "permission_denied", permission);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionWasAccepted = permissionWasAccepted && Settings.canDrawOverlays(CallAnimationPromoDialog.this);
        }

        if (permissionWasAccepted) {
            activateCallerAnimations();
        }
    }

    private void requestPermission() {
        PermissionUtils.requestPermissions(this, PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Always returns a value: NONE when the extra is missing or is not an OpenLocation, so callers
     * can call isValid without a null check.
     */
    private OpenLocation getOpenLocation() {
        Serializable inData = getIntent().getSerializableExtra(EXTRA_FROM);

        if (null == inData) {
            return OpenLocation.NONE;
        }

        if (!(inData instanceof OpenLocation)) {
            return OpenLocation.NONE;
        }

        return (OpenLocation) inData;
    }

    private void setupButtons() {
        findViewById(R.id.dialog_caller_promo_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.dialog_caller_promo_activate_animations).setOnClickListener(activateClickListener);
    }

    /**
     * The location is added only when valid. Any exception is logged and reported rather than
     * thrown, so an analytics failure cannot stop the button flow.
     */
    private void sendFirebaseEvent(String event, String action) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);

            if (getOpenLocation().isValid()) {
                bundle.putString("location", getOpenLocation().getKey());
            }

            getAnalytics(this).logEvent(event, bundle);
        } catch (Exception e) {
            Log.e("CallAnimationPromo", "sendFirebaseEvent", e);
            util.CrashReporter.logException(e);
        }
    }

    /**
     * Same as sendFirebaseEvent, with the permission name added as its own parameter.
     */
    private void sendPermissionEvent(String event, String action, String permission) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("permission", permission);

            if (getOpenLocation().isValid()) {
                bundle.putString("location", getOpenLocation().getKey());
            }

            getAnalytics(this).logEvent(event, bundle);
        } catch (Exception e) {
            Log.e("CallAnimationPromo", "sendFirebaseEvent", e);
            util.CrashReporter.logException(e);
        }
    }

    /**
     * Starts the call service only when the feature is neither enabled nor in the wait list;
     * otherwise closing changes nothing.
     */
    private void handleClose() {
        if (CallScreenSettings.isEnabled(this)) {
            //if caller animation is on when closing or 'x' - just close
            return;
        }

        if (CallScreenSettings.isInWaitList(this)) {
            //if caller animation is in wait list - just close
            return;
        }

        //service was not started, start it before closing
        PhoneCallService.start(this);
    }

    /**
     * Reached from both result callbacks and from the activate button, but only after every
     * required permission is held. It writes three flags through the application context, then
     * finishes.
     */
    private void activateCallerAnimations() {
        sendFirebaseEvent("Caller_Animations_Dialog", "caller_activated");

        //store flag showFirstTime false
        CallScreenSettings.setFirstTimeShown(getApplicationContext(), true);
        //set enabled as TRUE
        CallScreenSettings.setEnabled(getApplicationContext(), true);
        //set reward was given as TRUE
        CallScreenSettings.setRewardGiven(getApplicationContext(), true);

        cleanup();
        finish();
    }

    /**
     * Any earlier watcher is disposed first so only one runs. defer runs the overlay check when
     * the observable is subscribed, not when it is built. Results arrive on the main thread, and
     * AutoDispose ends the stream at ON_DESTROY.
     */
    private void startPermissionWatcher() {
        disposePermissionWatcher();

        Observable<Boolean> observable = Observable.defer(() -> createPermissionObservable());

        permissionWatcher = PermissionUtils.watchOverlayPermission(observable)
                .observeOn(AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(CallAnimationPromoDialog.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(createGrantedConsumer(), createErrorConsumer(), () -> onPermissionWatcherComplete());
    }

    private void disposePermissionWatcher() {
        if (null != permissionWatcher && !permissionWatcher.isDisposed()) {
            permissionWatcher.dispose();
        }
    }

    private FirebaseAnalytics getAnalytics(Context context) {
        if (null == analytics) {
            analytics = FirebaseAnalytics.getInstance(context);
        }

        return analytics;
    }

    private void cleanup() {
    }

    /**
     * Takes a single snapshot of overlay access each time it is subscribed.
     */
    private Observable<Boolean> createPermissionObservable() {
        return Observable.just(PermissionUtils.canDrawOverlays(CallAnimationPromoDialog.this));
    }

    private void onPermissionWatcherComplete() {
        logDebug("permissionWatcher - complete");
    }

    private void showOverlayHintAfterDelay() {
        PermissionUtils.showOverlayPermissionHint(CallAnimationPromoDialog.this);
    }

    private void logDebug(String message) {
    }

    /**
     * The order is overlay access first (API 23+), then runtime permissions, then activation; each
     * early return leaves the next step to a result callback.
     */
    private void onActivateClick(View view) {
        sendFirebaseEvent("Caller_Animations_Dialog", "activation_dialog_click_ok");

        //if API level > 22 ask for the draw over apps permission first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(CallAnimationPromoDialog.this)) {
            startPermissionWatcher();
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), PERMISSION_CODE_MANAGE_OVERLAY);

            // The hint is posted 700 ms after the settings screen is launched, through the
            // button's view.
            view.postDelayed(CallAnimationPromoDialog.this::showOverlayHintAfterDelay, 700);
            return;
        }

        if (!PermissionUtils.hasPermissions(this)) {
            requestPermission();
            return;
        }

        activateCallerAnimations();
    }

    /**
     * Brings this activity back to the front and asks for the remaining runtime permissions.
     * Activation itself happens later in onRequestPermissionsResult.
     */
    private void onOverlayPermissionGranted(Boolean hasPermission) {
        logDebug("permissionWatcher - Granted draw over apps" + " " + hasPermission);
        restartDialog();

        if (!PermissionUtils.hasPermissions(this)) {
            requestPermission();
        }
    }

    private static void logPermissionError(Throwable e) {
        Log.e("CallAnimationPromo", "permissionWatcher", e);
    }

    private Consumer<Boolean> createGrantedConsumer() {
        return this::onOverlayPermissionGranted;
    }

    private Consumer<Throwable> createErrorConsumer() {
        return CallAnimationPromoDialog::logPermissionError;
    }

    private void onCloseClick(View view) {
        sendFirebaseEvent("Caller_Animations_Dialog", "activation_dialog_click_close");
        handleClose();
        finish();
    }

    /**
     * 9797 tags the overlay settings screen, handled in onActivityResult; 1337 tags runtime
     * permission requests.
     */
    private static final int PERMISSION_CODE_MANAGE_OVERLAY = 9797;
    private static final int PERMISSIONS_REQUEST_CODE = 1337;
    /**
     * Intent extra key that carries the OpenLocation read by getOpenLocation.
     */
    private static final String EXTRA_FROM = "extra_source";

    private final View.OnClickListener activateClickListener = CallAnimationPromoDialog.this::onActivateClick;

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing instance of this activity is brought forward and
     * receives the intent through onNewIntent. Any activities above it are cleared.
     */
    private void restartDialog() {
        Intent i = new Intent(CallAnimationPromoDialog.this, CallAnimationPromoDialog.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }
}
