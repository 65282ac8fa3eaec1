package device;

import android.content.Context;
import android.content.pm.PackageInfo;

public abstract class PackageUtils {
    /** How many other installed apps have a package name starting with the prefix; this app is not counted. */
    public static int countInstalledWithPrefix(Context context, String prefix) {
        int count = 0;
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.startsWith(prefix) && !info.packageName.equals(context.getPackageName())) {
                count++;
            }
        }
        return count;
    }
}
