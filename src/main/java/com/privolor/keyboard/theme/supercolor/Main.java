/*
 * Runs the app's launcher screen. It gets user consent, starts the mobile ads SDK and remote
 * config, and shows an animated splash. A background thread then waits until a startup ad is ready
 * or a configured time has passed, and after that the home screen with its feature buttons is
 * revealed. Home buttons and notification or deep-link intents go through MainViewModel, whose
 * next-action stream is turned into activity launches in onNextAction. Boolean flags such as
 * remoteConfigDone, mobileAdsDone, splashDone, pendingStartApp and pendingFullscreenAd let the SDK
 * callbacks, the wait thread and the lifecycle methods hand work to each other. The public static
 * helpers open related apps or their store pages from any Context, and the back button picks
 * between exiting and one of several reminder sheets.
 */
package com.privolor.keyboard.theme.supercolor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.data.ConfigManager;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.data.GeoLocationResponse;
import com.privolor.keyboard.theme.receiver.DailyReceiver;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;
import com.privolor.keyboard.theme.supercolor.ads.NativeFullscreenAd;
import com.privolor.keyboard.theme.supercolor.ads.OnboardingConfigHelper;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenSettings;
import com.privolor.keyboard.theme.supercolor.callscreen.CallscreensCarouselActivity;
import com.privolor.keyboard.theme.supercolor.callscreen.PhoneCallService;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.customization.ForgotApplyKeyboardBSD;
import com.privolor.keyboard.theme.supercolor.help.HelpActivity;
import com.privolor.keyboard.theme.supercolor.language.LanguageActivity;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.keyboard.theme.supercolor.settings.SettingsActivity;
import com.privolor.keyboard.theme.supercolor.test.MainControlPanel;
import com.privolor.keyboard.theme.supercolor.wallpaper.ForgotApplyWallpaperBSD;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.unity.UnityHelper;
import com.privolor.livewallpaper.util.AppState;
import com.yariksoffice.lingver.Lingver;

import api.ApiFactory;
import api.WallpaperApi;

import appdata.AppConfig;
import appdata.CcpaTracker;
import appdata.DeepLinkParser;
import appdata.ThemeRepository;

import config.BackPressState;
import config.BestThemeState;
import config.AdSlotState;
import config.CallScreenState;
import config.DailyRewardState;
import config.LayoutState;
import config.PremiumAppState;
import config.PremiumState;
import config.SplitVariantState;

import de.RewardDialogs;

import device.AppLifecycleHelper;
import device.PackageUtils;
import common.PermissionUtils;

import interstitial.InterstitialManager;
import interstitial.MainScreenEventListener;
import interstitial.MainScreenListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import listener.ScreenEventListener;
import listener.ScreenListener;

import ads.AdLoadResult;
import ads.AdLoadSuccess;
import ads.AdManager;
import ads.NativeAdViewBuilder;
import config.OverlayPermissionState;

import notification.NotificationHelper;
import notification.WaveNotificationDialog;

import onboarding.ViewPagerAdapter;

import prefs.CdnConfig;
import tracking.TrackingHelper;

import premium.PremiumAppDetailBSD;

import progress.ProgressDialogHelper;

import reminder.AppVisibilityTracker;
import reminder.ReminderScheduler;

import rewards.RewardChecker;

import session.SessionHelper;

import shortcut.ShortcutHelper;

import util.AppLinks;
import util.ConsentHelper;
import logging.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import util.CrashReporter;
import util.NetworkUtils;
import util.RemoteApi;
import util.SplashTexts;
import util.StringUtils;

import wallpaperprefs.WallpaperPrefs;

/**
 * The wait thread started in startApp writes progress, adLoadedAt, loadEndMs, splashCompleteFlag
 * and splashDone straight into fields of this activity. Every view change it needs is posted to
 * handler so that it runs on the main thread.
 */
public class Main extends AppCompatActivity {

    private static final String TAG = "Main";

    /**
     * Request code for InterstitialAdActivity. Whatever the result, onActivityResult sets
     * pendingStartApp, so the next onResume finishes revealing the home screen.
     */
    private static final int INTERSTITIAL_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Request code for LanguageActivity. Any result for it, a cancel included, sets
     * languageReturned.
     */
    private static final int SELECT_LANGUAGE_ACTIVITY_REQ_CODE = 107;
    /**
     * When this request returns RESULT_OK, onActivityResult saves "default" under the
     * wallpaper_set setting and queues the success toast.
     */
    private static final int WALLPAPER_ACTIVITY_REQUEST_CODE = 1234;
    /**
     * When this request returns RESULT_OK, onActivityResult saves "alternate" under the
     * wallpaper_set setting and queues the success toast.
     */
    private static final int ALT_WALLPAPER_REQUEST_CODE = 4321;
    /**
     * Request code for the overlay-permission settings screen. The permission change itself is
     * picked up by waitForOverlayPermission, not by onActivityResult.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 9797;
    /**
     * Number of taps on the main icon that opens MainControlPanel. The counter goes back to 0 each
     * time the panel opens, so taps 7, 14, 21 and so on each open it.
     */
    private static final int MAX_LOGO_TAP_COUNT = 7;

    /**
     * Set in onCreate to the installed version code written as a decimal string. It stays empty if
     * the package lookup throws.
     */
    public static String appVersion = "";
    /**
     * onCreate replaces this with a new ConcurrentLinkedQueue on every run, so any items from an
     * earlier instance are dropped.
     */
    public static Queue eventQueue;
    /**
     * Label of the last home action, such as "set_keyboard" or "more_themes", written by the click
     * handlers. Because it is static, it outlives this activity instance.
     */
    public static String lastAction = "";

    /**
     * Wall-clock start of the splash progress animation. onProgressAnimUpdate ignores frames while
     * it is still 0.
     */
    private long startupAdStartMs;
    private View bestThemeParent;
    /**
     * Time of the last funny-text change. onProgressAnimUpdate uses it to swap the text about
     * every 2.4 seconds.
     */
    private long lastProgressTickMs;
    private TextView bestThemeText;
    /**
     * Time of the last accepted home-button click. It starts at 0, so the first click is always
     * far outside the two-second window.
     */
    private long lastHomeClickMs;
    private View slot3AdLogo;
    /**
     * Set at the start of requestConsent. logProfiling measures the whole splash from here to
     * loadEndMs.
     */
    private long appStartMs;
    private ImageView mainIcon;
    /**
     * Set each time startApp begins.
     */
    long startAppMs;
    /**
     * Written by the wait thread just before it posts the final startApp step.
     */
    private long loadEndMs;
    /**
     * Set by processRewardPopupIntent. The next openWallpapers or openBestWallpapers consumes the
     * reward, adds extra_reward_action and clears the flag again.
     */
    private boolean rewardActionPending;
    private ImageView rewardHighlight;
    /**
     * Set when a wallpaper request returns RESULT_OK, so that the next onResume shows the success
     * toast once.
     */
    private boolean wallpaperSetPending;
    private LottieAnimationView splashAnim;
    /**
     * Built lazily by startRewardHintAnimation and reused by later calls. stopRewardHintAnimation
     * cancels it.
     */
    private AnimatorSet rewardHintAnimator;
    private LottieAnimationView splashProgressAnim;
    /**
     * Gets every parsed deep link from processDeepLink. A PublishSubject keeps no value, so only
     * subscribers present at that moment receive it.
     */
    private PublishSubject deepLinkSubject;
    private TextView funnyText;
    /**
     * A BehaviorSubject that keeps the latest ConfigResponse, so a late subscriber gets the
     * current config at once.
     */
    private BehaviorSubject configSubject;
    /**
     * Disposed by hideAnim if it has been set.
     */
    private Disposable splashDisposable;
    /**
     * The subscription that currently feeds displayAd. displayNativeAd disposes it before making a
     * new one, so at most one stream feeds the home native.
     */
    private Disposable adDisposable;
    /**
     * Shared by the four fetch methods. Each of their result and error handlers dismisses it, and
     * onDestroy dismisses it too.
     */
    private ProgressDialogHelper progressDialog;
    private ConsentInformation consentInfo;
    private TextView progressText;
    /**
     * Start of the ad wait. Together with adLoadedAt it gives the value of
     * wait_ads_success_time_seconds.
     */
    long loadStartTime;
    private View nativeMaxHeight;
    private ViewGroup nativeAdButton;
    private ViewGroup nativeBottom;
    private TextView debugSplitVariant;
    private ViewPager2 onboardingPager;
    private TabLayout tabLayout;
    /**
     * The single pending native-refresh countdown. scheduleNativeRefresh replaces it and onPause
     * cancels it.
     */
    private CountDownTimer adCountdown;
    public String appLabel;
    private FirebaseAnalytics firebaseAnalytics;
    private CcpaTracker ccpaHelper;
    /**
     * The referrerfbad parameter of the last deep link, URL-encoded as UTF-8 when encoding
     * succeeds.
     */
    public String referrerFbAd;
    private View onboardingContainer;
    private TextView onboardingTitle;
    /**
     * Set just before the remote config fetch so that onRemoteConfigFetched can report how long it
     * took.
     */
    private long remoteConfigStartMs;
    private TextView onboardingNext;
    private Toolbar toolbar;
    private ViewPagerAdapter onboardingAdapter;
    /**
     * Milliseconds since the progress animation started, updated on each animation frame.
     */
    private long lastElapsedMs;
    private ViewGroup callScreenContainer;
    private SplitInstallManager splitInstallManager;
    private Button csaButton;
    private MainViewModel viewModel;
    private ReminderScheduler reminderScheduler;
    private RewardsViewModel rewardsViewModel;
    private NativeFullscreenAd fullscreenAd;
    private View loadingOverlay;
    /**
     * Set when the wait ended while the activity was paused. onResume then shows the fullscreen
     * native, or the interstitial, or falls back to pendingStartApp.
     */
    private boolean pendingFullscreenAd;
    private View staticLoading;
    private ConsentHelper consentHelper;
    private View rewardGroup;
    private AppLifecycleHelper lifecycleHelper;
    private View rewardBadge;
    /**
     * Counts taps on the main icon toward MAX_LOGO_TAP_COUNT.
     */
    private int logoTapCount;
    private TextView setKeyboardText;
    /**
     * Becomes true when the wait thread finishes, or at once when startApp finds no network. Until
     * then displayAd and onBackPressed do nothing.
     */
    private boolean splashDone;
    private TextView setWallpaperText;
    /**
     * Means that revealing the home screen was put off until the next onResume. This happens after
     * a startup ad, the overlay settings screen or the reward flow.
     */
    private boolean pendingStartApp;
    private TextView setBestLwText;
    /**
     * Set when LanguageActivity returns. While it is true, each onResume records onboarding as
     * shown, and shows the home native if onboarding is off.
     */
    private boolean languageReturned;
    private TextView setKeyboardThemeText;
    /**
     * Set once remote config has been fetched, or has failed to fetch. The ad wait and
     * displayNativeAd both need it.
     */
    private boolean remoteConfigDone;
    private View callScreensButton;
    /**
     * Set when the mobile ads SDK reports that it has initialized. displayNativeAd needs it.
     */
    private boolean mobileAdsDone;
    private TextView moreThemesText;
    /**
     * Becomes true for the first non-error native result after the splash, even an empty one.
     * After that, source events stop being logged and the backup loader is no longer chosen.
     */
    private boolean adDisplayed;
    private View moreThemesParent;
    /**
     * True when onCreate received saved state. The wait loop then stops as soon as remote config
     * is done, without waiting for an ad.
     */
    private boolean restoredState;
    private TextView csaSettingsText;
    /**
     * Set on the first repeat of the looping splash animation.
     */
    private boolean splashLoopedOnce;
    private View dailyRewardButton;
    /**
     * Set by markSplashFullyComplete. From then on onProgressAnimUpdate reports the animation's
     * own progress instead of the elapsed time.
     */
    private boolean splashCompleteFlag;

    /**
     * Seconds waited by startApp's thread, counted in 0.2 steps, one per 200 ms sleep. That thread
     * writes it.
     */
    private float progress = 0.f;
    /**
     * Created while the activity is constructed on the main thread, so everything posted here runs
     * on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Runs timerTask once, ten minutes (600000 ms) after onCreate, on the Timer's own thread.
     * onDestroy cancels it.
     */
    Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            showRatingNotification();
        }
    };
    /**
     * Set to true in showAppScreen when the saved config has a paired live wallpaper. Nothing
     * shown here sets it back to false.
     */
    public boolean hasLiveWallpaper = false;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * initMobileAdsOnce uses getAndSet on this, so the SDK init and the analytics switch run on
     * the first call only. That first call can come from requestConsent or from startAfterConsent.
     */
    private final AtomicBoolean mobileAdsInitStarted = new AtomicBoolean(false);
    /**
     * Used the same way by startHomeNativeLoading, so the home native load is asked for at most
     * once per instance.
     */
    private final AtomicBoolean startRequested = new AtomicBoolean(false);
    /**
     * Stays -1 when the wait ends by timeout. The wait thread sets it to the current time when the
     * stop condition is met.
     */
    long adLoadedAt = -1L;

    /**
     * Sends the user to the store page for the keyboard app through openWaveKeyboardDownload.
     */
    View.OnClickListener downloadWaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openWaveKeyboardDownload(Main.this);
        }
    };

    /**
     * One listener for all home buttons. onHomeButtonClick filters double clicks and then picks
     * the action by view id.
     */
    private final View.OnClickListener homeButtonListener = view -> onHomeButtonClick(view);

    // Shows or hides the loading overlay on the main thread.
    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean show) {
            // A null value from LiveData counts as false, so the overlay is hidden.
            int visibility = (show == null ? Boolean.FALSE : show) ? View.VISIBLE : View.GONE;
            LinearLayout overlay = (LinearLayout) findViewById(R.id.loadingOverlay);
            // The change is posted to handler, so it is applied after the current main-thread
            // message ends.
            handler.post(() -> overlay.setVisibility(visibility));
        }
    };

    /**
     * Each UserAction the view model emits becomes a screen launch in onNextAction. A null action
     * is logged and ignored.
     */
    private final Observer<MainViewModel.UserAction> nextActionObserver = action -> onNextAction(action);

    /**
     * Passes native load results to displayAd, which drops them until the splash is done.
     */
    private Observer<AdLoadResult> nativeAdObserver = result -> displayAd(result);

    private final View.OnClickListener callScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shared by the call-screen container and csaButton. It logs a click under the label
            // csa_settings and opens the call-screen carousel.
            trackEvent("button_click", "csa_settings", AppConfig.getShortName());
            Bundle bundle = new Bundle();
            bundle.putString("label", "csa_settings");
            getFirebaseAnalytics(Main.this).logEvent("buttonClick", bundle);
            openCallScreenThemes();
        }
    };

    private final ScreenListener keyboardScreenListener = new MainScreenListener(this);
    private final ScreenListener wallpaperScreenListener = new MainScreenListener(this);
    private final ScreenListener themesScreenListener = new MainScreenListener(this);
    private final ScreenListener rewardScreenListener = new MainScreenListener(this);
    private final ScreenEventListener screenEventListener = new MainScreenEventListener(this);

    /**
     * Last onboarding position seen by onPageScrolled. refreshStringsForCurrentLanguage changes
     * the onboarding texts only while it is 0.
     */
    private int pageIndex = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy. It only logs how module installs
     * progress.
     */
    private final SplitInstallStateUpdatedListener installListener = state -> logModuleInstallState(state);

    /**
     * Opens the live-wallpaper app through its launch intent and clears any activities above its
     * screen. If the package has no launch intent, the exception that follows is caught and
     * logged, and nothing opens.
     */
    public static void jumpToWaveLw(Context ctx, String appScreen, String defaultShortname) {
        try {
            Intent intent = ctx.getPackageManager().
                    getLaunchIntentForPackage(AppLinks.WAVE_LW_PACKAGE);
            intent.putExtra("appScreen", appScreen);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // With "detail", the wallpaper to show is passed as shortName, together with a random
            // rid.
            if (appScreen.equals("detail")) {
                intent.putExtra("shortName", defaultShortname);
                Random r = new Random();
                // rid is a random number from 0 to 999 written as a string, so launches with the
                // same short name still carry different extras.
                intent.putExtra("rid", String.valueOf(r.nextInt(1000)));
            }
            ctx.startActivity(intent);
        } catch (Exception ex) {
            Log.e(TAG, "jumpWAVELW", ex);
        }
    }

    private void showLargeAdLoading() {
    }

    /**
     * The call-screen config is refreshed before startPhoneCallService decides whether to turn the
     * feature on.
     */
    private void startCallScreenSetup() {
        updateCallScreenConfig();
        startPhoneCallService();
    }

    private static void showOverlayPermissionHint(Context context) {
        PermissionUtils.showOverlayPermissionHint(context);
    }

    private void showCompactAdLoading() {
    }

    private void initExtraFeatures() {
    }

    /**
     * Reads the permission when subscribed. Wrapped in Observable.defer by
     * waitForOverlayPermission, each new subscription gets a fresh reading.
     */
    private ObservableSource<Boolean> hasOverlayPermission() {
        return Observable.just(PermissionUtils.canDrawOverlays(this));
    }

    /**
     * Example: appStartMs 10000 and loadEndMs 16500 give "elapsedLoading 6.5 s".
     */
    private void logProfiling() {
        Log.d(TAG, "logProfiling - elapsedLoading " + (loadEndMs - appStartMs) / 1000.0F + " s");
    }

    private void initSplash() {
        splashAnim = (LottieAnimationView) findViewById(R.id.main_splash_anim);
        splashProgressAnim = (LottieAnimationView) findViewById(R.id.main_splash_progress);
        funnyText = (TextView) findViewById(R.id.main_splash_progress_funny);
        progressText = (TextView) findViewById(R.id.main_splash_progress_text);
    }

    /**
     * The granted value is not checked. Every emission from the permission watcher restarts Main
     * on top of itself.
     */
    private void onOverlayPermissionChecked(Boolean granted) {
        restartMain();
    }

    private void openCallscreens() {
        Intent intent = new Intent(this, CallscreensCarouselActivity.class);
        startActivity(intent);
    }

    /**
     * Sets up remote config with a one-hour fetch interval, loads defaults from XML, then fetches
     * and activates. The completion feeds the same ready check as the ads SDK.
     */
    private void initRemoteConfig() {
        // In the first session the split user property is set and recorded as sent, before any
        // fetch.
        if (SessionHelper.isFirstSession(this)) {
            FirebaseAnalytics.getInstance(this).setUserProperty("custom_split_name", "rc_split36");

            TrackingHelper.setSplitGroupAssigned(this, true);
            TrackingHelper.setSplitUserPropertySent(this, true);
        }
        // 60 minutes is 3600 seconds. A fetch within an hour of the last one is served from the
        // cache.
        long cacheExpiration = TimeUnit.MINUTES.toSeconds(60);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // These defaults apply until a fetched config is activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        remoteConfigStartMs = System.currentTimeMillis();

        // The listener runs on failure as well as success, and the task result is not inspected,
        // so startup goes on even when the fetch fails.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            onRemoteConfigFetched(task);
        });
    }

    private static void logDrawPermissionError(Throwable throwable) {
        Log.e(TAG, "askForDrawPermissionIfNeeded", throwable);
    }

    /**
     * Needs network. With keyboards already cached it navigates through the view model. Otherwise
     * it fetches them with a loading dialog, and onKeyboardsResult calls this method again once
     * data has been stored.
     */
    private void onSetKeyboardClick() {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG).show();
            return;
        }
        // The list comes from ThemeRepository, which the background prefetch in onCreate may
        // already have filled.
        List keyboards = ThemeRepository.get().getKeyboards(this);
        if (keyboards != null && !keyboards.isEmpty()) {
            viewModel.prepareNavigation();

            lastAction = "set_keyboard";
            trackEvent("button_click", "set_keyboard", AppConfig.getShortName());
            Bundle bundle = new Bundle();
            bundle.putString("label", "set_keyboard");
            getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
            viewModel.openKeyboard();

        } else {
            fetchKeyboards(true);
        }
    }

    /**
     * Analytics collection is switched on and recorded only if it was not recorded before.
     * Crashlytics collection is switched on every time this runs.
     */
    private void enableAnalytics() {
        if (!ConsentHelper.isAnalyticsEnabled(this)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
            ConsentHelper.setAnalyticsEnabled(this);
        }
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    private static void onDrawPermissionCheckComplete() {
    }

    /**
     * Uses the keyboard package stored from a deep link if there is one, and the default market
     * URL otherwise. The referrer value is percent-encoded so that its inner separators stay
     * inside the single referrer parameter.
     */
    public static void openWaveKeyboardDownload(Context context) {
        String defaultUrl = AppLinks.WAVE_KEYBOARD_MARKET_URL;
        String keyboardApp = TrackingHelper.getKeyboardAppPackage(context);
        openURL(context,
                (StringUtils.isNotEmpty(keyboardApp) ? AppLinks.WAVE_KEYBOARD_MARKET_BASE + keyboardApp : defaultUrl)
                        + "&referrer=utm_source%3D" + AppConfig.getPackageName()
                        + "%26utm_medium%3Dkbt_dialog%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3D"
                        + AppConfig.getShortName());
    }

    /**
     * Caches the home views in fields. onCreate calls this before requestConsent and
     * showStartLoading, which read loadingOverlay and staticLoading.
     */
    private void initViews() {
        // The testing control-panel entry and the split-variant label are hidden whenever this
        // runs.
        findViewById(R.id.main_testing_cp).setVisibility(View.GONE);
        debugSplitVariant = (TextView) findViewById(R.id.main_debug_split_variant);
        debugSplitVariant.setVisibility(View.GONE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loadingOverlay = findViewById(R.id.main_loading_overlay);
        staticLoading = findViewById(R.id.layout_static_loading);

        setKeyboardText = (TextView) findViewById(R.id.set_keyboard);
        setWallpaperText = (TextView) findViewById(R.id.set_wallpaper);
        setBestLwText = (TextView) findViewById(R.id.set_best_live_wallpaper);
        setKeyboardThemeText = (TextView) findViewById(R.id.set_keyboard_theme);
        moreThemesText = (TextView) findViewById(R.id.more_themes);
        moreThemesParent = findViewById(R.id.more_themes_parent);
        csaSettingsText = (TextView) findViewById(R.id.btn_csa_settings);
        callScreensButton = findViewById(R.id.main_btn_callscreens);
        dailyRewardButton = findViewById(R.id.main_btn_daily_reward);
        bestThemeParent = findViewById(R.id.best_theme_parent);
        bestThemeText = (TextView) findViewById(R.id.best_theme_text);
        slot3AdLogo = findViewById(R.id.main_slot3_ad_logo);
        mainIcon = (ImageView) findViewById(R.id.main_icon);
        rewardHighlight = (ImageView) findViewById(R.id.main_btn_daily_reward_highlight);
        nativeMaxHeight = findViewById(R.id.main_native_max_height);
        nativeAdButton = (ViewGroup) findViewById(R.id.main_native_ad_button);
        nativeBottom = (ViewGroup) findViewById(R.id.main_native_bottom);
        onboardingPager = (ViewPager2) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        onboardingNext = (TextView) findViewById(R.id.onboardingNextTv);
        onboardingContainer = findViewById(R.id.onboardingSlidesContainer);
        onboardingTitle = (TextView) findViewById(R.id.onboardingTitle);
        mainIcon.setOnClickListener(this::onMainIconClick);
        // Drawer clicks are throttled to one per second.
        RxView.clicks((ImageView) findViewById(R.id.ic_drawer_menu))
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(this::showDrawer);
        // Gives the native ad container a white background.
        findViewById(R.id.main_native_ad).setBackgroundResource(R.color.white);

        // The toolbar becomes the action bar with both the home icon and the up arrow hidden.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        onboardingNext.setOnClickListener(this::onOnboardingNextClick);
    }

    /**
     * Fills the progress animation to its end. markSplashFullyComplete posts this to handler
     * because it runs on the wait thread.
     */
    private void setProgressCompleteUI() {
        splashProgressAnim.setProgress(1f);
    }

    /**
     * Reads the paired live wallpaper's short name from the saved config, or uses an empty one. If
     * the live-wallpaper app is installed it opens that wallpaper there; otherwise it opens the
     * store page with a referrer that carries the short name.
     */
    public static void openPairedLiveWallpaper(Context context) {
        ConfigResponse response = ConfigResponse.load(context);
        String shortname;
        if (response != null && !response.isEmpty() && response.hasPairedLW()) {
            shortname = response.getPairedWallpaper().shortname;
        } else {
            shortname = "";
        }
        if (isPackageInstalled(context, AppLinks.WAVE_LW_PACKAGE)) {
            jumpToWaveLw(context, "detail", shortname);
            return;
        }
        Uri uri = Uri.parse(AppLinks.WAVE_LW_MARKET_URL + "&referrer=utm_source%3D" + AppConfig.getPackageName()
                + "%26utm_medium%3Dkbt_setLWButton%26shortName%3D" + shortname);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Nothing happens if no installed app can handle the store link.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Starts a permission request only when NotificationHelper says one is needed.
     */
    private void requestNotificationPermissionIfNeeded() {
        if (NotificationHelper.shouldRequestPermission(this)) {
            new NotificationHelper().requestPermission(this);
        }
    }

    /**
     * Runs inside map on the IO thread. A non-empty list is stored. The method returns true only
     * when data was stored and the caller showed a loading dialog. Example: the background
     * prefetch passes false, so 12 items are stored, false comes back and no navigation follows.
     */
    private Boolean onBestLiveWallpapersLoaded(boolean shouldShowLoading, List data) {
        boolean result = false;
        if (data != null && data.size() > 0) {
            result = true;
        }
        if (result) {
            ThemeRepository.get().setBestLiveWallpapers(this, data);
        }
        return result && shouldShowLoading;
    }

    /**
     * Shows the daily reward dialog in this activity's fragment manager.
     */
    private void openDailyReward() {
        RewardDialogs.showRewardDialog(getSupportFragmentManager());
    }

    /**
     * The sheet gets the paired live wallpaper's short name from TrackingHelper, plus the next
     * screen, the variant label and whether the app should exit after it.
     */
    private void showForgotApplyWallpaper(ForgotApplyWallpaperBSD.NextScreen screen, String variant, boolean exitApp) {
        ForgotApplyWallpaperBSD.newInstance(TrackingHelper.getPairedLwShortname(this), screen, exitApp, variant)
                .show(getSupportFragmentManager(), "ForgotApplyWallpaperBSD");
    }

    /**
     * Example: the seventh tap reaches 7, resets the count to 0 and opens the control panel.
     */
    private void onLogoClick() {
        logoTapCount++;

        if (logoTapCount >= MAX_LOGO_TAP_COUNT) {
            logoTapCount = 0;
            openControlPanel();
        }
    }

    /**
     * show can throw IllegalStateException once state has been saved. That is reported to the
     * crash reporter and the sheet is skipped.
     */
    private void showForgotApplyKeyboard(ForgotApplyKeyboardBSD.NextScreen screen, String variant, boolean exitApp) {
        DialogFragment fragment = ForgotApplyKeyboardBSD.newInstance(screen, variant, exitApp);
        try {
            fragment.show(getSupportFragmentManager(), "ForgotApplyKeyboardBSD");
        } catch (IllegalStateException e) {
            CrashReporter.logException(e);
            Log.e(TAG, "showApplyThemeReminder", e);
        }
    }

    /**
     * Dismisses the dialog shown by fetchBestLiveWallpapers(true) and tells the user the fetch
     * failed.
     */
    private void onBestLiveWallpapersError(Throwable throwable) {
        progressDialog.dismiss();
        Toast.makeText(this, "Fetching wallpapers failed", Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }

    /**
     * Same pattern as the other home buttons: no network shows a toast, a cached list navigates,
     * and an empty cache fetches with a dialog and calls this method again on success.
     */
    private void onMoreThemesClick() {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG).show();
            return;
        }
        List themes = ThemeRepository.get().getMoreThemes(this);
        if (themes != null && !themes.isEmpty()) {
            lastAction = "more_themes";
            trackEvent("button_click", "more_themes", AppConfig.getShortName());
            Bundle bundle = new Bundle();
            bundle.putString("label", "more_themes");
            getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
            viewModel.openMoreThemes();
            return;
        }
        fetchMoreThemes(true);
    }

    /**
     * Shows the keyboard-download sheet with the theme package as its ad label. A state-saved
     * failure is reported and the sheet is skipped.
     */
    private static void showInstallWaveDialog(FragmentActivity ctx, final String packageName) {
        DialogFragment fragment = ForgotApplyKeyboardBSD.newInstanceWithAdLabel(
                ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD,
                "", false, true, packageName);
        try {
            fragment.show(ctx.getSupportFragmentManager(),
                    "ForgotApplyKeyboardBSD");
        } catch (IllegalStateException e) {
            CrashReporter.logException(e);
            Log.e(TAG, "applyTheme", e);
        }
        trackEvent("install_wave_dialog", "open", packageName);
    }

    /**
     * Same rule as onKeyboardsLoaded, for the more-themes list.
     */
    private Boolean onMoreThemesLoaded(boolean shouldShowLoading, List data) {
        boolean result = false;
        if (data != null && data.size() > 0) {
            result = true;
        }
        if (result) {
            ThemeRepository.get().setMoreThemes(this, data);
        }
        return result && shouldShowLoading;
    }

    /**
     * Runs after the consent form closes or is not needed. The ads SDK may have started already in
     * requestConsent. The CCPA region check runs until one attempt succeeds.
     */
    private void startAfterConsent() {
        initMobileAdsOnce();
        initRemoteConfig();
        if (!ConsentHelper.isCcpaChecked(this)) {
            checkCcpa();
        }
    }

    /**
     * Shows the same keyboard-download sheet as showInstallWaveDialog, for a package name.
     */
    private static void showInstallWaveDialogWithReferrer(FragmentActivity ctx, final String packageName,
                                                          final String referrer, final boolean interstitialOpportunity) {
        DialogFragment fragment = ForgotApplyKeyboardBSD.newInstanceWithAdLabel(
                ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD,
                "", false, true, packageName);
        try {
            fragment.show(ctx.getSupportFragmentManager(),
                    "ForgotApplyKeyboardBSD");
        } catch (IllegalStateException e) {
            CrashReporter.logException(e);
            Log.e(TAG, "applyTheme", e);
        }
        trackEvent("install_wave_dialog", "open", packageName);
    }

    /**
     * Runs on the main thread after a more-themes fetch. It always dismisses the dialog, and
     * repeats the click only when fresh data came after a user-started fetch.
     */
    private void onMoreThemesResult(Boolean r) {
        progressDialog.dismiss();
        if (r) {
            onMoreThemesClick();
        }
    }

    /**
     * Records the action and lets the view model decide how to open the premium app. The
     * PREMIUM_APP case of onNextAction handles the result.
     */
    private void onBestThemeClick() {
        lastAction = "best_theme";

        trackEvent("button_click", "free_premium_keyboard", NetworkUtils.sanitize(AppConfig.getPremiumAppId(this)));
        Bundle bundle = new Bundle();
        bundle.putString("label", "free_premium_keyboard");
        getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
        viewModel.openPremiumApp();
    }

    /**
     * Uses a request code so that onActivityResult learns when the ad closes and can finish
     * revealing the home screen.
     */
    private void showInterstitialActivity() {
        startActivityForResult(
                InterstitialAdActivity.newIntent(this),
                INTERSTITIAL_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Dismisses the loading dialog and shows a failure toast.
     */
    private void onMoreThemesError(Throwable throwable) {
        progressDialog.dismiss();
        Toast.makeText(this, "Fetching premium themes failed", Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }

    /**
     * Whichever of remote config and the ads SDK finishes second sees both flags set. That one
     * starts the home native load and startApp.
     */
    private void onRemoteConfigReady() {
        remoteConfigDone = true;
        checkDevTeam();
        // The split variant read from config becomes a user property, so later events can be split
        // by group.
        sendFirebaseSplitVariant(SplitVariantState.get().variant);
        if (mobileAdsDone) {
            startHomeNativeLoading();
            startApp();
        }
    }

    /**
     * Runs on the IO thread. It stores a non-empty keyboard list and returns true only when data
     * came back and a loading dialog was shown, which makes onKeyboardsResult repeat the click.
     */
    private Boolean onKeyboardsLoaded(boolean shouldShowLoading, List data) {
        boolean result = false;
        if (data != null && data.size() > 0) {
            result = true;
        }
        if (result) {
            ThemeRepository.get().setKeyboards(this, data);
        }
        return result && shouldShowLoading;
    }

    /**
     * Same pattern as onSetKeyboardClick, for the best live wallpapers list.
     */
    private void onBestLiveWallpaperClick() {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG).show();
            return;
        }
        List wpList = ThemeRepository.get().getBestLiveWallpapers(this);
        if (wpList != null && !wpList.isEmpty()) {
            viewModel.prepareNavigation();

            lastAction = "set_best_live_wallpaper";
            trackEvent("button_click", "set_best_live_wallpaper", AppConfig.getShortName());

            Log.d("event", "event: buttonClick");

            Bundle bundle = new Bundle();
            bundle.putString("label", "set_best_live_wallpaper");
            getFirebaseAnalytics(this).logEvent("buttonClick", bundle);

            viewModel.openBestLiveWallpapers();
        } else {
            fetchBestLiveWallpapers(true);
        }
    }

    /**
     * r is true only after a user-started fetch that returned data, so calling the click again now
     * finds the cache filled. A background prefetch never comes back here with true.
     */
    private void onKeyboardsResult(Boolean r) {
        progressDialog.dismiss();
        if (r) {
            onSetKeyboardClick();
        }
    }

    /**
     * Uses the same keyboard cache as onSetKeyboardClick but opens the keyboard themes list. An
     * empty cache starts a fetch whose success calls onSetKeyboardClick.
     */
    private void onKeyboardThemesClick() {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG).show();
            return;
        }
        List list = ThemeRepository.get().getKeyboards(this);
        if (list != null && !list.isEmpty()) {
            viewModel.prepareNavigation();
            lastAction = "set_keyboard_theme";
            trackEvent("button_click", "set_keyboard_theme", AppConfig.getShortName());
            Bundle bundle = new Bundle();
            bundle.putString("label", "set_keyboard_theme");
            getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
            viewModel.openKeyboardThemes();
            return;
        }
        fetchKeyboards(true);
    }

    /**
     * OK opens the keyboard download page and Exit finishes the app. Showing the dialog and
     * pressing OK each log a Popup_Exit event.
     */
    private void showExitDialog() {
        DialogInterface.OnClickListener okListener = (dialog, which) -> onExitDialogOk(dialog, which);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_info_outline_black_18dp);
        builder.setTitle(R.string.exit_title);
        builder.setMessage(R.string.exit_message);
        builder.setPositiveButton(R.string.text_ok, okListener);
        builder.setNegativeButton(R.string.text_exit, (dialog, which) -> onExitDialogExit(dialog, which));
        builder.create().show();
        try {
            Bundle bundle = new Bundle();
            bundle.putString("type", "kb");
            bundle.putString("action", "show");
            getFirebaseAnalytics(this).logEvent("Popup_Exit", bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendFirebaseEvent", e);
            CrashReporter.logException(e);
        }
    }

    /**
     * Dismisses the dialog and repeats the best live wallpaper click when fresh data arrived.
     */
    private void onBestLiveWallpapersResult(Boolean r) {
        progressDialog.dismiss();
        if (r) {
            onBestLiveWallpaperClick();
        }
    }

    /**
     * Dismisses the loading dialog and shows a failure toast for the keyboard fetch.
     */
    private void onKeyboardsError(Throwable throwable) {
        progressDialog.dismiss();
        Toast.makeText(this, "Fetching keyboards failed", Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }

    /**
     * The adapter is built on the first call only. Later calls change nothing, even if the
     * container has been hidden.
     */
    private void showOnboarding() {
        if (onboardingAdapter == null) {
            onboardingContainer.setVisibility(View.VISIBLE);
            // above main_content (added to main_parent later), so that its rate bar doesn't cover "Next"
            onboardingContainer.bringToFront();
            onboardingAdapter = new ViewPagerAdapter(this);
            onboardingPager.setAdapter(onboardingAdapter);
            onboardingPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // onPageScrolled also fires while the user drags, so the title and the button
                    // text follow the page being left. The last page turns the button into "get
                    // started".
                    pageIndex = position;
                    switch (position) {
                        case 0: {
                            onboardingTitle.setText(getString(R.string.onboarding_page_1_title));
                            onboardingNext.setText(R.string.next);
                            break;
                        }
                        case 1: {
                            onboardingTitle.setText(getString(R.string.onboarding_page_2_title));
                            onboardingNext.setText(R.string.next);
                            break;
                        }
                        case 2: {
                            onboardingTitle.setText(getString(R.string.onboarding_page_3_title));
                            onboardingNext.setText(R.string.onboarding_get_started);
                            break;
                        }
                    }
                }
            });
            // Links the tab indicator to the pager. configureTab leaves each tab as it is.
            new TabLayoutMediator(tabLayout, onboardingPager, (tab, position) -> configureTab(tab, position)).attach();
        }
    }

    /**
     * Same rule as the other loaders, for the wallpaper list.
     */
    private Boolean onWallpapersLoaded(boolean shouldShowLoading, List data) {
        boolean result = false;
        if (data != null && data.size() > 0) {
            result = true;
        }
        if (result) {
            ThemeRepository.get().setWallpapers(this, data);
        }
        return result && shouldShowLoading;
    }

    /**
     * Dismisses the dialog and repeats the wallpaper click once fresh data has been stored.
     */
    private void onWallpapersResult(Boolean r) {
        progressDialog.dismiss();
        if (r) {
            onSetWallpaperClick();
        }
    }

    /**
     * Logs WallpaperSet with the saved short name for the popup_exit screen. Each logEvent call
     * has its own try, so a failure in the first does not stop the second.
     */
    private void logWallpaperSet(String shortName) {
        Bundle bundle = new Bundle();
        bundle.putString("shortName", shortName);
        bundle.putString("screen", "popup_exit");
        try {
            getFirebaseAnalytics(this).logEvent("WallpaperSet", bundle);
        } catch (Exception e) {
            Log.e(TAG, "onWallpaperSelected", e);
            CrashReporter.logException(e);
        }
        try {
            FirebaseAnalytics.getInstance(this).logEvent("WallpaperSet", bundle);
        } catch (Exception e) {
            Log.e(TAG, "onWallpaperSelected", e);
            CrashReporter.logException(e);
        }
    }

    /**
     * Returns false, so shouldWaitForReward gives the same answer as isLaunchedFromReward.
     */
    private boolean isRewardFlowDisabled() {
        return false;
    }

    /**
     * Dismisses the dialog and shows a failure toast for the wallpaper fetch.
     */
    private void onWallpapersError(Throwable throwable) {
        progressDialog.dismiss();
        Toast.makeText(this, "Fetching wallpapers failed", Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }

    /**
     * An interstitial request is dropped once the frequency cap is reached. Example: with a cap of
     * 3 and 3 interstitials already counted, the extra is false.
     */
    private void openBestWallpapers(boolean shouldShowInterstitialRequest) {
        boolean isFrequencyReached = isInterstitialCapReached();
        boolean shouldShowInterstitial = shouldShowInterstitialRequest;
        if (isFrequencyReached) {
            shouldShowInterstitial = false;
        }

        // The interstitial manager is reset and the set-wallpaper click is recorded before
        // leaving. That click record later guides onBackPressed.
        InterstitialManager.get().reset();
        TrackingHelper.markSetWallpaperClicked(this);
        Intent intent = new Intent(this, WallpaperActivity.class);
        intent.putExtra("extra_show_interstitial", shouldShowInterstitial);
        intent.putExtra("extra_show_best_wallpapers", true);
        // A pending reward is used up only here and in openWallpapers, and the flag is cleared so
        // it applies to one launch.
        if (rewardActionPending) {
            rewardsViewModel.consumeReward();
            intent.putExtra("extra_reward_action", true);
            rewardActionPending = false;
        }
        startActivity(intent);
    }

    private boolean shouldWaitForReward() {
        return isLaunchedFromReward() && !isRewardFlowDisabled();
    }

    /**
     * If the keyboard app is installed, it opens it with this theme. Otherwise it shows the
     * download sheet, reporting a state-saved failure, and logs that the dialog was opened.
     */
    public static void applyTheme(FragmentActivity ctx) {
        if (isWaveInstalled(ctx)) {
            jumpToWaveKeyboard(ctx, "local");
            return;
        }
        DialogFragment fragment =
                ForgotApplyKeyboardBSD.newInstance(
                        ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD,
                        "", false);
        try {
            fragment.show(ctx.getSupportFragmentManager(),
                    "ForgotApplyKeyboardBSD");
        } catch (IllegalStateException e) {
            CrashReporter.logException(e);
            Log.e(TAG, "applyTheme", e);
        }
        trackEvent("install_wave_dialog", "open", AppConfig.getShortName());
    }

    /**
     * A null response or region name counts as not California. Otherwise the name is compared in
     * lower case, so "California" and "CALIFORNIA" both match.
     */
    private static Boolean isCalifornia(GeoLocationResponse region) {
        if (region == null || region.getRegionName() == null) {
            return false;
        }
        return region.getRegionName().toLowerCase().equals("california");
    }

    /**
     * Opens the call-screen carousel. The call-screen listener and the
     * extra_open_call_screen_themes intent extra both use it.
     */
    private void openCallScreenThemes() {
        Intent intent = new Intent(this, CallscreensCarouselActivity.class);
        startActivity(intent);
    }

    // Reloads the home native once the refresh delay has passed and it was shown often enough.
    private void scheduleNativeRefresh(int displayCount) {
        // The refresh delay comes from ad config.
        long delayMs = AdConfigHelper.getNativeAdCountdownMillis();
        CountDownTimer countdown = adCountdown;
        if (countdown != null) {
            countdown.cancel();
        }
        adCountdown = new CountDownTimer(delayMs, 100L) {
            @Override
            public void onFinish() {
                // displayCount is the native count captured when the countdown was scheduled, not
                // when it ends. The refresh needs at least the configured minimum.
                if (displayCount >= AdConfigHelper.getMinNativeAdsForRefresh()) {
                    AdManager.getInstance(Main.this).getNativeAds().refresh();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * Same as the four-argument form with interstitialOpportunity false.
     */
    public static void applyWaveTheme(FragmentActivity ctx, final String packageName,
                                      final String referrer) {
        applyWaveTheme(ctx, packageName, referrer, false);
    }

    /**
     * A successful check is marked done either way. A California region also stores that CCPA
     * applies.
     */
    private void onCcpaResult(Boolean ccpaRequired) {
        ConsentHelper.setCcpaChecked(this, true);
        if (ccpaRequired) {
            getCcpaHelper(this).track("ccpa_success_required");
            ConsentHelper.setCcpaRequired(this, true);
        } else {
            getCcpaHelper(this).track("ccpa_success_not_required");
        }
    }

    /**
     * Opens the test control panel, reached by tapping the icon seven times.
     */
    private void openControlPanel() {
        Intent intent = new Intent(this, MainControlPanel.class);
        startActivity(intent);
    }

    public static void applyWaveTheme(FragmentActivity ctx, final String packageName,
                                      final String referrer, final boolean interstitialOpportunity) {
        // Tries the main keyboard package first, then the alternate one.
        Intent themeIntent = getWaveIntent(ctx);
        if (themeIntent == null) {
            showInstallWaveDialogWithReferrer(ctx, packageName, referrer, interstitialOpportunity);
            return;
        }
        try {
            themeIntent.putExtra("intent_type", "local");
            themeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The theme is named as the package prefix, a dot and the given package name.
            themeIntent.putExtra("theme_name", ConfigManager.THEME_WAVE_PACKAGE_PREFIX + "." + packageName);
            themeIntent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
            ctx.startActivity(themeIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showInstallWaveDialog(ctx, packageName);
        }
    }

    /**
     * The done flag is not set here, so the next startAfterConsent tries the check again.
     */
    private void onCcpaError(Throwable throwable) {
        throwable.printStackTrace();
        getCcpaHelper(this).track("ccpa_error");
    }

    /**
     * Opens the keyboard customization screen. An interstitial is asked for only when requested
     * and the cap is not reached, and the set-keyboard click is recorded for onBackPressed.
     */
    private void openCustomization(boolean shouldShowInterstitialRequest) {
        boolean isFrequencyReached = isInterstitialCapReached();
        boolean shouldShowInterstitial = shouldShowInterstitialRequest;
        if (isFrequencyReached) {
            shouldShowInterstitial = false;
        }
        InterstitialManager.get().reset();
        TrackingHelper.markSetKeyboardClicked(this);
        Intent intent = new Intent(this, CustomizationActivity.class);
        intent.putExtra("extra_show_interstitial", shouldShowInterstitial);
        startActivity(intent);
    }

    // Starts the looping splash animation and the progress animation that tracks the ad wait.
    private void startAnim() {
        // The splash loops without end until hideAnim cancels it.
        splashAnim.setRepeatCount(ValueAnimator.INFINITE);
        splashAnim.setRepeatMode(ValueAnimator.RESTART);
        splashAnim.setVisibility(View.VISIBLE);

        splashAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // Records that the splash has looped at least once.
                if (!splashLoopedOnce) {
                    splashLoopedOnce = true;
                }
            }
        });
        splashAnim.playAnimation();

        splashProgressAnim.setRepeatCount(0);
        splashProgressAnim.setVisibility(View.VISIBLE);
        // The bar starts at 10% so it does not look empty before the first frame.
        splashProgressAnim.setProgress(.1f);

        // 8 seconds is the span over which the bar fills, measured from when the animation starts.
        // It does not depend on the wait loop's timeout.
        long waitMs = TimeUnit.SECONDS.toMillis(8);
        splashProgressAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                showRandomFunnyText();
                // The timing base for onProgressAnimUpdate is set here, at the animation's real
                // start.
                startupAdStartMs = System.currentTimeMillis();
                lastProgressTickMs = startupAdStartMs;
            }
        });
        // Every frame hands the fixed 8000 ms span and the animator to onProgressAnimUpdate.
        splashProgressAnim.addAnimatorUpdateListener(animation -> onProgressAnimUpdate(waitMs, animation));
        splashProgressAnim.playAnimation();
    }

    // Asks for the draw-over-apps permission once, when the call screen needs it.
    private boolean askForDrawPermissionIfNeeded() {
        // A config switch turns the request off completely.
        if (OverlayPermissionState.get().skip) {
            return false;
        }
        boolean asked = false;
        if (!PermissionUtils.canDrawOverlays(this) && CallScreenSettings.shouldAskOverlay(this)) {
            // The ask flag is cleared before the settings screen opens, so the user is sent there
            // once at most.
            CallScreenSettings.setAskOverlay(this, false);
            startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Uri.parse("package:" + getPackageName())), OVERLAY_PERMISSION_REQUEST_CODE);
            // The hint appears 700 ms after the settings activity has been started.
            handler.postDelayed(() -> showOverlayPermissionHint(this), 700L);
            asked = true;
        }
        return asked;
    }

    /**
     * Marks the SDK ready and logs how long init took, split into first and later sessions. In the
     * first session it also logs whether ads finished before remote config: "true" means they did.
     */
    private void onMobileAdsInitialized(long startMs, InitializationStatus status) {
        mobileAdsDone = true;
        // Example: 3400 ms since init began gives value 3.
        int seconds = (int) (System.currentTimeMillis() - startMs) / 1000;
        Bundle bundle = new Bundle();
        bundle.putInt("value", seconds);
        String event = SessionHelper.isFirstSession(this) ? "firstsess_mobile_ads_init_time_seconds"
                : "othersess_mobile_ads_init_time_seconds";
        FirebaseAnalytics.getInstance(this).logEvent(event, bundle);
        if (SessionHelper.isFirstSession(this)) {
            Bundle labelBundle = new Bundle();
            if (remoteConfigDone) {
                labelBundle.putString("label", "false");
            } else {
                labelBundle.putString("label", "true");
            }
            FirebaseAnalytics.getInstance(this).logEvent("firstsess_check_ads_before_remote_config", labelBundle);
        }
        // Loads the startup ads as soon as the SDK is ready. loadStartupAd skips this if the view
        // model has already set up ads.
        loadStartupAd();
        // Same second-to-finish rule as onRemoteConfigReady.
        if (remoteConfigDone) {
            startHomeNativeLoading();
            startApp();
        }
    }

    /**
     * Opens MoreThemesActivity set to show keyboard carousel content, with the same interstitial
     * capping as the other openers.
     */
    private void openKeyboardThemes(boolean shouldShowInterstitialRequest) {
        boolean isFrequencyReached = isInterstitialCapReached();
        boolean shouldShowInterstitial = shouldShowInterstitialRequest;
        if (isFrequencyReached) {
            shouldShowInterstitial = false;
        }
        Intent intent = new Intent(this, MoreThemesActivity.class);
        intent.putExtra("extra_show_interstitial", shouldShowInterstitial);
        intent.putExtra("extra_use_kb_Carousel_content", true);
        startActivity(intent);
    }

    /**
     * The service is started only once the call screen was already turned on, or on the first
     * setup when no other app with the "com.privolor.keyboard" prefix is installed. The first-setup
     * flag is saved before the prefix count, so a skipped setup is never tried again.
     */
    private void startPhoneCallService() {
        // If either call-screen switch is already on, the service starts again without any
        // first-setup checks.
        boolean previousSetupComplete =
                CallScreenSettings.isEnabled(this)
                        ||
                        CallScreenSettings.isAnimationsEnabled(this);
        if (previousSetupComplete) {
            Log.d(TAG, "startPhoneCallService - already enabled. Skipping.");
            PhoneCallService.start(this);
            return;
        }
        if (CallScreenSettings.isFirstSetupComplete(this)) {
            Log.d(TAG, "startPhoneCallService - first setup complete. Skipping.");
            return;
        }
        CallScreenSettings.setFirstSetupComplete(this, true);
        int waveAppCount = PackageUtils.countInstalledWithPrefix(this, "com.privolor.keyboard");

        if (waveAppCount > 0) {
            Log.d(TAG, "startPhoneCallService - " + waveAppCount +
                    " other Wave apps installed. Skipping.");
            return;
        }
        // Caller animations are turned on only when the draw-over-apps permission is already
        // granted. The call screen itself is enabled either way.
        if (PermissionUtils.canDrawOverlays(this)) {
            Log.d(TAG, "startPhoneCallService - activate caller. Deactivate other callers if exist.");
            sendFirebaseEvent("Caller_Animations_Main_Loading", "caller_activated");
            CallScreenSettings.setCallerActivated(this, true);
        } else {
            Log.d(TAG, "startPhoneCallService - missing draw over apps. " +
                    "Call screen animations not enabled.");
        }
        CallScreenSettings.setEnabled(this, true);

        // Reached only on a first setup with no other matching apps installed.
        PhoneCallService.start(this);
    }

    /**
     * Watches the overlay permission and restarts Main on each emission. Errors are only logged.
     * The subscription is disposed on ON_DESTROY.
     */
    private void waitForOverlayPermission() {
        PermissionUtils.watchOverlayPermission(Observable.defer(() -> hasOverlayPermission()))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this,
                        Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onOverlayPermissionChecked, Main::logDrawPermissionError,
                        Main::onDrawPermissionCheckComplete);
    }

    private static void logNativeAdError(Throwable throwable) {
        Log.e(TAG, "getNativeAdResult", throwable);
    }

    /**
     * Uses a request code so that onActivityResult can set languageReturned.
     */
    private void openLanguage() {
        Intent intent = new Intent(this, LanguageActivity.class);
        startActivityForResult(intent, SELECT_LANGUAGE_ACTIVITY_REQ_CODE);
    }

    /**
     * Does nothing if the hint animation was never built.
     */
    private void stopRewardHintAnimation() {
        AnimatorSet set = rewardHintAnimator;
        if (set == null) {
            return;
        }
        // cancel calls onAnimationCancel on CancelableAnimatorListener before onAnimationEnd, so
        // the listener does not start the set again.
        set.cancel();
        rewardHintAnimator.removeAllListeners();
        View view = rewardHighlight;
        if (view != null) {
            // -1000 moves the highlight off the button, where startRewardHintAnimation also places
            // it.
            view.setTranslationX(-1000.0F);
        }
    }

    /**
     * Called from the wait thread. Setting the flag makes later frames report the animation's own
     * progress, and the UI changes are posted.
     */
    private void markSplashFullyComplete() {
        if (splashProgressAnim == null) {
            return;
        }
        splashCompleteFlag = true;
        handler.post(this::setProgressCompleteUI);
        // Shows 100% at once instead of waiting for the next animation frame.
        updateProgressUI(100);
    }

    private static void logNativeAdResultError(Throwable throwable) {
        Log.e(TAG, "getNativeAdResult", throwable);
    }

    /**
     * Opens the plain more-themes list, with an interstitial only when asked for and under the
     * cap.
     */
    private void openMoreThemes(boolean shouldShowInterstitialRequest) {
        boolean isFrequencyReached = isInterstitialCapReached();
        boolean shouldShowInterstitial = shouldShowInterstitialRequest;
        if (isFrequencyReached) {
            shouldShowInterstitial = false;
        }
        Intent intent = new Intent(this, MoreThemesActivity.class);
        intent.putExtra("extra_show_interstitial", shouldShowInterstitial);
        startActivity(intent);
    }

    /**
     * The null check covers calls made before initSplash has run.
     */
    private void hideAnim() {
        View view = splashAnim;
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
        splashAnim.cancelAnimation();
        splashProgressAnim.setVisibility(View.GONE);
        splashProgressAnim.cancelAnimation();
        Disposable disposable = splashDisposable;
        if (disposable != null) {
            // The splash subscription, if any, is disposed along with the animations.
            disposable.dispose();
        }
    }

    private void prefetchExtras() {
    }

    /**
     * The consent SDK calls this after the form closes, and also when no form was needed. An error
     * is only logged and startup carries on.
     */
    private void onConsentFormDismissed(FormError error) {
        if (error != null) {
            Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }
        // Whether a privacy-options entry is required is stored for other screens to read.
        ConsentHelper.setPrivacyOptionsRequired(this,
                consentInfo.getPrivacyOptionsRequirementStatus()
                        == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        // The static loader gives way to the animated splash before the SDKs start, so the user
        // sees progress during init.
        hideStaticLoading();
        startAnim();
        startAfterConsent();
    }

    /**
     * Short names are prefixed with "com.privolor.keyboard.theme.". The store falls back to the https
     * Play link when no market handler exists.
     */
    public static void openThemeApp(Context context, String packageName) {
        // A short name such as "neon" becomes "com.privolor.keyboard.theme.neon".
        if (!StringUtils.isFullPackageName(packageName)) {
            packageName = "com.privolor.keyboard.theme." + packageName;
        }
        // An installed app is launched. A failure to launch only prints the stack trace.
        if (isPackageInstalled(context, packageName)) {
            try {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The market link carries a referrer that names this app as the source.
                Uri uri = Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3D"
                        + AppConfig.getPackageName() + "%26utm_medium%3Dkbt_carousel_nonpaired");
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshExtras() {
    }

    /**
     * Used by exitApp so that taps during finish do nothing. onResume turns the buttons back on.
     */
    private void disableButtons() {
        setKeyboardText.setEnabled(false);
        setWallpaperText.setEnabled(false);
        setBestLwText.setEnabled(false);
        setKeyboardThemeText.setEnabled(false);
        moreThemesText.setEnabled(false);
        bestThemeParent.setEnabled(false);
        callScreenContainer.setEnabled(false);
    }

    /**
     * Drops clicks within two seconds of the last accepted one, then sends the click to its
     * handler by view id. home_button_click is logged with the matching label, or with an empty
     * bundle for an unknown id.
     */
    private void onHomeButtonClick(View view) {
        if (isDoubleClick()) {
            return;
        }
        Bundle bundle = new Bundle();
        int id = view.getId();
        if (id == R.id.best_theme_parent) {
            bundle.putString("label", "premium_app");
            onBestThemeClick();
        } else if (id == R.id.main_btn_callscreens) {
            bundle.putString("label", "callscreens");
            openCallscreens();
        } else if (id == R.id.main_btn_daily_reward) {
            bundle.putString("label", "daily_reward");
            openDailyReward();
        } else if (id == R.id.more_themes) {
            bundle.putString("label", "more_themes");
            onMoreThemesClick();
        } else if (id == R.id.set_best_live_wallpaper) {
            bundle.putString("label", "best_live_wallpapers");
            onBestLiveWallpaperClick();
        } else if (id == R.id.set_keyboard) {
            bundle.putString("label", "keyboards");
            onSetKeyboardClick();
        } else if (id == R.id.set_keyboard_theme) {
            bundle.putString("label", "keyboard_themes");
            onKeyboardThemesClick();
        } else if (id == R.id.set_wallpaper) {
            bundle.putString("label", "live_wallpapers");
            onSetWallpaperClick();
        }
        FirebaseAnalytics.getInstance(this).logEvent("home_button_click", bundle);
    }

    /**
     * Opens any URL in a new task, and does nothing if no app can handle it.
     */
    public static void openURL(Context context, String url) {
        Log.d(TAG, "openURL " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Starts the consent flow. appStartMs is taken here, so logProfiling times everything from
     * consent onward.
     */
    private void requestConsent() {
        appStartMs = System.currentTimeMillis();
        if (consentHelper == null) {
            consentHelper = new ConsentHelper(this);
        }
        ConsentRequestParameters parameters = new ConsentRequestParameters.Builder().build();
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        // Both callbacks end in loadConsentForm, so a failed update still gets to
        // onConsentFormDismissed and the rest of startup.
        consentInfo.requestConsentInfoUpdate(this, parameters, this::onConsentInfoUpdated,
                this::onConsentInfoUpdateFailed);
        // canRequestAds reflects consent kept from an earlier session, so a returning user starts
        // ads init without waiting for the form.
        if (consentInfo.canRequestAds()) {
            initMobileAdsOnce();
        }
    }

    /**
     * Example: an interstitial count of 3 and a cap of 3 mean the cap is reached.
     */
    private boolean isInterstitialCapReached() {
        return TrackingHelper.getInterstitialCount(this) >= AdConfigHelper.getInterstitialFrequencyCap();
    }

    /**
     * Turns each view-model action into a screen launch. The _INTERSTITIAL and _NATIVE_FS variants
     * ask for an ad on the way, and the plain ones do not.
     */
    private void onNextAction(MainViewModel.UserAction action) {
        Log.d(TAG, "nextActionObserver - next " + action);
        if (action == null) {
            Log.d(TAG, "nextActionObserver - next screen is null. Skipping.");
            return;
        }
        switch (action) {
            case KEYBOARD_DETAIL:
                openCustomization(false);
                break;
            case WALLPAPER_DETAIL:
                openWallpapers(false);
                break;
            case BEST_LIVE_WALLPAPER_DETAIL:
                openBestWallpapers(false);
                break;
            case KEYBOARD_THEMES:
                openKeyboardThemes(false);
                break;
            case MORE_THEMES:
                openMoreThemes(false);
                break;
            case PREMIUM_APP: {
                // When configured, a detail sheet is shown instead of going straight to the store.
                if (PremiumState.get().showDetailDialog) {
                    new PremiumAppDetailBSD().show(getSupportFragmentManager(), "PremiumAppDetailBSD");
                    break;
                }
                openPremiumApp(this);
                trackEvent("button_click", "free_premium_keyboard", NetworkUtils.sanitize(AppConfig.getPremiumAppId(this)));
                Bundle bundle = new Bundle();
                bundle.putString("label", "free_premium_keyboard");
                getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
                break;
            }
            case SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case HELP:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            // The interstitial and native-fullscreen variants of the same screen share one branch.
            case KEYBOARD_DETAIL_INTERSTITIAL:
            case KEYBOARD_DETAIL_NATIVE_FS:
                openCustomization(true);
                break;
            case WALLPAPER_DETAIL_INTERSTITIAL:
            case WALLPAPER_DETAIL_NATIVE_FS:
                openWallpapers(true);
                break;
            case BEST_LIVE_WALLPAPER_DETAIL_INTERSTITIAL:
                openBestWallpapers(true);
                break;
            case KEYBOARD_THEMES_INTERSTITIAL:
                openKeyboardThemes(true);
                break;
            case MORE_THEMES_INTERSTITIAL:
            case MORE_THEMES_NATIVE_FS:
                openMoreThemes(true);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the wallpaper screen with the same capping and reset as openBestWallpapers, passing a
     * pending reward once.
     */
    private void openWallpapers(boolean shouldShowInterstitialRequest) {
        boolean isFrequencyReached = isInterstitialCapReached();
        boolean shouldShowInterstitial = shouldShowInterstitialRequest;
        if (isFrequencyReached) {
            shouldShowInterstitial = false;
        }

        InterstitialManager.get().reset();
        TrackingHelper.markSetWallpaperClicked(this);
        Intent intent = new Intent(this, WallpaperActivity.class);
        intent.putExtra("extra_show_interstitial", shouldShowInterstitial);
        if (rewardActionPending) {
            rewardsViewModel.consumeReward();
            intent.putExtra("extra_reward_action", true);
            rewardActionPending = false;
        }
        startActivity(intent);
    }

    /**
     * Picks one of SplashTexts.FUNNY_TEXTS at random, an index from 0 to length-1, and sets it on
     * the main thread.
     */
    private void showRandomFunnyText() {
        Random r = new Random();
        int[] texts = SplashTexts.FUNNY_TEXTS;
        int textRes = texts[r.nextInt(texts.length)];
        handler.post(() -> setFunnyText(textRes));
    }

    /**
     * Results are ignored until the splash is done. Any non-error result sets adDisplayed, but
     * only a non-empty AdMob result is rendered.
     */
    private void displayAd(AdLoadResult result) {
        if (!splashDone) {
            return;
        }
        Log.d(TAG, "displayAd");
        if (result != null && !result.isError()) {
            adDisplayed = true;
            if (!result.isEmpty() && result.isAdmob()) {
                displayAdmobNative(((AdLoadSuccess) result).nativeAd);
            }
            return;
        }
        Log.d(TAG, "displayNative - error. Skipping.");
    }

    /**
     * Logs each module-install state. Statuses not listed are logged only by the first line.
     */
    private static void logModuleInstallState(SplitInstallSessionState state) {
        Log.d(TAG,
                "moduleInstallListener - state.sessionId() " + state.sessionId() + " state.moduleNames() "
                        + String.join(",", state.moduleNames()) + " state.status() " + state.status());
        int status = state.status();
        if (status == SplitInstallSessionStatus.UNKNOWN) {
            Log.d(TAG, "moduleInstallListener - Status UNKNOWN");
        } else if (status == SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION) {
            Log.d(TAG, "moduleInstallListener - Status REQUIRES_USER_CONFIRMATION");
        } else if (status == SplitInstallSessionStatus.INSTALLED) {
            Log.d(TAG, "moduleInstallListener - Status INSTALLED");
        } else if (status == SplitInstallSessionStatus.FAILED) {
            Log.d(TAG, "moduleInstallListener - Install failed with error " + state.errorCode());
        }
    }

    /**
     * Opens the premium app's store URL with a referrer that names this app and the premium
     * button.
     */
    public static void openPremiumApp(Context context) {
        String packageName = AppConfig.getPackageName();
        openURL(context,
                AppConfig.getPremiumAppUrl(context) + "&referrer=utm_source%3D" + packageName
                        + "%26utm_medium%3Dkbt_premium%26utm_term%3Dfree%252Bpremium%252Bkeyboard");
    }

    /**
     * Clamps to 0..100 before posting. Example: -5 shows 0% and 130 shows 100%.
     */
    private void updateProgressUI(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        int clamped = progress > 100 ? 100 : progress;
        handler.post(() -> setProgressUI(clamped));
    }

    /**
     * Hides the max-height placeholder, replaces whatever was in the ad slot, and schedules a
     * refresh based on the current native count.
     */
    private void displayAdmobNative(NativeAd nativeAd) {
        Log.d(TAG, "displayAdmobNative");
        NativeAdViewBuilder builder = new NativeAdViewBuilder(this);
        nativeMaxHeight.setVisibility(View.GONE);
        View adView = builder.build(nativeAd, R.layout.admob_native_home_plus_icon, true);
        nativeAdButton.removeAllViews();
        nativeAdButton.addView(adView);
        nativeAdButton.setVisibility(View.VISIBLE);
        scheduleNativeRefresh(AdManager.getInstance(this).getNativeAds().getCount());
    }

    /**
     * Saves both CDN hosts, publishes the config, and calls onConfigLoaded unless the loading
     * screen is still visible. A paired call screen makes the call-screen config refresh.
     */
    private void onConfigAvailable(ConfigResponse response) {
        Log.d(TAG, "onAvailableRequest " + response);
        CdnConfig.setCdn(this, response.getCdn());
        CdnConfig.setResCdn(this, response.getResCdn());
        configSubject.onNext(response);
        boolean isAppLoading = true;
        try {
            View loading = findViewById(R.id.loadingScreen);
            // While the loading screen is visible, onConfigLoaded is skipped.
            if (loading != null && loading.getVisibility() == View.VISIBLE) {
                isAppLoading = false;
            }
            if (isAppLoading) {
                onConfigLoaded();
            }
        } catch (Exception e) {
            Log.e(TAG, "onAvailableRequest", e);
        }
        if (response.hasPairedCSA()) {
            CallScreenSettings.refreshConfig(this);
        }
    }

    // Sweeps a highlight over the daily reward button, repeating until cancelled.
    private void startRewardHintAnimation() {
        // The animator is built once and kept for later calls.
        if (rewardHintAnimator == null) {
            rewardHighlight.setImageResource(R.drawable.overlay_hint);
            rewardHighlight.setTranslationX(-1000.0F);
            // One pass moves the highlight from -800 to 800 px in 800 ms with quad ease-in-out.
            ObjectAnimator sweep = ObjectAnimator.ofFloat(rewardHighlight, View.TRANSLATION_X, -800.0F, 800.0F);
            sweep.setDuration(800L);
            sweep.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
            sweep.setRepeatMode(ValueAnimator.RESTART);
            ObjectAnimator fastSweep = ObjectAnimator.ofFloat(rewardHighlight, View.TRANSLATION_X, -1000.0F, 1000.0F);
            fastSweep.setDuration(600L);
            fastSweep.setRepeatMode(ValueAnimator.RESTART);
            // Holds the highlight off the button at -1000 px for 1000 ms between passes.
            ObjectAnimator pause = ObjectAnimator.ofFloat(rewardHighlight, View.TRANSLATION_X, -1000.0F, -1000.0F);
            pause.setDuration(1000L);
            pause.setRepeatMode(ValueAnimator.RESTART);
            rewardHintAnimator = new AnimatorSet();
            // The 1000 ms start delay applies on each restart. A full cycle is then about 1000 +
            // 800 + 1000 = 2800 ms.
            rewardHintAnimator.setStartDelay(1000L);
            rewardHintAnimator.playSequentially(sweep, pause);
        }
        // Old listeners are removed first, so repeated calls from updateRewardViews keep exactly
        // one restarting listener.
        rewardHintAnimator.removeAllListeners();
        rewardHintAnimator.addListener(new CancelableAnimatorListener(rewardHintAnimator));
        rewardHintAnimator.start();
    }

    private void enableButtons() {
        setKeyboardText.setEnabled(true);
        setWallpaperText.setEnabled(true);
        setBestLwText.setEnabled(true);
        setKeyboardThemeText.setEnabled(true);
        moreThemesText.setEnabled(true);
        bestThemeParent.setEnabled(true);
        callScreenContainer.setEnabled(true);
    }

    /**
     * Only states not yet handled get through to onRewardUiState.
     */
    private static boolean isNotConsumed(RewardsViewModel.UiState state) {
        return !state.consumed;
    }

    /**
     * Starts four background fetches without dialogs. Their results only fill ThemeRepository and
     * never navigate.
     */
    private void prefetchContent() {
        fetchKeyboards(false);
        fetchWallpapers(false);
        fetchBestLiveWallpapers(false);
        fetchMoreThemes(false);
        prefetchExtras();
    }

    /**
     * A state that asks for a refresh is marked consumed before the reward views update, so the
     * filter drops it if it comes again.
     */
    private void onRewardUiState(RewardsViewModel.UiState state) {
        if (state.refreshNeeded) {
            state.consumed = true;
            updateRewardViews();
        }
    }

    /**
     * Passing the text "no_title" leaves the dialog without a title.
     */
    private void showMessageDialog(String title, String message, String buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!title.equals("no_title")) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Runs the request on the IO scheduler and delivers on the main thread. The disposable goes
     * into disposables so onDestroy cancels it.
     */
    private void fetchBestLiveWallpapers(boolean shouldShowLoading) {
        if (shouldShowLoading) {
            progressDialog.show(getString(R.string.fetch_wallpapers_loading_dialog_message));
        }
        String country = AppConfig.getCountry();
        disposables.add(
                WallpaperApi.get()
                        .getBestLiveWallpapers(country, null)
                        .map(data -> onBestLiveWallpapersLoaded(shouldShowLoading, data))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onBestLiveWallpapersResult, this::onBestLiveWallpapersError)
        );
    }

    private static void logUiStateError(Throwable throwable) {
        Log.e(TAG, "getUiStateStream", throwable);
    }

    /**
     * OK opens this app's store page and logs rate_theme_ok. No thanks closes the dialog and logs
     * rate_theme_cancel.
     */
    private static void showRateDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.rateapp)
                .setMessage(R.string.ifyoulike);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Main.openURL(context, "market://details?id=" + AppConfig.getPackageName());
                Bundle bundle = new Bundle();
                bundle.putString("action", "rate_theme_ok");
                FirebaseAnalytics.getInstance(context).logEvent("buttonClick", bundle);
            }
        });
        builder.setNegativeButton(R.string.nothanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Bundle bundle = new Bundle();
                bundle.putString("action", "rate_theme_cancel");
                FirebaseAnalytics.getInstance(context).logEvent("buttonClick", bundle);
            }
        });
        builder.create().show();
    }

    /**
     * Same pipeline as fetchBestLiveWallpapers, for the more-themes list.
     */
    private void fetchMoreThemes(boolean shouldShowLoading) {
        if (shouldShowLoading) {
            progressDialog.show(getString(R.string.fetch_more_themes_loading_dialog_message));
        }
        String country = AppConfig.getCountry();
        disposables.add(
                WallpaperApi.get()
                        .getMoreThemes(country, 0)
                        .map(data -> onMoreThemesLoaded(shouldShowLoading, data))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onMoreThemesResult, this::onMoreThemesError)
        );
    }

    /**
     * dev_team_user_ids holds a JSON array of strings. When one entry equals this user's id, that
     * id becomes the Crashlytics user id and the search stops.
     */
    private static void checkDevTeamUser(String userId) {
        String json = FirebaseRemoteConfig.getInstance().getString("dev_team_user_ids");
        String[] ids = new Gson().fromJson(json, String[].class);
        for (String id : ids) {
            if (id.equals(userId)) {
                FirebaseCrashlytics.getInstance().setUserId(userId);
                break;
            }
        }
    }

    /**
     * Stores the deep link's query parameters for later screens, logs attribution events and
     * publishes the parsed link. Any exception is wrapped and sent to the crash reporter.
     */
    private void processDeepLink(AppLinkData deepLinkData) {
        try {
            if (deepLinkData == null) {
                Log.w(TAG, "processDeepLink - Empty data. Skipping.");
                return;
            }
            Log.d(TAG, "processDeepLink");

            // Clearing the intent makes the launch checks, such as isLaunchedFromNotification,
            // return false afterwards.
            setIntent(null);

            Uri uri = deepLinkData.getTargetUri();
            String keyboardApp = uri.getQueryParameter("keyboardapp");
            TrackingHelper.setKeyboardApp(this, keyboardApp);

            String adType = uri.getQueryParameter("firstbutton");
            TrackingHelper.setAdType(this, adType);

            TrackingHelper.setMainFeature(this, uri.getQueryParameter("mainfeature"));

            String color = uri.getQueryParameter("color");
            TrackingHelper.setColor(this, color);
            // An empty color and the value "nocolor" both mean no color deep link.
            if (StringUtils.isNotEmpty(color) && !"nocolor".equals(color)) {
                sendTestDeeplinkFirebaseEvent();
                TrackingHelper.incrementColorDeeplinkCount(this);
            }

            Bundle bundle = new Bundle();
            bundle.putString("label", "lw");

            getFirebaseAnalytics(this).logEvent("Main_Feature_Set", bundle);

            FirebaseAnalytics.getInstance(this).setUserProperty("Ad_Type_KB_or_LW", adType);

            if (StringUtils.isNotEmpty(keyboardApp)) {
                Bundle appBundle = new Bundle();
                appBundle.putString("label", "keyboardapp");
                appBundle.putString("App_Name", keyboardApp);
                getFirebaseAnalytics(this).logEvent("FB_Deep_Link", appBundle);
            }
            // The parameter is assigned to the field inside the condition, and encoded only when
            // it is not empty.
            if (StringUtils.isNotEmpty(referrerFbAd = uri.getQueryParameter("referrerfbad"))) {
                try {
                    referrerFbAd = URLEncoder.encode(referrerFbAd, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            deepLinkSubject.onNext(DeepLinkParser.parse(deepLinkData));
        } catch (Exception e) {
            CrashReporter.logException(new Exception("Deeplink error", e));
        }
    }

    /**
     * Fetches keyboards for the user's country, storing them through onKeyboardsLoaded. With
     * shouldShowLoading true a dialog shows and the click is repeated on success.
     */
    private void fetchKeyboards(boolean shouldShowLoading) {
        if (shouldShowLoading) {
            progressDialog.show(getString(R.string.fetch_themes_loading_dialog_message));
        }
        String country = AppConfig.getCountry();
        disposables.add(
                WallpaperApi.get()
                        .getKeyboards(country, 0)
                        .map(data -> onKeyboardsLoaded(shouldShowLoading, data))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onKeyboardsResult, this::onKeyboardsError)
        );
    }

    private static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * The four local reminder actions split into two variants: A opens the screen directly, and B
     * shows the reminder sheet. Each sends a click event with its variant.
     */
    private void processLocalNotificationIntent(Intent intent) {
        String action = intent.getStringExtra("extra_local_notification_action");
        if ("action_open_set_wallpaper_screen".equals(action)) {
            sendNotificationEvent("Notification_Remind_Lw", "A");
            viewModel.openWallpaperDirect(false);
        } else if ("action_open_remind_lw_exit_popup".equals(action)) {
            sendNotificationEvent("Notification_Remind_Lw", "B");
            showForgotApplyWallpaper(ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_APPLY, "B", false);
        } else if ("action_open_set_keyboard_screen".equals(action)) {
            sendNotificationEvent("Notification_Remind_Kb", "A");
            viewModel.openKeyboardDirect(false);
        } else if ("action_open_remind_kb_exit_popup".equals(action)) {
            sendNotificationEvent("Notification_Remind_Kb", "B");
            showForgotApplyKeyboard(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD, "B", false);
        }
    }

    /**
     * Same pipeline as the other fetches, for the plain wallpaper list.
     */
    private void fetchWallpapers(boolean shouldShowLoading) {
        if (shouldShowLoading) {
            progressDialog.show(getString(R.string.fetch_wallpapers_loading_dialog_message));
        }
        String country = AppConfig.getCountry();
        disposables.add(
                WallpaperApi.get()
                        .getWallpapers(country, 0, null)
                        .map(data -> onWallpapersLoaded(shouldShowLoading, data))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onWallpapersResult, this::onWallpapersError));
    }

    /**
     * Example: 2900 ms since the fetch began gives value 2, logged in the first session only.
     * onRemoteConfigReady runs whether or not the fetch succeeded.
     */
    private void onRemoteConfigFetched(Task task) {
        int seconds = (int) (System.currentTimeMillis() - remoteConfigStartMs) / 1000;
        if (SessionHelper.isFirstSession(this)) {
            Bundle bundle = new Bundle();
            bundle.putInt("value", seconds);

            FirebaseAnalytics.getInstance(this).logEvent("remote_config_init_time_seconds", bundle);
        }
        onRemoteConfigReady();
    }

    /**
     * Flags the reward, opens wallpapers directly and clears the intent. Because of that clearing,
     * a later call in the same launch returns early.
     */
    private void processRewardPopupIntent() {
        if (!isLaunchedFromReward()) {
            Log.d(TAG, "processRewardPopupIntent - not launched from reward. Skipping.");
            return;
        }
        Log.d(TAG, "processRewardPopupIntent");
        rewardActionPending = true;
        viewModel.openWallpaperDirect(false);
        setIntent(null);
        getCcpaHelper(this).trackRewardPopup();
    }

    /**
     * Turns the buttons off before finishing so taps during the close do nothing.
     */
    private void exitApp() {
        disableButtons();
        finish();
    }

    private void onMainIconClick(View v) {
        onLogoClick();
    }

    /**
     * Notification extras are handled only when the intent came from a notification. The
     * call-screen extra is removed before use, so running this again does not reopen the carousel.
     */
    private void processIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (isLaunchedFromNotification()) {
            if (intent.hasExtra("extra_notification_data")) {
                processWaveNotificationsIntent(intent);
            } else if (intent.hasExtra("extra_local_notification_action")) {
                processLocalNotificationIntent(intent);
            }
        }
        if (intent.hasExtra("extra_open_call_screen_themes")) {
            intent.removeExtra("extra_open_call_screen_themes");
            openCallScreenThemes();
        }
    }

    /**
     * Looks up the device region and maps it to whether CCPA applies. The call fails after 2
     * seconds, so a slow lookup ends in onCcpaError.
     */
    private void checkCcpa() {
        ApiFactory.GeoApi api = ApiFactory.create(ApiFactory.GeoApi.class);
        getCcpaHelper(this).track("ccpa_started");
        disposables.add(
                api.getLocation("YOUR_GEO_API_KEY")
                        .timeout(2L, TimeUnit.SECONDS)
                        .map(response -> isCalifornia(response))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onCcpaResult, this::onCcpaError));
    }

    /**
     * The throttled drawer click passes its value here, and it is ignored.
     */
    private void showDrawer(Object view) {
        new DrawerBottomSheet().show(getSupportFragmentManager(), "DrawerBSD");
    }

    /**
     * Logs the click, then either opens a screen or shows the notification dialog. For app_screen,
     * only "more_themes" opens something. The dialog is skipped if the activity is destroyed or
     * its state is saved.
     */
    private void processWaveNotificationsIntent(Intent intent) {
        WaveNotification notification = (WaveNotification) intent.getSerializableExtra("extra_notification_data");
        FirebaseAnalytics analytics = getFirebaseAnalytics(this);
        if (analytics == null) {
            Log.d(TAG, "processWaveNotificationsIntent - firebaseAnalytics null");
            Logger.getLogger().i(TAG + ": processWaveNotificationsIntent - firebaseAnalytics null");
        } else {
            analytics.logEvent("Notification", NotificationHelper.buildEventBundle("click", notification));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_notification_data", notification);
        if ("app_screen".equals(notification.actionType)) {
            if (notification.screen.equals("more_themes")) {
                startActivity(new Intent(this, MoreThemesActivity.class));
            }
            return;
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Showing a dialog after state is saved would throw, so that case is only logged.
        if (!isDestroyed() && !supportFragmentManager.isStateSaved()) {
            WaveNotificationDialog dialog = new WaveNotificationDialog();
            dialog.setArguments(bundle);
            dialog.show(supportFragmentManager, "WaveNotificationDialog");
        } else {
            Log.d(TAG, "processNotificationsIntent - activity destroyed. Skipping notification dialog.");
            Logger.getLogger().i(TAG + ": processNotificationsIntent - activity destroyed. Skipping notification dialog.");
        }
    }

    /**
     * Built on first use and reused after that.
     */
    private CcpaTracker getCcpaHelper(Context context) {
        if (ccpaHelper == null) {
            ccpaHelper = new CcpaTracker(context);
        }
        return ccpaHelper;
    }

    /**
     * On the last page (index 2) it shows the home native and slides the onboarding panel off to
     * the left. Otherwise it moves one page forward.
     */
    private void onOnboardingNextClick(View v) {
        if (onboardingPager.getCurrentItem() == 2) {
            displayNativeAd();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The panel moves left by the full screen width in 150 ms. OnboardingHideListener
            // handles what happens once it is out of view.
            onboardingContainer.animate()
                    .translationX(-metrics.widthPixels)
                    .setDuration(150)
                    .setListener(new OnboardingHideListener(this))
                    .start();
        } else {
            onboardingPager.setCurrentItem(onboardingPager.getCurrentItem() + 1);
        }
    }

    /**
     * Unity's destroy is called through reflection. If the method is missing, it is
     * logged and skipped.
     */
    private void destroyUnity() {
        try {
            // destroy is static, so it is invoked with a null receiver.
            UnityHelper.class.getMethod("destroy").invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            Log.e(TAG, "onDestroy", e);
        }
    }

    /**
     * FirebaseAnalytics is fetched once and cached in the field.
     */
    private FirebaseAnalytics getFirebaseAnalytics(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return firebaseAnalytics;
    }

    private void onRewardGroupClick(View v) {
        openDailyReward();
    }

    /**
     * Returns the launch intent of the main keyboard package, else that of the alternate one, else
     * null.
     */
    private static Intent getWaveIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(AppLinks.WAVE_KEYBOARD_PACKAGE);
        return intent == null
                ? context.getPackageManager().getLaunchIntentForPackage(AppLinks.WAVE_KEYBOARD_PACKAGE_ALT)
                : intent;
    }

    /**
     * With network it logs love_this_theme and asks for a rating. Without network it shows a
     * message dialog that has no title.
     */
    private void onRateThemeClick(View v) {
        lastAction = "rate_theme";
        if (NetworkUtils.isConnected(this)) {
            trackEvent("button_click", "love_this_theme", AppConfig.getShortName());
            Bundle bundle = new Bundle();
            bundle.putString("label", "love_this_theme");
            getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
            showRateDialog(this);
        } else {
            showMessageDialog("no_title", getString(R.string.you_need_internet), getString(R.string.text_ok));
        }
    }

    /**
     * Runs on every onResume. After processDeepLink has cleared the intent, this usually finds no
     * link.
     */
    private void fetchDeepLink() {
        try {
            AppLinkData data = AppLinkData.createFromActivity(this);
            if (data != null) {
                processDeepLink(data);
            }
        } catch (Exception e) {
            CrashReporter.logException(new Exception("Deeplink error", e));
        }
    }

    public static void trackEvent(String category, String action, String label) {
    }

    /**
     * Opens the keyboard download page with an exit-dialog referrer and logs click_ok.
     */
    private void onExitDialogOk(DialogInterface dialog, int which) {
        openURL(this, AppLinks.WAVE_KEYBOARD_MARKET_URL + "&referrer=utm_source%3D" + AppConfig.getPackageName()
                + "%26utm_medium%3Dkbt_dialog_exit%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3D"
                + AppConfig.getShortName());
        try {
            Bundle bundle = new Bundle();
            bundle.putString("type", "kb");
            bundle.putString("action", "click_ok");
            getFirebaseAnalytics(this).logEvent("Popup_Exit", bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendFirebaseEvent", e);
            CrashReporter.logException(e);
        }
    }

    /**
     * No view changes happen until showAppScreen has found the reward views.
     */
    private void updateRewardViews() {
        if (rewardBadge == null) {
            return;
        }
        // When the daily reward is turned off, the whole reward group is hidden.
        if (!DailyRewardState.get().enabled) {
            rewardGroup.setVisibility(View.GONE);
            return;
        }
        boolean rewardAvailable = RewardChecker.isRewardAvailable(this);
        // In this mode the group and badge stay hidden. The button hint animates only when a
        // reward is ready and the user has clicked both set keyboard and set wallpaper.
        if (PremiumAppState.get().dailyRewardEnabled) {
            rewardGroup.setVisibility(View.GONE);
            rewardBadge.setVisibility(View.GONE);
            if (rewardAvailable && TrackingHelper.isSetKeyboardClicked(this)
                    && TrackingHelper.isSetWallpaperClicked(this)) {
                startRewardHintAnimation();
            } else {
                stopRewardHintAnimation();
            }
        } else {
            // Otherwise the group shows, with the badge only while a reward is available.
            rewardGroup.setVisibility(View.VISIBLE);
            rewardBadge.setVisibility(rewardAvailable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any intent carrying extra_skip_startup_ad skips the startup ad, whatever the extra's value.
     */
    private boolean shouldSkipStartupAd() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.hasExtra("extra_skip_startup_ad");
    }

    /**
     * Exit button of the exit dialog.
     */
    private void onExitDialogExit(DialogInterface dialog, int which) {
        exitApp();
    }

    /**
     * Builds a context for the locale chosen in Lingver and sets the home labels from it, so that
     * a language picked in LanguageActivity shows up when this screen resumes.
     */
    private void refreshStringsForCurrentLanguage() {
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(Lingver.getInstance().getLocale());
        Context context = createConfigurationContext(configuration);
        if (context == null) {
            Logger.getLogger().i(TAG + ": refreshStringsForCurrentLanguage > language > "
                    + Lingver.getInstance().getLocale().getLanguage());
            CrashReporter.logException(new IllegalStateException("localizedContext is null"));
            return;
        }
        setKeyboardText.setText(context.getText(R.string.apply_theme).toString());
        setWallpaperText.setText(context.getText(R.string.apply_wallpapers).toString());
        setBestLwText.setText(context.getText(R.string.best_live_wallpapers).toString());
        setKeyboardThemeText.setText(context.getText(R.string.keyboard_themes).toString());
        moreThemesText.setText(context.getText(R.string.more).toString());
        csaSettingsText.setText(context.getText(R.string.call_screen_animations).toString());
        bestThemeText.setText(context.getText(R.string.best_app_text).toString());
        // The onboarding texts are changed only on page 0. On other pages onPageScrolled has
        // already set them.
        if (pageIndex == 0) {
            onboardingTitle.setText(context.getText(R.string.onboarding_page_1_title).toString());
            onboardingNext.setText(context.getText(R.string.next).toString());
        }
    }

    private static void configureTab(TabLayout.Tab tab, int position) {
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings this running instance to the front, so the new intent goes
     * to onNewIntent instead of creating a second Main.
     */
    private void restartMain() {
        Intent intent = new Intent(this, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Before the splash completes, progress is the elapsed time over waitMs, capped at 1. After
     * markSplashFullyComplete, the animation's own progress is shown instead.
     */
    private void onProgressAnimUpdate(long waitMs, ValueAnimator animation) {
        if (splashCompleteFlag) {
            updateProgressUI((int) Math.ceil(splashProgressAnim.getProgress() * 100.0F));
            return;
        }
        if (startupAdStartMs <= 0) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        lastElapsedMs = currentTimeMillis - startupAdStartMs;
        // The funny text changes when more than 2400 ms have passed since the last change.
        if (currentTimeMillis - lastProgressTickMs > 2400) {
            lastProgressTickMs = currentTimeMillis;
            showRandomFunnyText();
        }
        // Example: 2000 ms elapsed over 8000 ms gives 0.25, so the bar is a quarter full and 25%
        // is shown.
        float progress = (float) lastElapsedMs / waitMs;
        if (progress > 1) {
            progress = 1;
        }
        splashProgressAnim.setProgress(progress);
        updateProgressUI((int) (progress * 100));
    }

    private void updateCallScreenConfig() {
        CallScreenSettings.refreshConfig(this);
    }

    /**
     * Keeps the start time so onMobileAdsInitialized can report how long init took.
     */
    private void initMobileAds() {
        long currentTimeMillis = System.currentTimeMillis();
        MobileAds.initialize(this, status -> onMobileAdsInitialized(currentTimeMillis, status));
    }

    /**
     * Consent that is neither REQUIRED nor UNKNOWN is saved as obtained. The form step follows
     * either way.
     */
    private void onConsentInfoUpdated() {
        if (consentInfo.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED
                && consentInfo.getConsentStatus() != ConsentInformation.ConsentStatus.UNKNOWN) {
            ConsentHelper.setConsentObtained(this, true);
        }
        loadConsentForm();
    }

    private void sendFirebaseEvent(String tag, String action) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            getFirebaseAnalytics(this).logEvent(tag, bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendFirebaseEvent", e);
            CrashReporter.logException(e);
        }
    }

    /**
     * True when the intent carries either a push notification payload or a local reminder action.
     */
    private boolean isLaunchedFromNotification() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.hasExtra("extra_notification_data") ||
                intent.hasExtra("extra_local_notification_action");
    }

    /**
     * The error is only logged. The form step still runs, so startup goes on.
     */
    private void onConsentInfoUpdateFailed(FormError error) {
        Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        loadConsentForm();
    }

    /**
     * A failure to set the property is reported and otherwise ignored.
     */
    private void sendFirebaseSplitVariant(String split) {
        try {
            getFirebaseAnalytics(this).setUserProperty("custom_split_var", split);
        } catch (Exception e) {
            Log.e(TAG, "sendFirebaseSplitVariant", e);
            CrashReporter.logException(e);
        }
    }

    /**
     * True while the intent carries extra_reward_action. processRewardPopupIntent clears the
     * intent afterwards.
     */
    private boolean isLaunchedFromReward() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.hasExtra("extra_reward_action");
    }

    private void setFunnyText(int textRes) {
        funnyText.setText(textRes);
    }

    /**
     * Logs a notification click with its variant and the stored ad type, using the application
     * context.
     */
    private void sendNotificationEvent(String event, String variant) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "click");
            bundle.putString("case", variant);
            bundle.putString("type", TrackingHelper.getAdType(getApplicationContext()));
            getFirebaseAnalytics(getApplicationContext()).logEvent(event, bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendFirebaseEvent", e);
            CrashReporter.logException(e);
        }
    }

    /**
     * installed is set to true before the lookup. The lookup throws NameNotFoundException for a
     * missing package, and that sets it back to false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed;
        try {
            PackageManager packageManager = context.getPackageManager();
            installed = true;
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void setProgressUI(int progress) {
        progressText.setText(progress + "%");
    }

    private void sendTestDeeplinkFirebaseEvent() {
        try {
            getFirebaseAnalytics(this).logEvent("test_deeplink", new Bundle());
        } catch (Exception e) {
            Log.e(TAG, "sendTestDeeplinkFirebaseEvent", e);
            CrashReporter.logException(e);
        }
    }

    // Ignores home button clicks that come within two seconds of the previous one.
    private boolean isDoubleClick() {
        // Example: clicks at 10.0 s and 11.5 s give elapsed 1500 ms, so the second is dropped. A
        // click at 12.1 s, 2100 ms after the first, is accepted and becomes the new reference.
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - lastHomeClickMs;
        if (TimeUnit.SECONDS.toMillis(2L) > elapsed) {
            return true;
        }
        lastHomeClickMs = currentTimeMillis;
        return false;
    }

    /**
     * Needs both remote config and the ads SDK. It then either clears the ad slot or subscribes
     * displayAd to a native source, logging which source is used the first time.
     */
    private void displayNativeAd() {
        if (!remoteConfigDone) {
            Log.d(TAG, "displayAd cancelled; remote config setup not complete");
            return;
        }

        if (!mobileAdsDone) {
            Log.d(TAG, "displayAd cancelled; mobile ads setup not complete");
            return;
        }

        // When the home native should be hidden and a native is buffered, the subscription is
        // dropped and the slot emptied but kept in the layout.
        if (TrackingHelper.isHomeNativeHidden(this) && viewModel.hasBufferedNative()) {
            Disposable disposable = adDisposable;
            if (disposable != null) {
                disposable.dispose();
            }
            ViewGroup group = nativeAdButton;
            if (group != null) {
                group.removeAllViews();
                nativeAdButton.setVisibility(View.INVISIBLE);
            }
        } else {
            // Source events are logged only before the first native has been shown.
            if (!adDisplayed) {
                boolean firstSessionAfterInstall = SessionHelper.isFirstSession(this);
                if (viewModel.hasBufferedNative()) {
                    FirebaseAnalytics.getInstance(this).logEvent(firstSessionAfterInstall
                            ? "firsts_home_display_native_from_buffer"
                            : "others_home_display_native_from_buffer", new Bundle());
                    SessionHelper.setNativeSource(this, "firstsess_native_from_buffer");
                } else if (viewModel.getBackupNativeLoader().hasAd()) {
                    FirebaseAnalytics.getInstance(this).logEvent(firstSessionAfterInstall
                            ? "firsts_home_display_native_from_backup"
                            : "others_home_display_native_from_backup", new Bundle());
                    SessionHelper.setNativeSource(this, "firstsess_native_from_backup");
                } else {
                    FirebaseAnalytics.getInstance(this).logEvent(firstSessionAfterInstall
                            ? "firsts_home_display_ad_error_none_avail"
                            : "others_home_display_ad_error_none_avail", new Bundle());
                    SessionHelper.setNativeSource(this, "firstsess_error_no_ad_avail");
                }
            }

            // The backup loader is used only when no native is buffered, a backup ad exists and
            // nothing has been shown yet. In every other case the view model's native stream is
            // used. A subscription from an earlier display is dropped first.
            if (adDisposable != null) {
                adDisposable.dispose();
            }
            if (!viewModel.hasBufferedNative() && viewModel.getBackupNativeLoader().hasAd() && !adDisplayed) {
                adDisposable = viewModel.getBackupNativeLoader()
                        .getAds(false)
                        .subscribe(result -> displayAd(result), Main::logNativeAdError);
            } else {
                adDisposable = viewModel.observeNativeAd()
                        .subscribe(result -> displayAd(result), Main::logNativeAdResultError);
            }
        }
    }

    /**
     * Reads the user id off the main thread and checks it on the main thread. The disposable is
     * kept so onDestroy can cancel it.
     */
    private void checkDevTeam() {
        disposables.add(Observable
                .fromCallable(RemoteApi::getUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userId -> checkDevTeamUser(userId), Main::logError)
        );
    }

    /**
     * True if either the main or the alternate keyboard package is installed.
     */
    public static boolean isWaveInstalled(Context context) {
        return isPackageInstalled(context, AppLinks.WAVE_KEYBOARD_PACKAGE)
                || isPackageInstalled(context, AppLinks.WAVE_KEYBOARD_PACKAGE_ALT);
    }

    /**
     * Shows the consent form when the SDK says it is needed. onConsentFormDismissed runs in both
     * cases.
     */
    private void loadConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::onConsentFormDismissed);
    }

    /**
     * Starting ads init also turns on analytics and Crashlytics collection, so both happen
     * together and only once.
     */
    private void initMobileAdsOnce() {
        if (mobileAdsInitStarted.getAndSet(true)) {
            return;
        }
        initMobileAds();
        enableAnalytics();
    }

    /**
     * Opens the keyboard app with the given intent type. For "local" it adds this app's package as
     * theme_name and a random rid. Any failure, including no launch intent, is reported and
     * logged.
     */
    public static void jumpToWaveKeyboard(Context context, String intentType) {
        try {
            Intent intent = getWaveIntent(context);
            intent.putExtra("intent_type", intentType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (intentType.equals("local")) {
                intent.putExtra("theme_name", AppConfig.getPackageName());
                intent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
            Log.e(TAG, "jumpWaveKeyboard", e);
        }
    }

    /**
     * startRequested keeps later calls from loading the home native again.
     */
    private void startHomeNativeLoading() {
        if (startRequested.getAndSet(true)) {
            return;
        }
        viewModel.loadHomeNative();
    }

    /**
     * If the view model has already set up ads, nothing happens, so the calls from
     * onMobileAdsInitialized and startApp do not clash.
     */
    private void loadStartupAd() {
        if (viewModel.isAdsInitialized()) {
            return;
        }
        viewModel.initAds();

        // The startup interstitial loads only for a plain launch: not from a notification, not
        // skipped, and not from a reward, since isRewardFlowDisabled is false.
        boolean showInterstitial = !isLaunchedFromNotification() && !shouldSkipStartupAd()
                && (!isLaunchedFromReward() || isRewardFlowDisabled());
        if (showInterstitial) {
            viewModel.loadStartupInterstitial();
        }
    }

    /**
     * Shows the overlay and the static loader. hideStaticLoading and hideStartLoading take them
     * down again.
     */
    public void showStartLoading() {
        loadingOverlay.setVisibility(View.VISIBLE);
        staticLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the home screen once startup is done: native slot layout, call-screen setup,
     * shortcuts, click listeners and visibility from config. It then handles the launch intent and
     * the reward views, and ends with the language screen or onboarding.
     */
    public void showAppScreen() {
        CallScreenState csaState = CallScreenState.getInstance();
        // The call-screen state decides the bottom native slot. With large or compact layouts, the
        // max-height placeholder goes and the slot is kept but made invisible.
        if (csaState.disabled || csaState.hidden) {
            nativeBottom.setVisibility(View.GONE);
        } else if (csaState.largeLayout) {
            nativeMaxHeight.setVisibility(View.GONE);
            nativeBottom.setVisibility(View.INVISIBLE);
            showLargeAdLoading();
        } else if (csaState.compactLayout) {
            nativeMaxHeight.setVisibility(View.GONE);
            nativeBottom.setVisibility(View.INVISIBLE);
            showCompactAdLoading();
        }
        startCallScreenSetup();
        ShortcutHelper.setup(this);
        // ConfigResponse.load is called on the result without a null check, so it must return an
        // object here.
        ConfigResponse response = ConfigResponse.load(Main.this);
        if (!response.isEmpty() && response.hasPairedLW()) {
            hasLiveWallpaper = true;
        }
        Bundle bundle = new Bundle();
        bundle.putString("Screen", "main_screen");
        getFirebaseAnalytics(this).logEvent("Show_Screen", bundle);
        Log.d(TAG, "haslive: " + hasLiveWallpaper);
        rewardBadge = findViewById(R.id.main_reward_badge);
        rewardGroup = findViewById(R.id.main_reward_group);
        rewardGroup.setOnClickListener(this::onRewardGroupClick);
        ImageView keyboardIcon = (ImageView) findViewById(R.id.main_anim_setkeyboard);
        ImageView wallpaperIcon = (ImageView) findViewById(R.id.main_anim_setwallpaper);
        ImageView moreThemesIcon = (ImageView) findViewById(R.id.more_themes_anim);
        Button rateThemeButton = (Button) findViewById(R.id.rate_theme);
        ImageView bestThemeIcon = (ImageView) findViewById(R.id.best_theme_anim);
        TrackingHelper.getMainFeature(this).equals("lw");
        // With the config switch on, the home buttons get no click listener at all.
        if (!LayoutState.get().disableHomeButtons) {
            setKeyboardText.setOnClickListener(homeButtonListener);
            setWallpaperText.setOnClickListener(homeButtonListener);
            moreThemesText.setOnClickListener(homeButtonListener);
            bestThemeParent.setOnClickListener(homeButtonListener);
            dailyRewardButton.setOnClickListener(homeButtonListener);
            callScreensButton.setOnClickListener(homeButtonListener);
            setBestLwText.setOnClickListener(homeButtonListener);
            setKeyboardThemeText.setOnClickListener(homeButtonListener);
        }
        rateThemeButton.setOnClickListener(this::onRateThemeClick);

        View bestThemeAdLogo = findViewById(R.id.best_theme_ad_logo);
        if (AdSlotState.get().hideAdLogo) {
            bestThemeAdLogo.setVisibility(View.GONE);
        } else {
            bestThemeAdLogo.setVisibility(View.VISIBLE);
        }
        bestThemeText.setText(TrackingHelper.getBestThemeText(this));
        if (BestThemeState.get().hidden) {
            bestThemeParent.setVisibility(View.GONE);
        } else {
            bestThemeParent.setVisibility(View.VISIBLE);
        }
        // With the daily reward on, its button takes the more-themes slot and the slot's ad logo
        // is hidden.
        if (PremiumAppState.get().dailyRewardEnabled) {
            moreThemesText.setVisibility(View.GONE);
            slot3AdLogo.setVisibility(View.GONE);
            dailyRewardButton.setVisibility(View.VISIBLE);
        } else {
            moreThemesText.setVisibility(View.VISIBLE);
            slot3AdLogo.setVisibility(View.VISIBLE);
            dailyRewardButton.setVisibility(View.GONE);
        }
        // These fixed settings come after the reward branch, so the slot-3 ad logo and the
        // set-keyboard button end up hidden and the call-screen entries shown, whatever that
        // branch chose.
        callScreensButton.setVisibility(View.VISIBLE);
        slot3AdLogo.setVisibility(View.GONE);
        callScreenContainer.setVisibility(View.VISIBLE);
        setKeyboardText.setVisibility(View.GONE);
        setBestLwText.setVisibility(View.VISIBLE);
        setKeyboardThemeText.setVisibility(View.VISIBLE);
        moreThemesParent.setVisibility(View.GONE);
        TrackingHelper.setHomeScreenShown(Main.this, true);
        processIntent();
        updateRewardViews();
        // With the language screen on, onboarding is posted 200 ms later to sit behind it.
        // Recording onboarding as shown is left to onResume after the language screen returns.
        if (OnboardingConfigHelper.isLanguageEnabled(this)) {
            SessionHelper.onLanguageScreenShown(this);
            openLanguage();
            if (OnboardingConfigHelper.isOnboardingEnabled(this)) {
                new Handler().postDelayed(() -> showOnboarding(), 200);
            }
            return;
        }
        if (OnboardingConfigHelper.isOnboardingEnabled(this)) {
            showOnboarding();
            SessionHelper.onOnboardingShown(this);
        }
    }

    /**
     * Home-button entry to the wallpaper flow, using the view model's regular wallpaper path.
     */
    public void onSetWallpaperClick() {
        openWallpaperSetting(false);
    }

    /**
     * Needs network and cached wallpapers. An empty cache fetches with a dialog and repeats the
     * click on success. From the drawer it opens the wallpaper screen directly; otherwise the view
     * model picks the path.
     */
    public void openWallpaperSetting(boolean fromDrawerScreen) {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG).show();
            return;
        }
        List wpList = ThemeRepository.get().getWallpapers(this);
        if (wpList == null || wpList.isEmpty()) {
            fetchWallpapers(true);
            return;
        }
        viewModel.prepareNavigation();

        lastAction = "set_wallpaper";
        trackEvent("button_click", "set_wallpaper", AppConfig.getShortName());

        Log.d("event", "event: buttonClick");

        Bundle bundle = new Bundle();
        bundle.putString("label", "set_wallpaper");
        getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
        if (fromDrawerScreen) {
            viewModel.openWallpaperDirect(false);
        } else {
            viewModel.openWallpaper();
        }
    }

    /**
     * Shows the full loading screen, which onConfigAvailable checks and hideStartLoading hides.
     */
    public void showLoadingScreen() {
        findViewById(R.id.loadingScreen).setVisibility(View.VISIBLE);
    }

    // Waits in the background until an ad is ready or the timeout passes, then opens the app.
    public void startApp() {
        startAppMs = System.currentTimeMillis();
        // Without network there is no ad wait, and the home screen shows at once.
        if (!NetworkUtils.isConnected(this)) {
            splashDone = true;
            hideStartLoading();
            showAppScreen();
            return;
        }
        loadStartupAd();
        // The wait time becomes whole seconds, with the remainder dropped. Example: 7500 ms gives
        // a timeout of 7.
        final int timeout = (int) TimeUnit.MILLISECONDS.toSeconds(OnboardingConfigHelper.getWaitForAdsMillis());
        loadStartTime = System.currentTimeMillis();
        // The wait runs on a plain thread, so it can sleep in 200 ms steps without blocking the
        // UI.
        Thread t = new Thread(new Runnable() {
            // Runs on the main thread once the wait ends. It tries a fullscreen native, then an
            // interstitial, then the overlay permission, then the reward flow. Each of these puts
            // off revealing the home screen to onResume through pendingStartApp.
            private void startApp(boolean fromReward) {
                if (isDestroyed()) {
                    Log.d(TAG, "startApp - Activity destroyed. Skipping.");
                    return;
                }

                if (!viewModel.isAdsInitialized()) {
                    viewModel.initAds();
                }

                viewModel.onSplashFinished();
                // While paused, no ad is shown now. onResume picks it up through
                // pendingFullscreenAd.
                if (AppState.get().activityState.isPaused()) {
                    Log.d(TAG, "startApp - Activity paused. Skipping.");
                    pendingFullscreenAd = true;
                    return;
                }

                if (fullscreenAd.isLoaded()) {
                    Log.d(TAG, "startupFullscreenNative.isLoaded");
                    // If show reports false, the code falls through to the interstitial check.
                    if (fullscreenAd.show()) {
                        pendingStartApp = true;
                        return;
                    }
                } else {
                    Log.d(TAG, "startupFullscreenNative not loaded");
                }
                if (viewModel.isInterstitialReady()) {
                    pendingStartApp = true;
                    showInterstitialActivity();
                    return;
                }
                // With both language and onboarding off, the home native can be shown right away.
                // Otherwise it waits until the user finishes them.
                if (!OnboardingConfigHelper.isLanguageEnabled(Main.this)
                        && !OnboardingConfigHelper.isOnboardingEnabled(Main.this)) {
                    displayNativeAd();
                }
                if (askForDrawPermissionIfNeeded()) {
                    waitForOverlayPermission();
                    pendingStartApp = true;
                    return;
                }
                if (fromReward) {
                    processRewardPopupIntent();
                    pendingStartApp = true;
                    return;
                }
                hideStartLoading();
                showAppScreen();
            }

            @Override
            public void run() {
                // progress is reset so a second startApp on this instance waits the full time
                // again.
                progress = 0;
                boolean fromNotification = isLaunchedFromNotification();
                boolean fromReward = isLaunchedFromReward();
                boolean waitForReward = shouldWaitForReward();
                boolean skipStartupAd = shouldSkipStartupAd();
                // Each pass sleeps 200 ms and adds 0.2, so progress roughly follows elapsed
                // seconds. Example: a 7-second timeout allows about 35 passes.
                while (progress < timeout) {
                    boolean interstitialReady = viewModel.isInterstitialReady();
                    boolean nativeNotBuffered = !viewModel.hasBufferedNative();
                    boolean interstitialWaiting = interstitialReady && nativeNotBuffered;
                    // A launch from a notification, a reward launch, a skip extra or restored
                    // state ends the wait as soon as remote config is done.
                    boolean skipWait = fromNotification || waitForReward || skipStartupAd || restoredState;
                    boolean canStop = interstitialWaiting || skipWait;
                    // By default the wait stops when an interstitial is ready and no native is
                    // buffered. With this break type, either one is enough.
                    if (OnboardingConfigHelper.getWaitForAdsBreakType()
                            == OnboardingConfigHelper.WaitForAdsBreakType.INTERST_OR_WATERFALL_OR_NOFILL) {
                        canStop = interstitialReady || nativeNotBuffered || skipWait;
                    }

                    // Setting progress to timeout ends the loop after this pass. The stop time is
                    // kept for the success event.
                    if (remoteConfigDone && canStop) {
                        Log.d(TAG, "Second: " + progress + " AD LOADED");
                        adLoadedAt = System.currentTimeMillis();
                        progress = timeout;
                    }

                    progress += .2f;
                    SystemClock.sleep(200);
                }
                // Example: stopping 3.4 s after loadStartTime logs value 3. A timeout logs
                // wait_ads_timeout instead.
                if (adLoadedAt > 0) {
                    int value = (int) (adLoadedAt - loadStartTime) / 1000;
                    Bundle bundle = new Bundle();
                    bundle.putInt("value", value);
                    FirebaseAnalytics.getInstance(Main.this).logEvent("wait_ads_success_time_seconds", bundle);
                } else {
                    FirebaseAnalytics.getInstance(Main.this).logEvent("wait_ads_timeout", new Bundle());
                }
                markSplashFullyComplete();
                // The 400 ms pause lets the bar show 100% before the splash goes away.
                SystemClock.sleep(400);

                loadEndMs = System.currentTimeMillis();
                logProfiling();
                splashDone = true;

                // fromReward is read on this thread before the wait and passed into the
                // main-thread step.
                handler.post(() -> startApp(fromReward));
            }
        });
        t.start();
    }

    public void onConfigLoaded() {
    }

    /**
     * Posts a rating notification at most once. The pref stays empty until the first post, and
     * only when the keyboard app is installed.
     */
    public void showRatingNotification() {
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String ratingNotificationStatus = defPrefs.getString("rating_notification", "");
        if (ratingNotificationStatus.equals("") && isPackageInstalled(this, AppLinks.WAVE_KEYBOARD_PACKAGE)) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_stat_default)
                            .setColor(getResources().getColor(R.color.w_color))
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                    R.drawable.icon))
                            .setAutoCancel(true)
                            .setContentTitle(getString(R.string.noti_rate_title))
                            .setContentText(getString(R.string.noti_rate_second_half));

            Intent directLinkIntent = new Intent(Intent.ACTION_VIEW);
            directLinkIntent.setData(Uri.parse("market://details?id=" + AppConfig.getPackageName()));
            int intentFlag;
            // From Android 12 (API 31) a PendingIntent must declare whether it is mutable, so
            // FLAG_IMMUTABLE is added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                intentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                intentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            PendingIntent directIntent = PendingIntent.getActivity(this, 0,
                    directLinkIntent,
                    intentFlag);
            mBuilder.setContentIntent(directIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // A fixed id means posting again replaces the notification.
            mNotificationManager.notify(12345, mBuilder.build());
            // The "1" marker makes the empty-string check fail, so no later timer run posts again.
            defPrefs.edit().putString("rating_notification", "1").apply();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Wallpaper requests save which setting was applied on success and always log the stored
        // short name. An interstitial result puts off revealing the home screen to onResume, and a
        // language result marks the return.
        boolean wallpaperRequest = WALLPAPER_ACTIVITY_REQUEST_CODE == requestCode
                || ALT_WALLPAPER_REQUEST_CODE == requestCode;

        if (wallpaperRequest) {
            if (WALLPAPER_ACTIVITY_REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
                WallpaperPrefs.saveSetting(this, "wallpaper_set", "default");
            } else if (ALT_WALLPAPER_REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
                WallpaperPrefs.saveSetting(this, "wallpaper_set", "alternate");
            }
            logWallpaperSet(WallpaperPrefs.getSetting(this, "wallpaper_shortname"));

            // The success toast is queued only for RESULT_OK, to be shown in onResume.
            if (RESULT_OK == resultCode) {
                wallpaperSetPending = true;
            }
        }

        if (INTERSTITIAL_ACTIVITY_REQUEST_CODE == requestCode) {
            pendingStartApp = true;
            if (RESULT_OK == resultCode) {
                viewModel.onInterstitialClosed();
            }
        }

        if (SELECT_LANGUAGE_ACTIVITY_REQ_CODE == requestCode) {
            languageReturned = true;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the splash runs. During onboarding it moves one page back, and
        // does nothing on page 0.
        if (!splashDone) {
            Log.d(TAG, "onBackPressed - Splash Loading not finished yet. Skipping.");
            return;
        }

        if (onboardingContainer.getVisibility() == View.VISIBLE) {
            if (onboardingPager.getCurrentItem() != 0) {
                onboardingPager.setCurrentItem(onboardingPager.getCurrentItem() - 1);
            }
            return;
        }

        boolean isWaveKeyboardInstalled = isWaveInstalled(this);
        boolean isMainFeatureLw = TrackingHelper.isMainFeatureLw(this);
        boolean isSetKeyboardClicked = TrackingHelper.isSetKeyboardClicked(this);
        boolean isGetKeyboardClicked = TrackingHelper.isGetKeyboardClicked(this);
        boolean isSetWallpaperClicked = TrackingHelper.isSetWallpaperClicked(this);
        boolean isApplyWallpaperClicked = TrackingHelper.isApplyWallpaperClicked(this) ||
                TrackingHelper.isApplyWallpaperPreviewClicked(this);

        Log.d(TAG, "onBackPressed -\n" +
                " isWaveKeyboardInstalled " + isWaveKeyboardInstalled + "\n" +
                " isMainFeatureLw " + isMainFeatureLw + "\n" +
                " isSetKeyboardClicked " + isSetKeyboardClicked + "\n" +
                " isGetKeyboardClicked " + isGetKeyboardClicked + "\n" +
                " isSetWallpaperClicked " + isSetWallpaperClicked + "\n" +
                " isApplyWallpaperClicked " + isApplyWallpaperClicked + "\n");

        // With back-press reminders off, the app exits directly if the keyboard app is installed,
        // or shows the exit dialog if it is not.
        if (!BackPressState.get().enabled) {
            if (isWaveKeyboardInstalled) {
                exitApp();
            } else {
                showExitDialog();
            }
        } else {
            // pairedLW is read without a null check on the loaded config, so load must return an
            // object here.
            AppAttrib pairedLW = ConfigResponse.load(this).pairedLW;
            // When the live wallpaper is the main feature, the first step the user has not done
            // picks the sheet: set wallpaper (1), apply wallpaper (2), set keyboard (3), then
            // install the keyboard (5). With all done, the app exits.
            if (isMainFeatureLw) {
                if (!isSetWallpaperClicked) {
                    // The wallpaper sheets need a paired live wallpaper. Without one, the app
                    // exits.
                    if (pairedLW == null) {
                        exitApp();
                        return;
                    }
                    showForgotApplyWallpaper(ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_DETAIL, "1", true);
                } else if (isSetWallpaperClicked && !isApplyWallpaperClicked) {
                    if (pairedLW == null) {
                        exitApp();
                        return;
                    }
                    showForgotApplyWallpaper(ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_APPLY, "2", true);
                } else if (isSetWallpaperClicked && isApplyWallpaperClicked && !isSetKeyboardClicked) {
                    showForgotApplyKeyboard(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DETAIL, "3", true);
                } else if (isSetWallpaperClicked && isApplyWallpaperClicked && isSetKeyboardClicked
                        && !isWaveKeyboardInstalled) {
                    showForgotApplyKeyboard(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD, "5", true);
                } else {
                    exitApp();
                }
            } else {
                // Otherwise the order is set wallpaper (8), apply wallpaper (9), set keyboard (6),
                // then download the keyboard (7) if it is neither fetched nor installed. With all
                // done, the app exits.
                if (!isSetWallpaperClicked) {
                    if (pairedLW == null) {
                        exitApp();
                        return;
                    }
                    showForgotApplyWallpaper(ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_DETAIL, "8", true);
                } else if (isSetWallpaperClicked && !isApplyWallpaperClicked) {
                    if (pairedLW == null) {
                        exitApp();
                        return;
                    }
                    showForgotApplyWallpaper(ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_APPLY, "9", true);
                } else if (!isSetKeyboardClicked) {
                    showForgotApplyKeyboard(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DETAIL, "6", true);
                } else if (isSetKeyboardClicked && !isGetKeyboardClicked && !isWaveKeyboardInstalled) {
                    showForgotApplyKeyboard(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD, "7", true);
                } else {
                    exitApp();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subjects and the progress dialog are made first, because the deferred deep-link
        // callback and the early fetches use them.
        deepLinkSubject = PublishSubject.create();
        configSubject = BehaviorSubject.create();
        progressDialog = new ProgressDialogHelper(this);
        AppLinkData.fetchDeferredAppLinkData(this, this::processDeepLink);
        InstalledAppRepository.get().setContext(this);
        InstalledAppRepository.get().fetchInstalledApps("app onCreate()");
        SessionHelper.onAppOpened(this);
        // The per-session click and view counters go back to zero on every create.
        TrackingHelper.setKeyboardClickCount(this, 0);
        TrackingHelper.setWallpaperClickCount(this, 0);
        TrackingHelper.setThemeClickCount(this, 0);
        TrackingHelper.setDetailViewCount(this, 0);
        TrackingHelper.setAdClickCount(this, 0);
        // Current screen and detail are cleared only on a fresh start, not after a restore.
        if (savedInstanceState == null) {
            TrackingHelper.setCurrentScreen(this, "");
            TrackingHelper.setCurrentDetail(this, "");
        }
        setContentView(R.layout.activity_main);
        restoredState = savedInstanceState != null;
        appLabel = getString(R.string.set_wallpaper);
        callScreenContainer = (ViewGroup) findViewById(R.id.animatedCallScreen);
        callScreenContainer.setOnClickListener(callScreenListener);
        csaButton = (Button) findViewById(R.id.btn_csa);
        csaButton.setOnClickListener(callScreenListener);
        csaButton.setVisibility(View.GONE);
        eventQueue = new ConcurrentLinkedQueue<>();
        try {
            appVersion = Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 600000 ms is ten minutes.
        timer.schedule(timerTask, 600000L);

        // Observers are attached before init, so values set during init reach them.
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        viewModel.getLoadingState().observe(this, loadingObserver);
        viewModel.getNextAction().observe(this, nextActionObserver);
        viewModel.init();
        rewardsViewModel = ViewModelProviders.of(this).get(RewardsViewModel.class);
        lifecycleHelper = new AppLifecycleHelper(this);

        // Config updates reach this activity through onConfigAvailable.
        ConfigManager.get().onAvailableRequest(this, response -> onConfigAvailable(response));
        initExtraFeatures();
        // The one-day reminder is scheduled only when the scheduler says it is due.
        reminderScheduler = new ReminderScheduler(this, "one_day_after",
                TimeUnit.DAYS.toMillis(1L));
        if (reminderScheduler.isDue()) {
            reminderScheduler.schedule();
        }
        // Uses the shared fullscreen native instance, so an ad loaded before this activity existed
        // can still be shown.
        fullscreenAd = NativeFullscreenAd.instance;

        AppState.get().activityState = AppState.ActivityState.Created;

        // initViews must come before requestConsent and showStartLoading, which read the cached
        // view fields.
        initViews();
        requestConsent();
        requestNotificationPermissionIfNeeded();
        showStartLoading();
        // The home content layout chosen by config is inflated into main_parent. The onboarding
        // panel, brought to the front, sits above it.
        ViewGroup container = (ViewGroup) findViewById(R.id.main_parent);
        container.addView(LayoutInflater.from(this)
                .inflate(LayoutState.get().layoutRes, container, false));
        showLoadingScreen();
        initSplash();
        splitInstallManager = SplitInstallManagerFactory.create(this);
        splitInstallManager.registerListener(installListener);
        viewModel.onHomeReady();
        String customColor = TrackingHelper.getColor(this);
        // While the color deep-link count returned here stays at 3 or below, a test_deeplink event
        // is sent on each launch.
        if (StringUtils.isNotEmpty(customColor)
                && !"nocolor".equals(customColor)
                && TrackingHelper.incrementColorDeeplinkCount(this) <= 3) {
            sendTestDeeplinkFirebaseEvent();
        }
        // Background prefetch fills the caches so the home buttons can usually navigate without a
        // dialog.
        prefetchContent();
        FirebaseAnalytics.getInstance(this).logEvent("show_home_screen", new Bundle());
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Cleanup order: app state, install listener, subscriptions, Unity, the rating timer and
        // the loading dialog, then super.
        AppState.get().activityState = AppState.ActivityState.Destroyed;
        splitInstallManager.unregisterListener(installListener);
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        destroyUnity();
        timer.cancel();
        ProgressDialogHelper dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Any ExitAppEvent posted while this activity is registered (between onStart and onStop)
     * closes it.
     */
    @Subscribe
    public void onExitAppEvent(ExitAppEvent event) {
        exitApp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so the launch checks and processIntent see its
        // extras. restartMain arrives here too.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        // The pending native refresh is cancelled so it does not fire while the screen is not
        // visible.
        AppState.get().activityState = AppState.ActivityState.Paused;
        CountDownTimer countdown = adCountdown;
        if (countdown != null) {
            countdown.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Each resume marks the home screen current, checks for a deep link, schedules the daily
        // receiver and changes labels to the current language.
        AppState.get().activityState = AppState.ActivityState.Resumed;

        TrackingHelper.setCurrentScreen(this, "home");
        TrackingHelper.setCurrentDetail(this, "");

        refreshExtras();
        fetchDeepLink();

        DailyReceiver.schedule(this);
        refreshStringsForCurrentLanguage();
        // After the language screen returns, onboarding is recorded as shown, and the home native
        // is displayed now if onboarding is off.
        if (languageReturned) {
            if (!OnboardingConfigHelper.isOnboardingEnabled(this)) {
                displayNativeAd();
            }
            SessionHelper.onOnboardingShown(this);
        }
        // A startup ad that was put off while paused is shown now. With no ad ready, the home
        // screen reveal is queued instead.
        if (pendingFullscreenAd) {
            pendingFullscreenAd = false;
            if (fullscreenAd.isLoaded()) {
                fullscreenAd.show();
            } else if (viewModel.isInterstitialReady()) {
                showInterstitialActivity();
            } else {
                pendingStartApp = true;
            }
        }
        // The put-off reveal runs the same checks as the main-thread step in startApp: overlay
        // permission, then the reward flow, and then the home screen.
        if (pendingStartApp) {
            if (askForDrawPermissionIfNeeded()) {
                waitForOverlayPermission();
                pendingStartApp = true;
                return;
            }
            if (isLaunchedFromReward()) {
                processRewardPopupIntent();
                pendingStartApp = true;
                return;
            }
            pendingStartApp = false;
            hideStartLoading();
            showAppScreen();
        }
        // The buttons are turned back on on each resume, undoing disableButtons.
        enableButtons();
        updateRewardViews();
        if (wallpaperSetPending) {
            wallpaperSetPending = false;
            Toast.makeText(this, R.string.wallpaper_set_success, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means ExitAppEvent is handled only
        // while the activity is visible.
        EventBus.getDefault().register(this);
        AppVisibilityTracker.onStart(this);
        // Reward state changes update the views until onStop, when AutoDispose ends the
        // subscription.
        rewardsViewModel.getUiState()
                .filter(state -> isNotConsumed(state))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(state -> onRewardUiState(state), Main::logUiStateError);
        // Read as (both off) or adDisplayed: the native is shown when there is no language or
        // onboarding step, or when one has already been displayed.
        if (!OnboardingConfigHelper.isOnboardingEnabled(this) && !OnboardingConfigHelper.isLanguageEnabled(this)
                || adDisplayed) {
            displayNativeAd();
        }
        // A reveal that was put off hides the splash now, before onResume shows the home screen.
        if (pendingStartApp) {
            hideStartLoading();
        }
    }

    @Override
    public void onStop() {
        // Releases the lifecycle helper on each stop.
        EventBus.getDefault().unregister(this);
        AppVisibilityTracker.onStop(this);
        AppLifecycleHelper helper = this.lifecycleHelper;
        if (helper != null) {
            helper.release();
        }
        super.onStop();
    }

    /**
     * Hides the loading overlay, stops the splash animations and hides the loading screen if the
     * layout has one.
     */
    public void hideStartLoading() {
        Log.d(TAG, "hideStartLoading ");
        loadingOverlay.setVisibility(View.GONE);
        hideAnim();
        View loading = findViewById(R.id.loadingScreen);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Only the static loader is hidden. The loading overlay stays up.
     */
    public void hideStaticLoading() {
        staticLoading.setVisibility(View.GONE);
    }

    // Restarts the animator set after each run until it is cancelled.
    private static class CancelableAnimatorListener extends AnimatorListenerAdapter {
        /**
         * Set by onAnimationCancel, so the onAnimationEnd that follows a cancel does not restart
         * the set.
         */
        boolean cancelled = false;
        private AnimatorSet set;

        public CancelableAnimatorListener(AnimatorSet set) {
            this.set = set;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // The listener also detaches itself, so the next start needs a fresh listener.
            // startRewardHintAnimation adds one.
            cancelled = true;
            set.removeListener(this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A set that finished normally is started again, which makes the hint loop.
            if (!cancelled) {
                set.start();
            }
        }
    }

    /**
     * Marker event. An instance posted on the default EventBus finishes this activity through
     * onExitAppEvent.
     */
    public static class ExitAppEvent {
    }
}
