package ud;

import android.content.Context;

import config.ServerUrls;

/**
 * The two roots content is read from: the content bundled with the app (its assets) and the
 * server's, both ending in "/".
 */
public abstract class ContentPaths {
    public static String getDefaultRoot(Context context) {
        return "file:///android_asset/";
    }

    public static String getServerRoot(Context context) {
        return ServerUrls.getCdnBaseUrl(context);
    }
}
