package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import common.PermissionUtils;

/**
 * Follows the phone's call state while the call screen or the after-call screen is on, and
 * records each call once it ends (number, start time, missed) in CallScreenSettings, then opens
 * the after-call screen (CallEndDialog) when it is on. With both
 * off it stops itself; without the phone permissions it waits until it is started again after
 * they are granted.
 */
public class PhoneCallService extends Service {
    private static final String TAG = "PhoneCallService";

    private TelephonyManager telephonyManager;
    private boolean following;
    private int lastState = TelephonyManager.CALL_STATE_IDLE;
    private String callNumber;
    private long callTime;
    private boolean callMissed;

    private final PhoneStateListener callListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            onCallState(state, phoneNumber);
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, PhoneCallService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, PhoneCallService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!CallScreenSettings.isEnabled(this) && !CallScreenSettings.isAfterCallEnabled(this)) {
            Log.i(TAG, "call screen and after-call screen off: stopping");
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!following && PermissionUtils.hasPhonePermissions(this)) {
            telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
            following = true;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (following) {
            telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
            following = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A call begins when the state leaves idle (ringing: incoming, off-hook: outgoing); an
     * incoming call is missed unless it goes off-hook before it ends.
     */
    private void onCallState(int state, String phoneNumber) {
        if (state == lastState) {
            return;
        }
        if (lastState == TelephonyManager.CALL_STATE_IDLE) {
            callNumber = phoneNumber;
            callTime = System.currentTimeMillis();
            callMissed = state == TelephonyManager.CALL_STATE_RINGING;
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            callMissed = false;
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            CallScreenSettings.setLastCall(this, callNumber, callTime, callMissed);
            if (CallScreenSettings.isAfterCallEnabled(this)) {
                startActivity(new Intent(this, CallEndDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        lastState = state;
    }
}
