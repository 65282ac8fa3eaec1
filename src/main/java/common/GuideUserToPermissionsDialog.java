package common;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

/**
 * Shown after a permission was denied: tells the user how to grant the permissions in the app's
 * settings and opens them there, for a result, so that the screen under it checks them again.
 */
public class GuideUserToPermissionsDialog extends DialogFragment {
    private static final int REQUEST_CODE_SETTINGS = 1338;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.guide_permissions_title)
                .setMessage(R.string.guide_permissions_message)
                .setPositiveButton(R.string.guide_permissions_open_settings, (dialog, which) -> openSettings())
                .setNegativeButton(R.string.caller_promo_close, null)
                .create();
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireContext().getPackageName(), null));
        requireActivity().startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }
}
