package notification;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

import common.PermissionUtils;

/**
 * The app's notifications: the permission to post them (asked for from Android 13 on) and the
 * analytics of a notification the user acted on.
 */
public class NotificationHelper {
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 9800;

    public static boolean shouldRequestPermission(Context context) {
        return !PermissionUtils.hasNotificationPermission(context);
    }

    public void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                NOTIFICATION_PERMISSION_REQUEST_CODE);
    }

    /** The event's parameters: what the user did and which notification it was. */
    public static Bundle buildEventBundle(String action, WaveNotification notification) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("type", notification.actionType);
        bundle.putString("screen", notification.screen);
        return bundle;
    }
}
