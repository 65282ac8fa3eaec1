/*
 * Checks that countInstalledWithPrefix counts installed packages whose names start with a prefix;
 * it finds 0 before anything is installed.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {
    @Test
    public void countsTheOtherAppsWithThePrefixNotThisOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, PackageUtils.countInstalledWithPrefix(context, "com.privolor.keyboard"));
        // Two of these three start with com.privolor.keyboard, one of them equal to the prefix
        // itself, so the count is 2; com.privolor.livewallpaper does not match.
        for (String name : new String[] {"com.privolor.keyboard", "com.privolor.keyboard.theme.neonglowkeyboard", "com.privolor.livewallpaper"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        assertEquals(2, PackageUtils.countInstalledWithPrefix(context, "com.privolor.keyboard"));
    }
}
