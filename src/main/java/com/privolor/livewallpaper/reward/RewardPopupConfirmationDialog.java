/*
 * Shows a daily-reward confirmation popup and routes the user on from it. onCreate sets up the
 * layout, shows the image passed in by the launching intent, wires the confirm button and that
 * image to one listener and the close button to another, and logs a "show_popup" event. Confirming
 * logs "click_ok_popup", claims through RewardChecker, restarts Main as a fresh task and finishes;
 * closing only finishes. The analytics field is set in onCreate before any event is sent, and any
 * exception while building or sending an event is reported and swallowed.
 */
package com.privolor.livewallpaper.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;

import util.CrashReporter;

import rewards.RewardChecker;

import tracking.TrackingHelper;

public class RewardPopupConfirmationDialog extends Activity {



    private FirebaseAnalytics analytics;

    public RewardPopupConfirmationDialog() {
    }

    /**
     * Shared by the positive button and the reward image, so tapping either one claims the reward.
     */
    private final View.OnClickListener confirmClickListener = view -> onConfirmClicked(view);

    private void onConfirmClicked(View view) {

        // Logged before the claim, so the day value in the event is read before
        // RewardChecker.claim runs.
        sendFirebaseEvent("Daily_Reward", "click_ok_popup");

        claimReward();
        Intent intent = new Intent(this, Main.class);
        // NEW_TASK with CLEAR_TASK makes Main the root of a new, emptied task, so back navigation
        // cannot return to this popup; finish() then removes it as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extra_reward_action", true);
        startActivity(intent);
        finish();
    }


    private final View.OnClickListener closeClickListener = view -> onCloseClicked(view);

    private void onCloseClicked(View view) {
        finish();
    }

    private void claimReward() {
        RewardChecker.claim(this);
    }

    /**
     * Falls back to img_chestclosed both when there is no intent and when the intent lacks
     * extra_image_res.
     */
    private int getRewardImageRes() {
        Intent intent = getIntent();
        if (intent == null) {
            return R.drawable.img_chestclosed;
        } else {
            return intent.getIntExtra("extra_image_res", R.drawable.img_chestclosed);
        }
    }

    private void sendFirebaseEvent(String event, String action) {
        try {
            // Every lookup sits inside the try, so a failed or null config, reward info or day
            // lookup skips the event instead of crashing the popup.
            String theme_shortname = TrackingHelper.getAppConfig(this).shortname;
            String theme_icon = RewardChecker.getRewardInfo(this).icon;
            int day_streak = RewardChecker.getCurrentDay(this);
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("shortname", theme_shortname);
            bundle.putString("icon", theme_icon);
            bundle.putString("type", "download_livewallpaper");
            bundle.putInt("day", day_streak);
            analytics.logEvent(event, bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            Log.e("RewardPopupConfirm", "sendFirebaseEvent", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_confirm_open_chest);

        // Touches outside the window do not dismiss it, so the popup ends only through the
        // listeners below or system back.
        this.setFinishOnTouchOutside(false);

        // Must be assigned before the first sendFirebaseEvent call below, otherwise that event is
        // lost in the catch block.
        analytics = FirebaseAnalytics.getInstance(this);

        findViewById(R.id.btnPositive).setOnClickListener(confirmClickListener);

        // reward image
        ImageView rewardImage = findViewById(R.id.confirm_reward_image);
        rewardImage.setImageResource(getRewardImageRes());
        rewardImage.setOnClickListener(confirmClickListener);

        // close button
        findViewById(R.id.confirm_reward_btn_close).setOnClickListener(closeClickListener);
        // set app name
        ((TextView) findViewById(R.id.confirm_reward_app_name)).setText(com.daasuu.ei.R.string.app_name);

        sendFirebaseEvent("Daily_Reward", "show_popup");
    }


}
