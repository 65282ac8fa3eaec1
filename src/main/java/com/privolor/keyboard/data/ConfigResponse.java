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

    public boolean isEmpty() {
        return empty;
    }

    public boolean hasPairedCSA() {
        return pairedCSA != null;
    }

    public AppAttrib getPairedCallscreen() {
        return pairedCSA;
    }

    public PromotedAppConfig getCallscreenApp() {
        return callscreenApp;
    }
}
