package com.privolor.keyboard.data;

import android.content.Context;

import com.google.gson.Gson;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.livewallpaper.data.AppAttrib;

import util.StringUtils;

/**
 * The app's config as last stored (JSON under "pref_key_config" in the default preferences).
 */
public class ConfigResponse {
    private static final String PREF_KEY_CONFIG = "pref_key_config";

    public AppAttrib pairedCSA;
    /** The call-screen app the config promotes. */
    public PromotedAppConfig callscreenApp;
    /** The live wallpaper paired with this theme. */
    public AppAttrib pairedLW;
    /** The keyboard theme paired with this app, with its preview video. */
    public PromotedAppConfig pairedKeyboard;
    /** Base URLs of the content servers, each ending in "/". */
    public String cdn;
    public String resCdn;
    /** Package name of the premium app the home screen offers. */
    public String premiumApp;

    /** True until a stored config has been read. */
    private transient boolean empty = true;

    /**
     * Never null: without a stored config it is an empty one.
     */
    public static ConfigResponse load(Context context) {
        String json = MultiprocessPreferences.getDefaultSharedPreferences(context).getString(PREF_KEY_CONFIG, "");
        if (StringUtils.isEmpty(json)) {
            return new ConfigResponse();
        }
        ConfigResponse config = new Gson().fromJson(json, ConfigResponse.class);
        config.empty = false;
        return config;
    }

    /** Stores the config as fetched (JSON), for load to read. */
    public static void save(Context context, String json) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_CONFIG, json).apply();
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean hasPairedCSA() {
        return pairedCSA != null;
    }

    public boolean hasPairedLW() {
        return pairedLW != null;
    }

    public AppAttrib getPairedWallpaper() {
        return pairedLW;
    }

    public boolean hasPairedKeyboard() {
        return pairedKeyboard != null;
    }

    /** URL of the paired keyboard's preview video. */
    public String getPreviewVideo() {
        return pairedKeyboard.getPreviewVideo();
    }

    public String getCdn() {
        return cdn;
    }

    public String getResCdn() {
        return resCdn;
    }

    public AppAttrib getPairedCallscreen() {
        return pairedCSA;
    }

    public PromotedAppConfig getCallscreenApp() {
        return callscreenApp;
    }
}
