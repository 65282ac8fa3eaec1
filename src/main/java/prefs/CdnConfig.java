package prefs;

import android.content.Context;

import config.ServerUrls;
import util.StringUtils;

/**
 * Takes the content servers' base URLs from the fetched config; an empty one leaves the stored URL.
 */
public abstract class CdnConfig {
    public static void setCdn(Context context, String url) {
        ServerUrls.setCdnUrlIfValid(context, url);
    }

    public static void setResCdn(Context context, String url) {
        if (StringUtils.isNotEmpty(url)) {
            ServerUrls.setResCdnUrl(context, url);
        }
    }
}
