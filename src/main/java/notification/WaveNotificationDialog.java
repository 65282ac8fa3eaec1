/*
 * Builds a plain alert from a WaveNotification passed as a serializable argument. It shows the
 * notification's title and message with a single button that only closes the dialog.
 */
package notification;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

/**
 * Shows the notification the app was opened from (argument "extra_notification_data"): its title
 * and message.
 */
public class WaveNotificationDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The argument must be set before the dialog is created. A missing argument gives null,
        // and reading the title then throws.
        WaveNotification notification = (WaveNotification) requireArguments().getSerializable("extra_notification_data");
        return new AlertDialog.Builder(requireContext())
                .setTitle(notification.title)
                .setMessage(notification.message)
                .setPositiveButton(R.string.wave_notification_ok, null)
                .create();
    }
}
