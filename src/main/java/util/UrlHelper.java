package util;

import android.content.Context;

import ud.ContentPaths;

public abstract class UrlHelper {
    /** The theme's preview video on the server: videos/&lt;short name&gt;.mp4. */
    public static String buildPreviewUrl(Context context, String shortName) {
        return ContentPaths.getServerRoot(context) + "videos/" + shortName + ".mp4";
    }
}
