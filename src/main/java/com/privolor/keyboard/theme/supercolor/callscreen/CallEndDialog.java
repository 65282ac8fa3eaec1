/*
 * Shows an after-call dialog activity with the last call's details, or a locked panel when
 * permissions are missing. When the permissions are held on create, it reads the last call number,
 * time and missed flag from CallScreenSettings and looks up a contact name. It then shows the call
 * stats with call and message buttons. Otherwise the unlock button requests the permissions, and
 * on a grant refreshPermissionState starts the call service and fills the stats. If no call is
 * recorded, it shows a congrats view or finishes. A native ad arrives through CallerAdViewModel's
 * LiveData and goes into the ad container. Every analytics event is tagged with the AFTER_CALL
 * location.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.livewallpaper.util.EventsConstants.OpenLocation;

import util.StringUtils;

import ads.AdLoadResult;
import ads.AdLoadSuccess;
import ads.NativeAdViewBuilder;

import common.GuideUserToPermissionsDialog;
import common.CallerAdViewModel;
import common.PermissionUtils;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import layouts.CallEndLayout;

public class CallEndDialog extends FragmentActivity {
    //post unlock stats
    private ViewGroup callStatsLayout;
    private ViewGroup dataLayout;
    private ViewGroup callAndMessageLayout;
    private ImageView callerImage;
    private ViewGroup unlockedRewardLayout;

    private View unlockButton;

    private TextView callerIdText;
    private TextView callTimeText;
    private TextView missedCallText;
    /**
     * Both start empty, so if nothing is read bindCallDetails hides the caller line and the
     * buttons fall back to the call log and messages.
     */
    private String callerName = "";
    private String callerNumber = "";
    /**
     * Null until readCallDetails runs; bindCallDetails treats a null or non-numeric value as the
     * current time.
     */
    private String callTimestamp;
    private boolean missed = false;
    private boolean wasShown = false;

    private ImageView callIcon;
    private TextView callButtonText;
    private TextView messageButtonText;

    private RelativeLayout callButton ;
    private RelativeLayout messageButton ;

    //pre unlock XMLs
    private ViewGroup lockedParent;
    private ViewGroup lockedRewardParent;
    private ViewGroup lockedCongratsGroup;

    private FirebaseAnalytics analytics;

    //ad
    private FrameLayout adContainer;
    private View watermarkView;
    private CallerAdViewModel viewModel;

    /**
     * Created in onCreate; its showsReward flag decides between the congrats view and finishing
     * when no call is recorded.
     */
    private CallEndLayout binding;

    /**
     * CLEAR_TOP and SINGLE_TOP reuse an existing Main instead of stacking a new one. The two
     * extras are flags for Main to read.
     */
    private void openMainWithReward() {
        Intent i = new Intent(this, Main.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("extra_skip_startup_ad", true);
        i.putExtra("extra_reward_after_call", true);

        startActivity(i);
    }

    private void openCallLog() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setType(CallLog.Calls.CONTENT_TYPE);
        startActivity(intent);
    }

    /**
     * NEW_TASK with CLEAR_TASK clears the task Main starts in, so it opens as a fresh root.
     */
    private void openCallScreenThemes() {
        Intent intent = new Intent(this, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extra_skip_startup_ad", true);
        intent.putExtra("extra_open_call_screen_themes", true);
        startActivity(intent);
    }

    /**
     * ACTION_DIAL only fills the dialer with the number; the user still has to place the call.
     */
    private void dialNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        startActivity(intent);
    }

    /**
     * The display name falls back to the raw number when no contact matches. On an exception the
     * error is only logged, so the fields keep their earlier values.
     */
    private void readCallDetails() {
        try {
            callerNumber = CallScreenSettings.getLastCallNumber(this);
            callTimestamp = CallScreenSettings.getLastCallTime(this);
            missed = CallScreenSettings.isLastCallMissed(this);
            String name = lookupContactName(this, callerNumber);
            if (StringUtils.isEmpty(name)) {
                callerName = callerNumber;
            } else {
                callerName = name;
            }
        } catch (Exception e) {
            Log.e("CallEndDialog", "readCallDetails", e);
        }
    }

    private void startCallService() {
        PhoneCallService.start(this.getApplicationContext());
    }

    /**
     * Unlike the promo dialog, the location here is fixed to AFTER_CALL rather than read from the
     * intent.
     */
    private void sendFirebaseEvent(String event, String action) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("location", OpenLocation.AFTER_CALL.getKey());

            getAnalytics(this).logEvent(event, bundle);
        } catch (Exception e) {
            Log.e("CallEndDialog", "sendFirebaseEvent", e);
            util.CrashReporter.logException(e);
        }
    }

    private void showGuideDialog() {
        new GuideUserToPermissionsDialog().show(getSupportFragmentManager(), "GuideUserToPermissionsDialog");
    }

    /**
     * GONE removes the locked panel from the layout, so the stats take its space.
     */
    private void setLockedVisible(boolean visible) {
        lockedParent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each view is touched only when the current layout contains it.
     */
    private void showRewardUnlocked() {
        if (null != lockedCongratsGroup) {
            lockedCongratsGroup.setVisibility(View.VISIBLE);
        }

        if (null != unlockButton) {
            unlockButton.setVisibility(View.GONE);
        }
    }

    /**
     * The stats and data groups are null-checked, while the caller image and the call/message row
     * are used directly.
     */
    private void setCallStatsVisible(boolean visible) {
        if (null != callStatsLayout) {
            callStatsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        callerImage.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (null != dataLayout) {
            dataLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        callAndMessageLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The observer is tied to this activity's lifecycle, and LiveData delivers the latest result
     * again when the activity becomes active.
     */
    private void observeViewModel() {
        viewModel.getAdResult().observe(this, this::onAdStateChanged);
    }

    /**
     * The timestamp is parsed as epoch milliseconds and shown as "HH:mm" in the default time zone,
     * for example "14:05". Long.parseLong throws NumberFormatException for null or text, which
     * falls back to the current time. The missed text and colour are set only for missed calls. An
     * empty number switches the buttons to call log and messages.
     */
    private void bindCallDetails() {
        if (StringUtils.isEmpty(callerName)) {
            callerIdText.setVisibility(View.GONE);
        } else {
            callerIdText.setVisibility(View.VISIBLE);
            callerIdText.setText(callerName);
        }

        DateTime dateTime;
        try {
            dateTime = new DateTime(Long.parseLong(callTimestamp));
        } catch (NumberFormatException e) {
            dateTime = new DateTime(DateTimeZone.getDefault());
        }

        String timeOfCall = dateTime.toString("HH:mm", Locale.getDefault());
        callTimeText.setText(getString(R.string.caller_stats_time_of_call, timeOfCall));

        if (missed) {
            missedCallText.setText(R.string.caller_stats_call_missed);
            missedCallText.setTextColor(ContextCompat.getColor(this, R.color.text_pink));
        }

        if (StringUtils.isEmpty(callerNumber)) {
            callButtonText.setText(R.string.caller_stats_call_log);
            callIcon.setImageResource(R.drawable.ic_call_log);
            messageButtonText.setText(R.string.caller_stats_messages);
        } else {
            callButtonText.setText(R.string.caller_stats_call);
            callIcon.setImageResource(R.drawable.ic_call);
            messageButtonText.setText(R.string.caller_stats_message);
        }
    }

    /**
     * Queries the contacts phone-lookup filter URI with the encoded number and returns the first
     * row's display name. It returns null for an empty number, a null cursor or no match. The
     * cursor is closed before returning.
     */
    public static String lookupContactName(final Context context, final String number) {
        if (StringUtils.isEmpty(number)) {
            return null;
        }

        final ContentResolver contentResolver = context.getContentResolver();
        final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        final Cursor contactLookupCursor = contentResolver.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (contactLookupCursor == null) {
            return null;
        }

        String name = null;
        if (contactLookupCursor.moveToFirst()) {
            name = contactLookupCursor.getString(contactLookupCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        if (!contactLookupCursor.isClosed()) {
            contactLookupCursor.close();
        }

        return name;
    }

    /**
     * Does nothing until every permission is held, so it can run after any activity result.
     * Details are read only after the service starts and the event is sent.
     */
    private void refreshPermissionState() {
        if (!PermissionUtils.hasPermissions(this)) {
            return;
        }

        //start the service
        startCallService();

        sendFirebaseEvent("Caller_Animations_Dialog", "call_status_dialog_activated");

        // onCreate read nothing without the permissions, so the last call is read now.
        readCallDetails();
        if (StringUtils.isEmpty(callerNumber)) {
            //no recent call
            if (binding.showsReward) {
                // The layout variant with a reward shows the congrats group and hides the unlock
                // button; otherwise there is nothing to show, so the dialog closes.
                showRewardUnlocked();
            } else {
                finish();
            }
            return;
        }

        bindCallDetails();
        setLockedVisible(false);
        setCallStatsVisible(true);
    }

    /**
     * Looks up the guide dialog by the tag used in showGuideDialog and dismisses it only if it is
     * that type. Failures are logged, not thrown.
     */
    private void dismissPermissionDialog() {
        try {
            Fragment f = getSupportFragmentManager().findFragmentByTag("GuideUserToPermissionsDialog");
            if (null == f) {
                return;
            }

            if (f instanceof GuideUserToPermissionsDialog) {
                GuideUserToPermissionsDialog ask = (GuideUserToPermissionsDialog) f;
                ask.dismiss();
            }
        } catch (Exception e) {
            Log.e("CallEndDialog", "dismissAskForPermissionDialog", e);
        }
    }

    /**
     * Clearing the container first makes a repeated result replace the previous ad instead of
     * stacking a second one. The watermark is revealed only once an ad is shown.
     */
    private void showNativeAd(NativeAd ad) {
        final View adView = new NativeAdViewBuilder(this).build(ad, R.layout.admob_caller_ad);

        adContainer.removeAllViews();
        adContainer.addView(adView);
        if (null != watermarkView) {
            watermarkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after setContentView. Views that some layouts may lack are null-checked before use.
     */
    public void initViews() {
        findViewById(R.id.btnClose).setOnClickListener(this::onCloseClick);

        //data
        dataLayout = (ViewGroup) findViewById(R.id.dataLayout);
        missedCallText = (TextView) findViewById(R.id.missed_call);
        callTimeText = (TextView) findViewById(com.daasuu.ei.R.id.time);
        callerIdText = (TextView) findViewById(R.id.caller_id);
        callerImage = (ImageView) findViewById(R.id.caller_image);

        callAndMessageLayout = (ViewGroup) findViewById(R.id.call_and_message_layout);
        callIcon = (ImageView) findViewById(R.id.caller_icon);
        callButtonText = (TextView) findViewById(R.id.call_button_textview);
        messageButtonText = (TextView) findViewById(R.id.message_textview);

        adContainer = findViewById(R.id.adContainer);
        watermarkView = findViewById(R.id.dialog_call_end_watermark);
        if (null != watermarkView) {
            // INVISIBLE keeps the watermark's space reserved until an ad fills the container.
            watermarkView.setVisibility(View.INVISIBLE);
        }

        messageButton = findViewById(R.id.messageButton);
        callButton = findViewById(R.id.callButton);

        callButton.setOnClickListener(this::onCallClick);
        messageButton.setOnClickListener(this::onMessageClick);


        //xml for already has the reward
        callStatsLayout = (ViewGroup) findViewById(R.id.dialog_call_end_call_stats);

        unlockedRewardLayout = (ViewGroup) findViewById(R.id.dialog_call_end_unlocked_reward);
        unlockedRewardLayout.setVisibility(View.GONE);

        //locked reward xml
        lockedParent = (ViewGroup) findViewById(R.id.dialog_call_end_locked_parent);
        lockedRewardParent = (ViewGroup) findViewById(R.id.dialog_call_end_locked_reward_parent);
        lockedCongratsGroup = (ViewGroup) findViewById(R.id.dialog_call_end_locked_congrats_group);

        ImageView collectGems = (ImageView) findViewById(R.id.dialog_call_end_collect_gems);
        ImageView lockedImage = (ImageView) findViewById(R.id.dialog_call_end_locked_image);

        // Saturation 0 turns the locked preview image grayscale.
        ColorMatrix grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(grayMatrix);
        lockedImage.setColorFilter(colorFilter);

        unlockButton = findViewById(R.id.dialog_call_end_locked_btn_unlock);
        unlockButton.setOnClickListener(this::onEnableClick);

        TextView bottomSettings = (TextView) findViewById(R.id.dialog_call_end_bottom_btn_settings);

        View topSettings = findViewById(R.id.dialog_call_end_top_btn_settings);
        View gemsButton = findViewById(R.id.dialog_call_end_bottom_btn_gems);

        // Both settings buttons share one listener that opens the call screen themes in Main.
        if (null != bottomSettings) {
            bottomSettings.setOnClickListener(settingsClickListener);
            topSettings.setOnClickListener(settingsClickListener);
        }

        if (null != gemsButton) {
            gemsButton.setOnClickListener(this::onGemsClick);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code; refreshPermissionState is a no-op while the permissions are
        // missing.
        super.onActivityResult(requestCode, resultCode, data);

        //redraw this when returning from settings with permission granted
        refreshPermissionState();

        //dismiss potential dialog
        dismissPermissionDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CallEndLayout.create();
        setContentView(binding.layout);

        // The window spans the full screen width and takes only the height its content needs.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(false);

        // The ViewModel and its ad result are kept across configuration changes.
        viewModel = ViewModelProviders.of(this).get(CallerAdViewModel.class);

        initViews();
        observeViewModel();

        // With the permissions held, the stats are shown and filled at once; otherwise only the
        // locked panel shows and nothing is read.
        if (PermissionUtils.hasPermissions(this)) {
            setLockedVisible(false);
            setCallStatsVisible(true);
            readCallDetails();
            bindCallDetails();
            sendFirebaseEvent("Caller_Animations_Dialog", "call_status_dialog_enabled_show");
        } else {
            setLockedVisible(true);
            setCallStatsVisible(false);
            sendFirebaseEvent("Caller_Animations_Dialog", "call_status_dialog_disabled_show");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the contacts request code from onEnableClick is handled.
        if (PERMISSION_CODE_CONTACTS != requestCode) {
            return;
        }

        // An empty array means the request was interrupted, so the state is left as it is.
        if (permissions.length <= 0) {
            Log.d("CallEndDialog", "onRequestPermissionsResult - empty result. Request may have been interrupted.");
            return;
        }

        //handle Negatives
        boolean accessDenied = false;
        // Before API 23 permissions are granted at install, so the denial loop is skipped.
        // refreshPermissionState checks the permissions again anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int grantResult : grantResults) {
                if (PackageManager.PERMISSION_DENIED == grantResult) {
                    accessDenied = true;
                }
            }

            if (accessDenied) {
                showGuideDialog();
                return;
            }
        }

        //all permission were granted
        refreshPermissionState();
    }

    /**
     * The cast assumes a successful result is an AdLoadSuccess. The event name reflects the
     * permission state at the moment the result arrives.
     */
    public void onAdStateChanged(AdLoadResult result) {
        // Ignores null (still loading) results. Every other final result, failed ones included,
        // sends an ad event.
        if (result != null) {
            if (!result.isError() && result.isSuccess()) {
                showNativeAd(((AdLoadSuccess) result).nativeAd);
            }
            sendFirebaseEvent(
                    "Caller_Animations_Dialog",
                    PermissionUtils.hasPermissions(this) ? "call_status_dialog_enabled_ad_show" : "call_status_dialog_disabled_ad_show");
        }
    }

    private FirebaseAnalytics getAnalytics(Context context) {
        if (null == analytics) {
            analytics = FirebaseAnalytics.getInstance(context);
        }

        return analytics;
    }

    private void onSettingsClick(View view) {
        sendFirebaseEvent("Caller_Animations_Dialog", "call_status_dialog_click_settings");
        openCallScreenThemes();
    }

    private void onCloseClick(View view) {
        sendFirebaseEvent("Caller_Animations_Dialog", "call_status_dialog_click_close");
        finish();
    }

    /**
     * Dials the last number when one is known; otherwise opens the call log.
     */
    private void onCallClick(View view) {
        sendFirebaseEvent("Caller_Animations_Dialog", "call_status_dialog_click_call");

        if (StringUtils.isEmpty(callerNumber)) {
            openCallLog();
        } else {
            dialNumber(callerNumber);
        }
    }

    /**
     * With a number known, it opens an sms: URI for that number; otherwise it sends a plain-text
     * share. Both go through a chooser, and a missing handler is logged and reported instead of
     * crashing.
     */
    private void onMessageClick(View view) {
        sendFirebaseEvent("Caller_Animations_Dialog", "call_status_dialog_click_message");

        try {
            if (StringUtils.isNotEmpty(callerNumber)) {
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", callerNumber, null)), getString(R.string.caller_stats_message)));
            } else {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.caller_stats_message)));
            }
        } catch (ActivityNotFoundException e) {
            util.CrashReporter.logException(e);
            Log.e("CallEndDialog", "messageButton", e);
        }
    }

    /**
     * The answer comes back in onRequestPermissionsResult under this same request code.
     */
    private void onEnableClick(View view) {
        sendFirebaseEvent("Caller_Animations_Dialog", "call_status_dialog_click_enable");
        PermissionUtils.requestPermissions(CallEndDialog.this, PERMISSION_CODE_CONTACTS);
    }

    /**
     * Opens Main with the reward extras, then closes this dialog so it does not stay behind Main.
     */
    private void onGemsClick(View view) {
        sendFirebaseEvent("Caller_Animations_Dialog", "call_status_dialog_click_gems30");
        openMainWithReward();
        finish();
    }


    /**
     * Request code that onRequestPermissionsResult matches before it handles a result.
     */
    private static final int PERMISSION_CODE_CONTACTS = 1337;

    private View.OnClickListener settingsClickListener = CallEndDialog.this::onSettingsClick;
}
