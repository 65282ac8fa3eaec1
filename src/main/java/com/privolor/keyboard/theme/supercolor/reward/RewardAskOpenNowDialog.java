/*
 * Shows a two-button alert asking whether to open the reward now, and passes the chosen button, as
 * a Result, to a listener set by newInstance. Building the dialog flags the ask as shown through
 * TrackingHelper. Each button's click goes through deliver, which skips a missing listener and
 * logs any exception the listener throws instead of letting it propagate.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import io.reactivex.functions.Consumer;

import tracking.TrackingHelper;
import util.CrashReporter;

/**
 * Asks whether to open the daily reward now; the answer goes to the listener. Showing it records
 * that the ask was shown.
 */
public class RewardAskOpenNowDialog extends DialogFragment {

    public enum Result {
        BUTTON_POSITIVE,
        BUTTON_NEGATIVE
    }

    /** Not kept when the dialog is recreated. */
    private Consumer<Result> listener;

    /**
     * The listener is kept in a field rather than in the arguments, so newInstance is the only
     * place that sets it.
     */
    public static RewardAskOpenNowDialog newInstance(Consumer<Result> listener) {
        RewardAskOpenNowDialog dialog = new RewardAskOpenNowDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This runs every time the dialog is built, including after recreation, so the flag is set
        // again then.
        TrackingHelper.setRewardAskShown(requireContext(), true);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.reward_ask_title)
                .setMessage(R.string.reward_ask_message)
                .setPositiveButton(R.string.reward_ask_open_now, (dialog, which) -> deliver(Result.BUTTON_POSITIVE))
                .setNegativeButton(R.string.reward_ask_later, (dialog, which) -> deliver(Result.BUTTON_NEGATIVE))
                .create();
    }

    private void deliver(Result result) {
        // After recreation the listener is null, and the click is dropped with no answer
        // delivered.
        if (listener == null) {
            return;
        }
        try {
            listener.accept(result);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
