/*
 * Supplies the base addresses for the content CDN and API. The CDN and resource CDN addresses are
 * read from the default multiprocess preferences under fixed keys, with built-in defaults, while
 * the API address is a constant. The live-wallpaper variants append a path segment directly, so
 * they assume the base ends in a slash, as the defaults do.
 */
package config;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;

import util.StringUtils;

public abstract class ServerUrls {
    public static String getCdnBaseUrl(Context context) {
        return getStoredCdnUrl(context);
    }

    public static String getCdnLiveWallpaperUrl(Context context) {
        return getCdnBaseUrl(context) + "livewallpaper/";
    }

    public static String getApiUrl() {
        return "https://api.themeapp.example/";
    }

    public static String getApiLiveWallpaperUrl() {
        return getApiUrl() + "livewallpaper/";
    }

    public static String getStoredCdnUrl(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString("pref_key_cdn", "https://cdn.themeapp.example/");
    }

    public static String getResCdnUrl(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString("pref_key_res_cdn", "https://cdn.themeapp.example/api/res/");
    }

    private static void setCdnUrl(Context context, String url) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString("pref_key_cdn", url).apply();
    }

    public static void setResCdnUrl(Context context, String url) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString("pref_key_res_cdn", url).apply();
    }

    public static String getDefaultApiUrl() {
        return "https://api.themeapp.example/";
    }

    /**
     * Empty input is ignored, and a URL containing the API images path is replaced by the API
     * base. The preference is written only when the result differs from what is already stored.
     */
    public static void setCdnUrlIfValid(Context context, String url) {
        if (StringUtils.isEmpty(url)) {
        } else {
            String cdnUrl = url;
            if (url.contains("api.themeapp.example/images/")) {
                cdnUrl = "https://api.themeapp.example/";
            }

            if (!cdnUrl.equals(getStoredCdnUrl(context))) {
                setCdnUrl(context, cdnUrl);
            }

        }
    }
}
