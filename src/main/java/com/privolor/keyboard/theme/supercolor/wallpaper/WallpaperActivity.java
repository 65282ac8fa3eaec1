/*
 * Shows the wallpaper list and turns each OnApplyPackage event into one of three outcomes: a Unity
 * wallpaper applied through WallpaperPrefs, a preview screen that may first need a camera
 * permission or an on-demand module install, or a direct apply through WallpaperApplier. EventBus
 * events and split-install updates reach it only between onResume and onPause, which register and
 * unregister both. Activity results for codes 1234, 4321 and 1100 are recorded in
 * onActivityResult, which shows feedback at once or, if fragment state is already saved, leaves
 * resultPending for onStart. A package awaiting camera permission survives recreation through the
 * saved state.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.reward.RewardAskOpenNowDialog;
import com.privolor.keyboard.theme.utils.ModuleHelper;
import com.privolor.livewallpaper.data.AppManager;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.events.OpenMoreLiveWallpapersEvent;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import dd.StartupLogger;

import util.Constants;
import util.CrashReporter;
import de.Preconditions;
import de.RewardDialogs;

import ads.AdManager;
import ads.Interstitial;

import common.PermissionUtils;

import je.RewardEligibility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import ud.ContentPaths;
import tracking.TrackingHelper;

import vd.RemoteConfig;

import wallpaperprefs.WallpaperPrefs;

import ld.PromptCounter;

import helpers.DownloadDialog;
import yd.WallpaperApplier;
import yd.WallpaperListFragment;

/**
 * Hosts the wallpaper list fragment and handles logic & UI feedback when user
 * chooses to apply a live wallpaper.
 */
public class WallpaperActivity extends AppCompatActivity {

  private final static String TAG = "WallpaperActivity";

  private final static String WALLPAPER_CONTENT_FRAG = "wallpaper_content_fragment";
  private final static String PENDING_PACKAGE = "pending_package";

  /**
   * Event saved while the camera permission request is open (kept in the saved state), replayed
   * by onRequestPermissionsResult once every requested permission is granted.
   */
  private OnApplyPackage pendingPackage;

  private SplitInstallManager moduleInstaller;
  private Disposable installDisposable;
  /**
   * Wraps onInstallStateUpdate in one fixed instance so the same object is registered in onResume
   * and unregistered in onPause.
   */
  private final SplitInstallStateUpdatedListener installListener = installState -> onInstallStateUpdate(installState);

  private FirebaseAnalytics analytics;
  private ModuleHelper moduleHelper;

  private ActionBar actionBar;

  /**
   * Set when a successful wallpaper result arrives; cleared once onWallpaperSetSuccess has run,
   * either in onActivityResult or in the next onStart.
   */
  private boolean resultPending;

  /**
   * Handle reward flow result.
   */
  private void onRewardDialogResult(RewardAskOpenNowDialog.Result result) {
    // Only the positive button leads on to the reward dialog; every other result ends here.
    if (RewardAskOpenNowDialog.Result.BUTTON_POSITIVE.equals(result)) {
      RewardDialogs.showRewardDialog(getSupportFragmentManager());
    }
  }

  /**
   * Handle completed review flow.
   */
  private void onReviewFlowFinished(Task result) {
    // Marks the review flow done whatever the task's outcome, since a complete listener runs on
    // success and on failure alike.
    TrackingHelper.setReviewFlowDone(this, true);
  }

  /**
   * When valid, launch the review flow so user can provide app rating.
   */
  private void onReviewInfoReady(ReviewManager reviewManager, Task result) {
    // If the ReviewInfo request failed, nothing is launched and setReviewFlowDone is never called.
    if (result.isSuccessful()) {
      ReviewInfo reviewInfo = (ReviewInfo) result.getResult();
      reviewManager.launchReviewFlow(this, reviewInfo)
          .addOnCompleteListener(flowResult -> onReviewFlowFinished(flowResult));
    }
  }

  /**
   * Handle wallpaper set successful.
   * Show user feedback.
   */
  private void onWallpaperSetSuccess() {
    // Removes the preview fragment and everything above it, returning to the wallpaper list;
    // nothing is popped when no entry with that name is on the back stack.
    getSupportFragmentManager().popBackStack("WallpaperPreviewFrag", FragmentManager.POP_BACK_STACK_INCLUSIVE);

    // The static counter lets the rating dialog show only while it is below 1, so the first
    // success shows it and later ones skip it.
    if (PromptCounter.count < 1) {
      PromptCounter.count += 1;
      RewardDialogs.showRatingDialog(this, getSupportFragmentManager());
    }

    Toast.makeText(this, R.string.wallpaper_set_success, Toast.LENGTH_LONG).show();

    // The reward ask needs the remote flag, no earlier ask and reward eligibility; when it is not
    // shown, a store review is requested instead, but only if none was requested before.
    final boolean showRewardAsk = RemoteConfig.getInstance().rewardAskEnabled
        && !TrackingHelper.isRewardAskShown(this)
        && RewardEligibility.isEligible(this);

    if (showRewardAsk) {
      RewardAskOpenNowDialog.newInstance(result -> onRewardDialogResult(result))
          .show(getSupportFragmentManager(), "RewardAskOpenNow");
    } else if (!TrackingHelper.isReviewRequested(this)) {
      requestReview();
    }
  }

  /**
   * Track successfully set wallpaper.
   */
  private void logWallpaperSet(String shortName) {
    Bundle bundle = new Bundle();
    bundle.putString("shortName", shortName);
    bundle.putString("screen", "wallpaper_activity");
    // Each logging call has its own try block, so a failure in the first is logged and reported
    // without skipping the second.
    try {
      getAnalytics(this).logEvent("WallpaperSet", bundle);
    } catch (Exception e) {
      Log.e(TAG, "onWallpaperSelected", e);
      CrashReporter.logException(e);
    }
    try {
      FirebaseAnalytics.getInstance(this)
          .logEvent("WallpaperSet", bundle);
    } catch (Exception e) {
      Log.e(TAG, "onWallpaperSelected", e);
      CrashReporter.logException(e);
    }
  }

  private void removeContentFragment() {
    getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
  }

  /**
   * Set up the toolbar.
   */
  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.activity_simple_toolbar);
    setSupportActionBar(toolbar);
    // getSupportActionBar can return null, so this method and hideActionBar check actionBar before
    // use.
    actionBar = getSupportActionBar();

    if (null == actionBar) {
      return;
    }

    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setTitle(getString(R.string.wallpapers_text));
  }

  /**
   * Launch rating request.
   */
  private void requestReview() {
    // The request runs asynchronously; onReviewInfoReady receives the completed task together with
    // the same manager, which launchReviewFlow needs.
    ReviewManager reviewManager = ReviewManagerFactory.create(this);
    reviewManager.requestReviewFlow().addOnCompleteListener(result -> onReviewInfoReady(reviewManager, result));
  }

  /**
   * Handle outcome of live wallpaper module install request.
   */
  private void onWaitModuleResult(OnApplyPackage event, WallpaperDialogWaitModuleInstall.Result result) {
    // SUCCESS is acted on only while the activity is at least STARTED; in any other state the
    // result is dropped and nothing is applied.
    if (WallpaperDialogWaitModuleInstall.Result.SUCCESS.equals(result)) {
      if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("WlpDialogWaitModule");
        if (fragment instanceof DialogFragment) {
          ((DialogFragment) fragment).dismiss();
        }
        // Reposts the package with showPreviewScreen set, so the request passes through on() again
        // with the install finished, provided the activity is registered on EventBus.
        EventBus.getDefault().post(OnApplyPackage.newBuilder()
            .packageName(event.packageName)
            .showPreviewScreen(true)
            .build());
      }
    } else if (WallpaperDialogWaitModuleInstall.Result.DISMISSED.equals(result)) {
      // A dismissal before any result cancels the subscription; ERROR is not handled here, and the
      // dialog shows its own message for it.
      if (null != installDisposable && !installDisposable.isDisposed()) {
        installDisposable.dispose();
      }
    }
  }

  /**
   * Log error during wallpaper package preview.
   */
  private static void logApplyError(Throwable t) {
    Log.e(TAG, "OnApplyPackage", t);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    // SplitCompat.install lets this activity reach code and resources of split modules installed
    // on demand, such as the ones the wait dialog installs.
    SplitCompat.install(this);
  }

  /**
   * Create the wallpaper list content fragment.
   */
  private Fragment createContentFragment() {
    Fragment fragment = new WallpaperListFragment();
    // The flag is copied into the fragment arguments only when true; otherwise the fragment gets
    // no arguments at all.
    boolean showBest = getIntent() != null && getIntent().getBooleanExtra("extra_show_best_wallpapers", false);
    if (showBest) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("extra_show_best_wallpapers", true);
      fragment.setArguments(bundle);
    }
    return fragment;
  }

  /**
   * Utility. Get analytics instance.
   */
  private FirebaseAnalytics getAnalytics(Context context) {
    if (null == analytics) {
      analytics = FirebaseAnalytics.getInstance(context);
    }
    return analytics;
  }

  /**
   * Utility. Get module helper instance.
   */
  private ModuleHelper getModuleHelper() {
    if (null == moduleHelper) {
      moduleHelper = new ModuleHelper(this, getLifecycle());
    }
    return moduleHelper;
  }

  private void hideActionBar() {
    if (null == actionBar) {
      return;
    }
    actionBar.hide();
  }

  private boolean shouldShowInterstitial() {
    Intent intent = getIntent();
    if (null == intent) {
      return false;
    }
    return intent.getBooleanExtra("extra_show_interstitial", false);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only these three request codes count as apply results; any other code, including 1101 from
    // the module confirmation dialog, goes straight to super.
    boolean onApplyResult =
        1234 == requestCode ||
            4321 == requestCode ||
            1100 == requestCode;

    if (onApplyResult) {
      if (Activity.RESULT_OK == resultCode) {
        // Code 1234 stores "default" and keeps the picked Unity wallpaper, 4321 stores
        // "alternate", and 1100 clears the stored setting.
        if (requestCode == 1234) {
          WallpaperPrefs.saveSetting(this, "wallpaper_set", "default");
          WallpaperPrefs.keepPickedUnityWallpaper(this);
        } else if (requestCode == 4321) {
          WallpaperPrefs.saveSetting(this, "wallpaper_set", "alternate");
        } else if (requestCode == 1100) {
          WallpaperPrefs.clearSetting(this);
        }

        String shortName = WallpaperPrefs.getSetting(this, "wallpaper_shortname");
        logWallpaperSet(shortName);
        // Logging and the Singular event happen at once, but the user feedback is deferred through
        // this flag.
        resultPending = true;
        Singular.event("Wallpaper_Applied");
      }

      // While fragment state is saved, popping the back stack or showing a dialog would throw, so
      // the flag stays set for onStart; this check also runs on a non-OK result and then finishes
      // any earlier pending success.
      if (!getSupportFragmentManager().isStateSaved() && resultPending) {
        onWallpaperSetSuccess();
        resultPending = false;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    long t0 = System.currentTimeMillis();
    StartupLogger.getInstance().log("WallpaperActivity - onCreate start");
    setContentView(R.layout.activity_simple_toolbar);
    setupToolbar();
    // The toolbar is configured and then hidden straight away, so the screen shows no action bar.
    hideActionBar();
    moduleInstaller = SplitInstallManagerFactory.create(this);

    // The view model is scoped to this activity and survives recreation; the refresh is skipped
    // when remote config disables the detail ad.
    DetailFullscreenViewModel viewModel = new ViewModelProvider(this).get(DetailFullscreenViewModel.class);
    if (!RemoteConfig.getInstance().detailAdDisabled) {
      viewModel.refreshDetailAd();
    }

    getSupportFragmentManager().addOnBackStackChangedListener(() -> removeContentFragment());

    // On a fresh start the list fragment is added; on recreation the FragmentManager restores its
    // own fragments, so none is added here.
    if (null == savedInstanceState) {
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.replace(R.id.activity_simple_content, createContentFragment(), WALLPAPER_CONTENT_FRAG);
      ft.commit();
    } else {
      removeContentFragment();
      // A camera permission prompt left open by the previous instance still applies its package.
      String pending = savedInstanceState.getString(PENDING_PACKAGE);
      if (pending != null) {
        // Only the package name is saved, so the event is rebuilt with showPreviewScreen true; the
        // camera branch of on() is reached only with that flag set, so the value matches.
        pendingPackage = OnApplyPackage.newBuilder().packageName(pending).showPreviewScreen(true).build();
      }
    }

    if (shouldShowInterstitial()) {
      Interstitial interstitialAd = AdManager.getInstance(getApplicationContext()).getInterstitial();
      // Shows the interstitial only if one is already loaded; otherwise it only starts a load.
      if (interstitialAd.isLoaded()) {
        interstitialAd.show(this);
      } else {
        AdManager.getInstance(getApplicationContext()).getInterstitialLoader().load();
      }
    }

    long t1 = System.currentTimeMillis();
  }

  @Subscribe
  public void onOpenMoreLiveWallpapersEvent(OpenMoreLiveWallpapersEvent event) {
    // If the paired live wallpaper app is installed, the click is logged and that app is opened;
    // otherwise a download dialog is offered.
    if (Main.isPackageInstalled(this, Constants.LIVE_WALLPAPER_PACKAGE)) {
      Bundle bundle = new Bundle();
      bundle.putString("option", "final");
      getAnalytics(this).logEvent("click_install_wave_LW", bundle);
      Main.openPairedLiveWallpaper(this);
    } else {
      showLiveWallpaperDownloadDialog(getDefaultWallpaperUri());
    }
  }

  public void showLiveWallpaperDownloadDialog(Uri uri) {
    try {
      // Any failure to build or show the dialog is logged and reported instead of crashing.
      DownloadDialog.newInstance(true, ContentPaths.getServerRoot(this) + "videos/defaultlivewallpaper.mp4")
          .show(getSupportFragmentManager(), "DownloadLWDialog");
    } catch (Exception e) {
      Log.e(TAG, "popupInstallLiveWallpaper", e);
      CrashReporter.logException(e);
    }
  }

  @Subscribe
  public void on(OnApplyPackage event) {
    Log.d(TAG, "onApplyPackage");
    // A miss triggers one refresh of the installed-app list and a second lookup; if that also
    // fails, Preconditions.check stops here with the package name in the message.
    LiveWallpaper liveWallpaper = AppManager.getInstance(this).getAppByPackageName(event.packageName);
    if (null == liveWallpaper) {
      InstalledAppRepository.get().setContext(this);
      InstalledAppRepository.get().fetchInstalledApps("on apply package");
      liveWallpaper = AppManager.getInstance(this).getAppByPackageName(event.packageName);
    }

    Preconditions.check(liveWallpaper != null, "did not find wallpaper with packageName " + event.packageName);

    // Three branches follow: Unity wallpapers, the preview path when vfxScreenEnabled and
    // showPreviewScreen are both set and the wallpaper is not LibGdx 3D, and a direct apply for
    // everything else.
    if (liveWallpaper.isTypeUnity()) {
      WallpaperPrefs.applyUnityWallpaper(this, liveWallpaper);
      // With showPreviewScreen the preview replaces the list under the back-stack name that
      // onWallpaperSetSuccess pops; otherwise the wallpaper picker opens directly.
      if (event.showPreviewScreen) {
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.activity_simple_content,
                WallpaperPreviewFragment.newInstance(event.packageName),
                WALLPAPER_CONTENT_FRAG)
            .addToBackStack("WallpaperPreviewFrag")
            .commit();
      } else {
        WallpaperPrefs.openWallpaperPicker(this);
      }
    } else if (RemoteConfig.getInstance().vfxScreenEnabled && event.showPreviewScreen && !liveWallpaper.isTypeLibGdx3D()) {
      Log.d(TAG, "vfxScreenEnabled && showPreviewScreen");
      // The method returns before the module check, so the install dialog, if needed, appears only
      // after the permission is granted.
      if (liveWallpaper.isTypeCamera() && !PermissionUtils.hasCameraPermission(this)) {
        pendingPackage = event;
        PermissionUtils.requestCameraPermission(this);
        return;
      }
      if (getModuleHelper().isInstalled()) {
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.activity_simple_content,
                WallpaperPreviewFragment.newInstance(event.packageName),
                WALLPAPER_CONTENT_FRAG)
            .addToBackStack("WallpaperPreviewFrag")
            .commit();
      } else {
        // The listener keeps the original event, so a SUCCESS can repost its package name.
        Consumer listener = result -> onWaitModuleResult(event, (WallpaperDialogWaitModuleInstall.Result) result);
        WallpaperDialogWaitModuleInstall fragment = WallpaperDialogWaitModuleInstall.newInstance();
        // Result is delayed one second and delivered on the main thread; errors are only
        // logged.
        installDisposable = fragment.getResultSubject()
            .delay(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(listener, throwable -> WallpaperActivity.logApplyError((Throwable) throwable));
        fragment.show(getSupportFragmentManager(), "WlpDialogWaitModule");
      }
    } else {
      // Direct apply: the wallpaper is marked applied before WallpaperApplier.apply runs.
      TrackingHelper.markWallpaperApplied(this);
      WallpaperApplier.apply(this, liveWallpaper);
      Bundle bundle = new Bundle();
      bundle.putString("shortName", liveWallpaper.shortName);
      bundle.putString("type", liveWallpaper.isCustom() ? liveWallpaper.getCustomType().name().toLowerCase() : "");
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (pendingPackage != null) {
      // Only the package name goes into the Bundle; onCreate rebuilds the event from it.
      outState.putString(PENDING_PACKAGE, pendingPackage.packageName);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    moduleInstaller.unregisterListener(installListener);
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only request code 9799 is handled; an empty grantResults array, as when the request is
    // interrupted, changes nothing and keeps pendingPackage.
    if (requestCode == 9799) {
      if (grantResults.length > 0) {
        boolean granted = true;
        // One denied permission is enough to refuse: with results [GRANTED, DENIED] the loop stops
        // at the second entry and the toast is shown.
        for (int result : grantResults) {
          if (result != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            break;
          }
        }
        if (granted) {
          on(pendingPackage);
        } else {
          Toast.makeText(this, "Camera permission is required for this wallpaper", Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  @Override
  protected void onResume() {
    long t0 = System.currentTimeMillis();
    super.onResume();
    EventBus.getDefault().register(this);
    moduleInstaller.registerListener(installListener);

    StartupLogger.getInstance().log("WallpaperActivity - onResume end");
    long t1 = System.currentTimeMillis();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Finishes a success left by onActivityResult while fragment state was saved; by onStart
    // transactions and dialogs are allowed again.
    if (resultPending) {
      onWallpaperSetSuccess();
      resultPending = false;
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // The up arrow acts like the back button, popping the preview back to the list or finishing
    // the activity.
    super.onBackPressed();
    return true;
  }

  private void onInstallStateUpdate(SplitInstallSessionState state) {
    // Only the confirmation state is handled here, by starting the dialog for result with code
    // 1101; other statuses are ignored.
    if (state.status() == SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION) {
      try {
        moduleInstaller.startConfirmationDialogForResult(state, this, 1101);
      } catch (IntentSender.SendIntentException e) {
        Log.e(TAG, "installListener", e);
      }
    }
  }

  public Uri getDefaultWallpaperUri() {
    return Uri.parse(ContentPaths.getServerRoot(this) + "videos/defaultlivewallpaper.mp4");
  }
}
