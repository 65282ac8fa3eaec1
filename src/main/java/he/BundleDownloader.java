package he;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import util.StringUtils;

/**
 * Fetches a live wallpaper's Unity asset bundle. A wallpaper's folder is files/&lt;package name&gt;
 * (the stored wallpaper paths name it); its bundle is the file "wallpaperbundle" in it, the name
 * WallpaperUtility tells Unity.
 */
public abstract class BundleDownloader {
    private static final String BUNDLE_FILE = "wallpaperbundle";

    public static class Result {
        public final String error;

        private Result(String error) {
            this.error = error;
        }

        public boolean isSuccess() {
            return error == null;
        }

        public boolean isError() {
            return error != null;
        }
    }

    /** Fetches the bundle at resourceUrl into the wallpaper's folder; runs on the calling thread. */
    public static Result download(Context context, String packageName, String resourceUrl) {
        File folder = new File(context.getFilesDir(), packageName);
        try (InputStream in = new URL(resourceUrl).openStream()) {
            folder.mkdirs();
            Files.copy(in, new File(folder, BUNDLE_FILE).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new Result(null);
        } catch (IOException e) {
            return new Result(resourceUrl + ": " + e);
        }
    }

    public static boolean isBundleAvailable(String wallpaperPath) {
        return StringUtils.isNotEmpty(wallpaperPath) && new File(wallpaperPath, BUNDLE_FILE).isFile();
    }
}
