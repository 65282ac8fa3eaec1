/*
 * Dialogs of the reward and rating flows, each opened by a static helper that creates a fresh
 * instance and shows it under a fixed tag. DailyRewardDialog inflates its own layout with open and
 * close buttons. Its open button hands over to a separate confirmation activity showing the closed
 * chest. RatingDialog builds an AlertDialog whose buttons either open the theme's store page or
 * decline. Each of the two buttons reports the choice to Firebase Analytics as a "buttonClick"
 * event.
 */
package de;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.livewallpaper.reward.RewardPopupConfirmationDialog;

import appdata.AppConfig;

/**
 * The dialogs of the reward and rating flows: the daily-reward dialog and the rating dialog.
 */
public abstract class RewardDialogs {

    /** The daily-reward dialog, which opens the popup for the day's chest. */
    public static void showRewardDialog(FragmentManager fragmentManager) {
        // The tag names the fragment in the manager. A second call while one is shown adds another
        // instance, because nothing here checks for the tag first.
        new DailyRewardDialog().show(fragmentManager, "DailyRewardDialog");
    }

    /** Asks for a rating of the theme; OK opens its store page. */
    public static void showRatingDialog(Activity activity, FragmentManager fragmentManager) {
        new RatingDialog().show(fragmentManager, "RatingDialog");
    }

    public static class DailyRewardDialog extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_daily_reward, container, false);
            view.findViewById(R.id.daily_reward_open).setOnClickListener(this::onOpenClick);
            view.findViewById(R.id.daily_reward_close).setOnClickListener(v -> dismiss());
            return view;
        }

        private void onOpenClick(View v) {
            Intent intent = new Intent(requireContext(), RewardPopupConfirmationDialog.class);
            // The closed-chest drawable travels as an int resource id under the plain string key
            // "extra_image_res".
            intent.putExtra("extra_image_res", R.drawable.img_chestclosed);
            startActivity(intent);
            // Dismissing after the start keeps the daily-reward dialog from still being on screen
            // when the user comes back from the popup.
            dismiss();
        }
    }

    public static class RatingDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.rateapp)
                    .setMessage(R.string.ifyoulike)
                    .setPositiveButton(R.string.text_ok, (dialog, which) -> {
                        // The store link is built from AppConfig's package name, so it always
                        // points at this theme's own page.
                        Main.openURL(requireContext(), "market://details?id=" + AppConfig.getPackageName());
                        logClick("rate_theme_ok");
                    })
                    .setNegativeButton(R.string.nothanks, (dialog, which) -> logClick("rate_theme_cancel"))
                    .create();
        }

        /**
         * The event carries only an "action" value: "rate_theme_ok" or "rate_theme_cancel".
         * Closing the dialog with back or by tapping outside calls neither button listener, so
         * nothing is logged then.
         */
        private void logClick(String action) {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            FirebaseAnalytics.getInstance(requireContext()).logEvent("buttonClick", bundle);
        }
    }
}
