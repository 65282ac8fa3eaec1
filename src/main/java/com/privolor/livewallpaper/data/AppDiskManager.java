package com.privolor.livewallpaper.data;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded content is kept on the device: each call screen's files in its own folder,
 * callerthemes/&lt;short name&gt; under the app's files.
 */
public abstract class AppDiskManager {
    public static File getCallerThemeDir(Context context, String shortname) {
        return new File(new File(context.getFilesDir(), "callerthemes"), shortname);
    }

    /** True once the call screen's files are on the device. */
    public static boolean callerThemeExists(Context context, String shortname) {
        String[] files = getCallerThemeDir(context, shortname).list();
        return files != null && files.length > 0;
    }
}
