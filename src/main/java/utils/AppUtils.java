/*
 * Static helpers: an installed-app check through the package manager, a scan of the device's
 * decoders for H.264 video, and a dialog fragment saying the call screen is on.
 */
package utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import java.util.Arrays;

public abstract class AppUtils {
    public static boolean isAppInstalled(Context context, String packageName) {
        // The check asks for the package's info and treats NameNotFoundException as absent; flags
        // 0 fetch nothing extra.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when the device has a decoder for the preview videos (H.264). */
    public static boolean canPlayVideo(Context context) {
        // The scan stops at the first decoder that lists the AVC type; if no decoder does, the
        // result is false.
        for (MediaCodecInfo codec : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!codec.isEncoder() && Arrays.asList(codec.getSupportedTypes()).contains(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                return true;
            }
        }
        return false;
    }

    /** Tells the user that the call screen is now on. */
    public static void showEnabledDialog(Context context, FragmentManager fragmentManager) {
        new EnabledDialog().show(fragmentManager, "CallScreenEnabledDialog");
    }

    /**
     * A DialogFragment rather than a bare dialog, so the fragment manager can recreate it after a
     * configuration change; that needs a public class with a no-argument constructor.
     */
    public static class EnabledDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.callscreen_enabled_title)
                    .setMessage(R.string.callscreen_enabled_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
