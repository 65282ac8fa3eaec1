/*
 * Static getters and setters over one preferences file, "callscreen_settings", opened through
 * MultiprocessPreferences so that each read reloads what another process wrote. Every setter
 * writes with apply(). Defaults differ by key: the after-call screen and the overlay prompt
 * default to on, and every other flag defaults to off or empty. refreshConfig fills the selected
 * call screen from the stored config only when no selection is stored.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;

import com.privolor.keyboard.data.ConfigResponse;

import util.StringUtils;

/**
 * The call screen's settings, kept in the "callscreen_settings" preferences that every process
 * reads alike (the call screen, the after-call screen and PhoneCallService).
 */
public abstract class CallScreenSettings {
    /**
     * These are the key names in the stored file; renaming one makes existing installs read that
     * key's default.
     */
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_WAIT_LIST = "wait_list";
    private static final String KEY_FIRST_TIME_SHOWN = "first_time_shown";
    private static final String KEY_REWARD_GIVEN = "reward_given";
    private static final String KEY_AFTER_CALL_ENABLED = "after_call_enabled";
    private static final String KEY_SELECTED_CALLSCREEN = "selected_callscreen";
    private static final String KEY_LAST_CALL_NUMBER = "last_call_number";
    private static final String KEY_LAST_CALL_TIME = "last_call_time";
    private static final String KEY_LAST_CALL_MISSED = "last_call_missed";
    private static final String KEY_ASK_OVERLAY = "ask_overlay";
    private static final String KEY_ANIMATIONS_ENABLED = "animations_enabled";
    private static final String KEY_FIRST_SETUP_COMPLETE = "first_setup_complete";
    private static final String KEY_CALLER_ACTIVATED = "caller_activated";

    /**
     * Builds a new wrapper on each call; this class keeps no preferences instance between calls.
     */
    private static MultiprocessPreferences.MultiprocessSharedPreferences getPrefs(Context context) {
        return MultiprocessPreferences.getSharedPreferences(context, "callscreen_settings");
    }

    /**
     * apply() returns before the value reaches disk, so a read from another process right
     * afterwards may still see the old value.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_ENABLED, enabled);
    }

    /**
     * Turned on from the settings screen: the service starts following calls.
     */
    public static void onEnabled(Context context) {
        // Writes nothing itself: PhoneCallService reads the stored switches on start and stops
        // when both the call screen and the after-call screen are off.
        PhoneCallService.start(context);
    }

    public static boolean isInWaitList(Context context) {
        return getPrefs(context).getBoolean(KEY_WAIT_LIST, false);
    }

    public static void setFirstTimeShown(Context context, boolean shown) {
        putBoolean(context, KEY_FIRST_TIME_SHOWN, shown);
    }

    public static void setRewardGiven(Context context, boolean given) {
        putBoolean(context, KEY_REWARD_GIVEN, given);
    }

    /**
     * On unless turned off: the after-call screen also shows to users who have not turned the
     * call screen on.
     */
    public static boolean isAfterCallEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_AFTER_CALL_ENABLED, true);
    }

    public static void setAfterCallEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_AFTER_CALL_ENABLED, enabled);
    }

    public static String getSelectedCallscreen(Context context) {
        // Returns "" when nothing was selected; refreshConfig treats that as unset and fills it.
        return getPrefs(context).getString(KEY_SELECTED_CALLSCREEN, "");
    }

    public static void setSelectedCallscreen(Context context, String shortname) {
        getPrefs(context).edit().putString(KEY_SELECTED_CALLSCREEN, shortname).apply();
    }

    public static String getLastCallNumber(Context context) {
        return getPrefs(context).getString(KEY_LAST_CALL_NUMBER, "");
    }

    /** When the last call began, epoch milliseconds as text; empty before the first call. */
    public static String getLastCallTime(Context context) {
        return getPrefs(context).getString(KEY_LAST_CALL_TIME, "");
    }

    public static boolean isLastCallMissed(Context context) {
        return getPrefs(context).getBoolean(KEY_LAST_CALL_MISSED, false);
    }

    public static void setLastCall(Context context, String number, long time, boolean missed) {
        // All three keys go through one editor and one apply(), so the number, time and missed
        // flag are stored together. The time is stored as text, so 12345L becomes "12345".
        getPrefs(context).edit()
                .putString(KEY_LAST_CALL_NUMBER, number)
                .putString(KEY_LAST_CALL_TIME, String.valueOf(time))
                .putBoolean(KEY_LAST_CALL_MISSED, missed)
                .apply();
    }

    public static boolean shouldAskOverlay(Context context) {
        // Defaults to true, so the overlay prompt keeps being asked until setAskOverlay(false) is
        // stored.
        return getPrefs(context).getBoolean(KEY_ASK_OVERLAY, true);
    }

    public static void setAskOverlay(Context context, boolean ask) {
        putBoolean(context, KEY_ASK_OVERLAY, ask);
    }

    public static boolean isAnimationsEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_ANIMATIONS_ENABLED, false);
    }

    public static boolean isFirstSetupComplete(Context context) {
        return getPrefs(context).getBoolean(KEY_FIRST_SETUP_COMPLETE, false);
    }

    public static void setFirstSetupComplete(Context context, boolean complete) {
        putBoolean(context, KEY_FIRST_SETUP_COMPLETE, complete);
    }

    public static void setCallerActivated(Context context, boolean activated) {
        putBoolean(context, KEY_CALLER_ACTIVATED, activated);
    }

    /**
     * Takes the call screen the stored config pairs with this app as the selected one, unless one
     * was selected already.
     */
    public static void refreshConfig(Context context) {
        ConfigResponse config = ConfigResponse.load(context);
        // A stored selection is never replaced here. Only an unset or empty one takes the
        // shortname of the paired call screen, and only when the config has one.
        if (config.hasPairedCSA() && StringUtils.isEmpty(getPrefs(context).getString(KEY_SELECTED_CALLSCREEN, ""))) {
            setSelectedCallscreen(context, config.pairedCSA.shortname);
        }
    }
}
