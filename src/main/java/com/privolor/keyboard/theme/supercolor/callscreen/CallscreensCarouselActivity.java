/*
 * Shows call screens in a horizontal swiping carousel with video previews, a native ad beneath it
 * and one button that either downloads the selected call screen or applies it. The list comes from
 * a repository on an IO thread and fills the adapter. From then on, the item-changed listener
 * records the selection, relabels the button and asks for an ad, while onResourceLoaded records
 * each position's load state. An ad is shown only while the selected position has a load state
 * other than Error, and showing one starts a countdown that can enable preroll ads. Applying needs
 * the draw-over-apps permission and, on Android 12 and later, phone permissions, and that flow
 * runs through onRequestPermissionsResult, onResume and an overlay watcher that restarts the
 * activity.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.data.CallScreen;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;
import com.privolor.keyboard.theme.supercolor.videocarousel.ResourceLoadedState;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import ads.AdLoadResult;
import ads.AdLoadSuccess;
import ads.AdManager;
import ads.FullWidthNativeAdViewBuilder;
import ads.NativeAdViewBuilder;

import callscreens.CallScreensCarouselAdapter;
import callscreens.CallScreensViewModel;
import common.PermissionUtils;

import helpers.NativeAdViewModel;
import carousel.ResourceLoadListener;

import session.SessionState;

import datasource.CallScreensRepository;

import download.DownloadCallerThemeDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kohii.v1.core.Manager;
import kohii.v1.core.Scope;
import kohii.v1.exoplayer.Kohii;
import kohii.v1.media.VolumeInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import session.ScreenTracker;

import tracking.TrackingHelper;

import util.DisplayUtils;
import util.StringUtils;
import util.ThemeUtils;

import utils.AppUtils;

/**
 * The activity is handed to the adapter in onCreate, and onResourceLoaded is its
 * ResourceLoadListener callback, which feeds loadStates, the map that gates every ad display.
 */
public class CallscreensCarouselActivity extends AppCompatActivity implements ResourceLoadListener {


    private DiscreteScrollView carouselView;
    private CallScreensCarouselAdapter adapter;
    private ViewGroup nativeAdContainer;
    private View loadingContainer;
    private View toolbar;
    private TextView titleView;
    private ImageView backButton;
    private CallScreensViewModel viewModel;
    private NativeAdViewModel nativeAdViewModel;
    private NativeAdViewBuilder standardAdFactory;
    private FullWidthNativeAdViewBuilder fullWidthAdFactory;
    private FirebaseAnalytics firebaseAnalytics;
    private CallScreen selectedCallScreen;
    private TextView downloadButton;
    private ActionBar actionBar;
    /**
     * Created lazily by getOverlayPermissionState with FALSE, and set to TRUE each time the
     * overlay settings screen is requested.
     */
    private MutableLiveData overlayPermissionState;
    private Kohii kohii;
    /**
     * Set only on Android 12 and later when phone permissions are granted but overlay is not;
     * onResume consumes it to open the overlay settings once.
     */
    private boolean awaitingOverlayPermission;
    /**
     * Holds only the call-screen list subscription; ad and overlay subscriptions are bound to the
     * lifecycle through AutoDispose instead.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The current ad subscription, disposed before a new one starts so only the latest selection's
     * ad request can deliver.
     */
    private Disposable nativeAdDisposable;
    private Disposable overlayPermissionDisposable;
    /**
     * Raw list whose elements are cast to CallScreen on selection; it is replaced only by a
     * non-empty repository result.
     */
    private List callScreens = new ArrayList<>();
    /**
     * -1 means nothing selected yet; this index is the key for every loadStates lookup.
     */
    private int selectedIndex = -1;
    /**
     * Only one countdown exists at a time; startAdCountdown cancels the previous one before
     * creating another.
     */
    private CountDownTimer adTimer;
    /**
     * Picks the full-width ad builder over the standard one in displayNativeAd; set only by the
     * FULL_WIDTH variation.
     */
    private boolean fullWidthAds = false;

    /**
     * Default ad layout, kept unless the variation switch in onCreate picks another.
     */
    private int adLayoutRes = R.layout.admob_native_carousel_rounded_corners_ad_label_no_bg;

    private DiscreteScrollView.OnItemChangedListener itemChangedListener = (RecyclerView.ViewHolder currentItemHolder, int adapterPosition) -> onItemSelected(currentItemHolder, adapterPosition);
    @Override
    public void onResourceLoaded(int position, ResourceLoadedState state) {
        // Storing the state before the check means a retried loadNativeAd finds it. Example:
        // position 3 is selected before its video reports, so loadNativeAd hides the ad container;
        // when position 3 later reports a non-Error state, the ad is requested here.
        loadStates.put(position, state);

        if (selectedIndex == position) {
            loadNativeAd();
        }

    }

    private final View.OnClickListener downloadClickListener = (View v) -> onDownloadClicked(v);
    /**
     * Maps adapter position to its latest ResourceLoadedState; a missing key means that item has
     * not started loading.
     */
    private HashMap loadStates = new HashMap<>();

    /**
     * The emitted value is ignored: any value from the overlay watcher restarts the activity so
     * the screen reflects the new permission state.
     */
    private void onOverlayPermissionResult(Boolean result) {
        restartActivity();
    }

    private static void logDrawPermissionError(final Throwable throwable) {
       Log.e("KeyboardCarousel", "askForDrawPermissionIfNeeded", throwable);
    }

    /**
     * Completion of the overlay watcher needs no action; only emitted values matter.
     */
    private static void onPermissionFlowDone() {
    }

    /**
     * Any failure of the list load ends the screen: toast, hide the spinner, then finish.
     */
    private void onInternetError(final Throwable throwable) {
        Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG).show();
        loadingContainer.setVisibility(View.GONE);
        finish();
        throwable.printStackTrace();
    }

    private static void logNativeAdError(final Throwable throwable) {
        Log.e("KeyboardCarousel", "getNativeAdStream", throwable);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videocarousel_callscreens);
        setupToolbar();
        hideActionBar();

        // Both view models are scoped to this activity through ViewModelProvider, so they outlive
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(CallScreensViewModel.class);
        nativeAdViewModel = new ViewModelProvider(this).get(NativeAdViewModel.class);
        standardAdFactory = new NativeAdViewBuilder(this);
        fullWidthAdFactory = new FullWidthNativeAdViewBuilder(this);
        kohii = Kohii.get(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);


        carouselView = findViewById(R.id.carousel);
        adapter = new CallScreensCarouselAdapter(this, R.layout.item_videocarousel_callscreen, kohii, this);
        carouselView.setOrientation(DSVOrientation.HORIZONTAL);
        carouselView.setOffscreenItems(2);
        carouselView.setOverScrollEnabled(true);
        // The centred item is drawn at full size and neighbours shrink toward 0.9, scaling about
        // their centre.
        carouselView.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.0f)
                .setMinScale(0.9f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
        carouselView.setAdapter(adapter);
        carouselView.addOnItemChangedListener(itemChangedListener);

        nativeAdContainer = findViewById(R.id.wallpaper_native_ad_container);

        downloadButton = findViewById(R.id.downloadTv);
        downloadButton.setOnClickListener(downloadClickListener);

        loadingContainer = findViewById(R.id.loadingContainer);
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(com.daasuu.ei.R.id.title);
        backButton = findViewById(R.id.back);

        // ROUNDED_CORNERS adds 20dp side padding, FULL_WIDTH removes padding and switches
        // builders, and any other value keeps the default layout and the XML padding.
        switch (AdConfigHelper.getNativeAdVariation()) {
            case ROUNDED_CORNERS: {
                int padding = (int) DisplayUtils.dpToPx(this, 20);
                nativeAdContainer.setPadding(padding, 0, padding, 0);
                adLayoutRes = R.layout.admob_native_carousel_rounded_corners_ad_label_no_bg;
                break;
            }
            case FULL_WIDTH: {
                fullWidthAds = true;
                nativeAdContainer.setPadding(0, 0, 0, 0);
                adLayoutRes = R.layout.admob_native_carousel_full_width_ad_label_no_bg;
                break;
            }
            default:
                break;
        }

        // Any style outside these three leaves the button colours from the layout.
        switch (AdConfigHelper.getDownloadButtonStyle()) {
            case WHITE: {
                downloadButton.setTextColor(getResources().getColor(R.color.black_565656));
                downloadButton.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            }
            case TRANSPARENT: {
                downloadButton.setTextColor(getResources().getColor(R.color.black_565656));
                downloadButton.setBackgroundColor(getResources().getColor(R.color.white_FAFAFA));
                break;
            }
            case BLUE: {
                downloadButton.setTextColor(getResources().getColor(R.color.white));
                downloadButton.setBackgroundColor(getResources().getColor(R.color.cta_blue));
                break;
            }
            default:
                break;
        }

        // The fetch only starts here; items reach the adapter later on the main thread, and
        // selection callbacks follow from that.
        loadCallScreens();

        // Registers the activity with Kohii and makes the carousel a bucket so its players are
        // managed; VolumeInfo(true, 0F) mutes playback across the global scope.
        Manager player = kohii.register(this);
        Manager manager = player.addBucket(carouselView);
        kohii.applyVolumeInfo(new VolumeInfo(true, 0F), manager, Scope.GLOBAL);

        backButton.setOnClickListener(view -> onBackPressed());

        Bundle b = new Bundle();
        b.putString("Screen", "set_wallpaper_carousel");
        firebaseAnalytics.logEvent("Show_Screen", b);
    }

    private void onItemSelected(RecyclerView.ViewHolder currentItemHolder, int position) {
        // The listener can fire again for the same position; returning early avoids a repeated ad
        // load and a duplicate analytics event, once that position's call screen is selected.
        if (selectedIndex == position && selectedCallScreen != null) {
            return;
        }
        selectedIndex = position;
        // A position beyond the loaded list only updates selectedIndex; button, ad and analytics
        // wait for a position that has an item.
        if (position < callScreens.size()) {
            selectedCallScreen = (CallScreen) callScreens.get(position);
            updateDownloadButton();
            loadNativeAd();

            Bundle bundle = new Bundle();
            bundle.putString("cs", selectedCallScreen.getShortname());
            firebaseAnalytics.logEvent("Carousel_Item_Selected", bundle);
        }

    }

    /**
     * Nothing happens until a call screen is selected; after that, whether the theme is on disk
     * decides between applying and downloading.
     */
    private void onDownloadClicked(View v) {
        if ( selectedCallScreen == null ) {
            return;
        }

        // Callscreen is downloaded, check if we have all permissions, or initiate setting
        // Else - just download it
        if ( AppDiskManager.callerThemeExists(this, selectedCallScreen.getShortname()) ) {
            Boolean isOverlayOk = PermissionUtils.canDrawOverlays(this);
            // On Android 12 and later both checks must pass, below that only overlay counts.
            // Example: on Android 12 with overlay granted but phone permissions missing, phone
            // permissions are requested with code 1111 and the method returns; the overlay step
            // follows through onRequestPermissionsResult and onResume.
            boolean allPermissionsGranted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? isOverlayOk && PermissionUtils.hasPhonePermissions(this)
                    : isOverlayOk;
            if ( !allPermissionsGranted ) {
                // if android >= 12 - and we don't have this permission... Ask for it.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionUtils.hasPhonePermissions(this) ) {
                    PermissionUtils.requestPhonePermissions(this, 1111);
                    return;
                }
                // request overlay permission
                if ( ! PermissionUtils.canDrawOverlays(this) ) {
                    // Reached when phone permissions are fine or not needed, so only the overlay
                    // grant is missing.
                    requestOverlayPermission();
                }
            }
            else {
                // if we have all permission, apply callscreen.
                CallScreenSettings.setEnabled(this, true);
                CallScreenSettings.setSelectedCallscreen(this, selectedCallScreen.getShortname());
                // The service is started only after the enabled flag and shortname are stored; the
                // enabled dialog shows at most once per session, and the adapter rebinds all
                // items.
                PhoneCallService.start(this);
                maybeShowDialog();
                adapter.notifyDataSetChanged();
            }
        }
        else {
            // Not on disk yet: the dialog downloads it, and onDownloadEvent relabels the button
            // when the dialog's dismissal event names this shortname.
            DownloadCallerThemeDialog.newInstance(selectedCallScreen.getShortname(), selectedCallScreen.getResources(), selectedCallScreen.getPreview())
                    .show(getSupportFragmentManager(), "DownloadCallerThemeBSD");
        }
    }

    /**
     * The checks run in order: view model present, ad not disabled, selected item's load state
     * present and not Error. Failing any of the last two leaves the container invisible.
     */
    private void loadNativeAd() {
        // We have no model initiated yet. Don't do anything.
        if ( nativeAdViewModel == null ) {
            return;
        }

        if ( hideNativeAdIfUnavailable() ) {
            return;
        }

        ResourceLoadedState loadingState = (ResourceLoadedState) loadStates.get(selectedIndex);
        // This item didn't start to load yet.
        if ( loadingState == null ) {
            nativeAdContainer.setVisibility(View.INVISIBLE);
            return;
        }
        if ( loadingState == ResourceLoadedState.Error) {
            nativeAdContainer.setVisibility(View.INVISIBLE);
            return;
        }

        // Ends a pending request for an earlier selection so its result cannot replace the ad for
        // the current one.
        if ( nativeAdDisposable != null && ! nativeAdDisposable.isDisposed() ) {
            nativeAdDisposable.dispose();
        }
        // Results are delivered on the main thread, and AutoDispose without an explicit event
        // disposes at the lifecycle event opposite to the one current when subscribing, such as
        // onPause after subscribing in onResume.
        nativeAdDisposable = nativeAdViewModel.getNativeAdStream(true)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> displayNativeAd(result),
                        throwable -> logNativeAdError(throwable));

    }

    private void loadCallScreens() {
        loadingContainer.setVisibility(View.VISIBLE);
        // Fetched on an IO thread and delivered on the main thread to either the success or the
        // error handler, and the subscription is kept in disposables for onDestroy.
        disposables.add(CallScreensRepository.getInstance()
                .getCallScreens("", 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onCallScreensLoaded(result),
                        throwable -> onInternetError(throwable)));

    }

    private void requestOverlayPermission() {
        try {
            // The order matters: the state is marked and the watcher started before leaving for
            // the system settings screen (request code 9797), then the hint is shown over it; any
            // exception in the chain is only logged.
            getOverlayPermissionState().setValue(Boolean.TRUE);
            checkOverlayPermission();

            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(myIntent, 9797);

            PermissionUtils.showOverlayPermissionHint(this);
        }
        catch (Exception e) {
            Log.e("KeyboardCarousel", "openDrawOverApps", e);
        }
    }

    private void onCallScreensLoaded(final List result) {

        // A null or empty result toasts, reports to Crashlytics and finishes, and the list and
        // adapter stay unchanged; the spinner is hidden in both cases.
        if ( result == null || result.isEmpty()) {
            Toast.makeText(this, "Error retrieving call screens", Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(new Throwable("CallscreensCarouselActivity: CallScreens list null or empty"));
            finish();
        }

        loadingContainer.setVisibility(View.GONE);
        if (result != null && !result.isEmpty()) {
            callScreens = result;
            adapter.setItems(result);
        }


    }

    /*****************************
     Helper methods
     *****************************/
    private void updateDownloadButton() {
        // Uses the same on-disk check as onDownloadClicked, so the label matches what a tap will
        // do.
        if (selectedCallScreen != null) {
            if (AppDiskManager.callerThemeExists(this, selectedCallScreen.getShortname())) {
                downloadButton.setText(R.string.apply);
            }
            else {
                downloadButton.setText(R.string.download);
            }
        }
    }

    private void restartActivity() {
        Intent i = new Intent(this, CallscreensCarouselActivity.class);
        // With both flags, an instance of this activity already on top of the task receives the
        // intent instead of a second one being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    private void setupToolbar() {
        // Stores actionBar so hideActionBar, called right after in onCreate, can hide it; the app
        // uses its own title and back views instead.
        setSupportActionBar((Toolbar) findViewById(R.id.activity_simple_toolbar));
        actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.nav_callscreens));
    }

    private void maybeShowDialog() {
        // The counter is static in SessionState, so the enabled dialog appears once per session,
        // not once per activity.
        if (SessionState.firstRunDialogCount < 1) {
            SessionState.firstRunDialogCount++;
            AppUtils.showEnabledDialog(this,
                    getSupportFragmentManager());
        }
    }

    private void startAdCountdown(final int counter) {
        // The preroll counter is captured when the ad is shown; after the configured delay in
        // milliseconds preroll is enabled if it reached the threshold. Example: threshold 3 and
        // counter 3 enable preroll when the timer ends; a newer ad cancels this timer first. The
        // 100 ms ticks do nothing.
        long timeToEnablePreroll = AdConfigHelper.getPrerollDelay();
        if (adTimer != null) {
            adTimer.cancel();
        }
        adTimer = new CountDownTimer(timeToEnablePreroll, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if ( counter >= AdConfigHelper.getPrerollThreshold() ) {
                    AdManager.getInstance(CallscreensCarouselActivity.this).getPrerollManager().enablePreroll();
                }
            }
        }.start();
    }

    private boolean hideNativeAdIfUnavailable() {
        boolean hideAd = false;
        try {
            // Hidden only when the user is ad-free and native ads are disabled; an exception
            // counts as not hidden, so ads keep loading.
            hideAd = TrackingHelper.isAdFree(this) && nativeAdViewModel.isNativeAdDisabled();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if ( hideAd && nativeAdContainer != null) {
            nativeAdContainer.removeAllViews();
            nativeAdContainer.setVisibility(View.INVISIBLE);
        }
        return hideAd;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any request code. On Android 12 and later, phone granted but overlay missing
        // starts the service and defers the overlay screen to the next onResume.
        boolean overlayPermissionGranted = PermissionUtils.canDrawOverlays( this);
        boolean phonePermissionsGranted =  PermissionUtils.hasPhonePermissions(this);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && phonePermissionsGranted && !overlayPermissionGranted ) {
            PhoneCallService.start(this);
            awaitingOverlayPermission = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.track(this);

        hideNativeAdIfUnavailable();

        // The flag is cleared before requesting, so the overlay screen opens once per grant.
        if ( awaitingOverlayPermission ) {
            awaitingOverlayPermission = false;
            requestOverlayPermission();
        }

    }

    /**
     * Registered on the event bus while started, so that onDownloadEvent hears the download
     * dialog close.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, matching the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears only the list subscription; AutoDispose ends the others.
        disposables.clear();
        super.onDestroy();
    }

    private void checkOverlayPermission() {
        // One watcher at a time, however often the overlay settings are opened.
        if (overlayPermissionDisposable != null) {
            overlayPermissionDisposable.dispose();
        }
        // Observable.defer calls overlayPermissionObservable on each subscription, so the
        // permission is read then and not when the chain is built. Binding to ON_DESTROY keeps the
        // watcher alive while the user is in settings and the activity is paused or stopped.
        overlayPermissionDisposable = PermissionUtils
                .watchOverlayPermission(Observable.defer(() -> overlayPermissionObservable()))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        result -> onOverlayPermissionResult(result),
                        throwable -> logDrawPermissionError(throwable),
                        () -> onPermissionFlowDone());
    }

    private void displayNativeAd(final AdLoadResult result) {
        Log.d("KeyboardCarousel", "displayNative");
        if ( result.isError() ) {
            // Error loading this native ad. Ignore it.
            Log.d("KeyboardCarousel", "displayNative - error. Skipping.");
            nativeAdContainer.setVisibility(View.INVISIBLE);
            return;
        }

        // If an ad has been initiated, check if it should get displayed.
        ResourceLoadedState loadingState = (ResourceLoadedState) loadStates.get(selectedIndex);
        if ( loadingState == null || loadingState == ResourceLoadedState.Error ) {
            return;
        }

        // Any result that is not an error is treated as AdLoadSuccess.
        com.google.android.gms.ads.nativead.NativeAd nativeAd = ((AdLoadSuccess) result).nativeAd;
        View adView;

        if  (fullWidthAds ) {
            adView = fullWidthAdFactory.build(nativeAd, adLayoutRes, true);
        }
        else {
            adView = standardAdFactory.build(nativeAd, adLayoutRes, true);
        }

        // Replaces any previous ad, so the container never holds more than one.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);
        startAdCountdown(AdManager.getInstance(this).getPrerollManager().getCounter());
    }

    private MutableLiveData getOverlayPermissionState() {
        if (overlayPermissionState == null) {
            overlayPermissionState = new MutableLiveData();
            overlayPermissionState.setValue(Boolean.FALSE);
        }

        return overlayPermissionState;
    }

    private void hideActionBar() {
        if (actionBar == null) {
            return;
        }
        actionBar.hide();
    }

    private Observable<Boolean> overlayPermissionObservable() {
        // Reads the permission at call time; with the defer above, each subscription gets a
        // current value.
        return Observable.just(PermissionUtils.canDrawOverlays(this));
    }


    @Subscribe
    public void onDownloadEvent(final DialogDissmisedEvent downloadEvent) {

        // Events without a package name are ignored; otherwise only the label of a matching
        // selected call screen is refreshed.
        if (downloadEvent == null || StringUtils.isEmpty(downloadEvent.packageName)) {
            return;
        }

        if (selectedCallScreen != null && ThemeUtils.getShortnameFromPackage(downloadEvent.packageName).equals(selectedCallScreen.getShortname())) {
            updateDownloadButton();
        }
    }
}
