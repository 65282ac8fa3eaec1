package com.privolor.keyboard.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import appdata.AppConfig;
import config.ServerUrls;
import http.HttpRequest;
import io.reactivex.schedulers.Schedulers;

/**
 * Fetches this app's config from the themes API once per application (process) and stores it
 * (ConfigResponse.load reads it back).
 */
public class ConfigManager {
    /** The package names of the keyboard's themes start with this, then ".", then the theme's short name. */
    public static final String THEME_WAVE_PACKAGE_PREFIX = "com.privolor.keyboard.theme";

    private static final ConfigManager INSTANCE = new ConfigManager();

    public interface OnAvailableListener {
        void onAvailable(ConfigResponse response);
    }

    /** Per application: the fetched config (once a fetch succeeded), the listeners waiting for a fetch. */
    private final Map<Context, ConfigResponse> fetched = new WeakHashMap<>();
    private final Map<Context, List<OnAvailableListener>> waiting = new WeakHashMap<>();

    public static ConfigManager get() {
        return INSTANCE;
    }

    /**
     * Calls the listener back on the main thread with the fetched config: at once when it was fetched
     * already, else when the fetch (started here unless running) succeeds. A failed fetch calls back
     * no one; the next request fetches again.
     */
    public synchronized void onAvailableRequest(Context context, OnAvailableListener listener) {
        Context appContext = context.getApplicationContext();
        ConfigResponse config = fetched.get(appContext);
        if (config != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAvailable(config));
            return;
        }
        List<OnAvailableListener> listeners = waiting.get(appContext);
        if (listeners == null) {
            listeners = new ArrayList<>();
            waiting.put(appContext, listeners);
            Schedulers.io().scheduleDirect(() -> fetch(appContext));
        }
        listeners.add(listener);
    }

    private void fetch(Context context) {
        ConfigResponse config = null;
        try {
            String json = new HttpRequest(ServerUrls.getApiUrl() + "config/" + AppConfig.getShortName(), new HashMap()).execute().getBody();
            // Only a config that parses is stored, so load never meets a broken one.
            if (new Gson().fromJson(json, ConfigResponse.class) != null) {
                ConfigResponse.save(context, json);
                config = ConfigResponse.load(context);
            }
        } catch (Exception e) {
            Log.e("ConfigManager", "fetch", e);
        }
        List<OnAvailableListener> listeners;
        synchronized (this) {
            if (config != null) {
                fetched.put(context, config);
            }
            listeners = waiting.remove(context);
        }
        if (config != null) {
            ConfigResponse available = config;
            for (OnAvailableListener listener : listeners) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onAvailable(available));
            }
        }
    }
}
