package common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privolor.keyboard.theme.supercolor.callscreen.DrawOverAppsHintDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The permissions the call screen and the camera wallpapers need: checks, requests, the watcher that waits for draw-over-apps access, and its hint.
 */
public abstract class PermissionUtils {
    private static final int REQUEST_CODE_CAMERA = 9799;

    private static final String[] PHONE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * The runtime permissions the call screens need: the phone's call state and number, the
     * caller's contact name, and (from API 33) notifications.
     */
    private static String[] getCallScreenPermissions() {
        List<String> permissions = new ArrayList<>(Arrays.asList(PHONE_PERMISSIONS));
        permissions.add(Manifest.permission.READ_CONTACTS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return permissions.toArray(new String[0]);
    }

    public static boolean hasPermissions(Context context) {
        return isGranted(context, getCallScreenPermissions());
    }

    public static void requestPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, getCallScreenPermissions(), requestCode);
    }

    public static boolean hasPhonePermissions(Context context) {
        return isGranted(context, PHONE_PERMISSIONS);
    }

    public static void requestPhonePermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, PHONE_PERMISSIONS, requestCode);
    }

    /**
     * Below API 33 notifications need no runtime permission.
     */
    public static boolean hasNotificationPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || isGranted(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static boolean hasCameraPermission(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
    }

    /**
     * Subscribes to the given check again every second (a deferred check reads the permission
     * anew each time) and emits once, when it reports the permission granted.
     */
    public static Observable<Boolean> watchOverlayPermission(Observable<Boolean> permission) {
        return permission
                .repeatWhen(checked -> checked.delay(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()))
                .filter(granted -> granted)
                .take(1);
    }

    /**
     * Opens the hint that shows which switch grants draw-over-apps access, over the settings
     * screen just opened for it.
     */
    public static void showOverlayPermissionHint(Context context) {
        Intent intent = new Intent(context, DrawOverAppsHintDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
