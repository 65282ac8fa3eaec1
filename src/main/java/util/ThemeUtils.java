package util;

public abstract class ThemeUtils {
    /** A theme's short name is the last part of its package name. */
    public static String getShortnameFromPackage(String packageName) {
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }
}
