package util;

public abstract class StringUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** A full package name has dots ("com.example.app"); a short name has none. */
    public static boolean isFullPackageName(String name) {
        return name.contains(".");
    }
}
