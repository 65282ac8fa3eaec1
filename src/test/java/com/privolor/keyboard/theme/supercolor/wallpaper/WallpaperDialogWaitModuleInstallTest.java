/*
 * Robolectric tests for WallpaperDialogWaitModuleInstall, the dialog that follows a LibgdxModule
 * split install and publishes a Result on its result subject. show adds it to a plain
 * FragmentActivity host. session then hands the dialog the session list it asks for on opening, by
 * calling its private onInstalledModulesLoaded with a completed task. update calls the stored
 * installListener with a built state, and WallpaperActivityTest reuses session, state and update
 * to drive the same dialog inside the wallpaper screen.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The module install dialog. No Play Store answers here: its own callbacks are driven with the
 * library's session states and tasks, as the library calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDialogWaitModuleInstallTest {
    /**
     * Session id of the tracked install; updates carrying another id are ignored.
     */
    private static final int SESSION = 7;

    /** The session states the dialog asks for as it opens report the LibgdxModule install. */
    static WallpaperDialogWaitModuleInstall session(WallpaperDialogWaitModuleInstall dialog) throws Exception {
        // The callback is private and reached by reflection; the list holds one DOWNLOADING
        // LibgdxModule session at 0, which makes the dialog follow SESSION.
        Method loaded = WallpaperDialogWaitModuleInstall.class.getDeclaredMethod("onInstalledModulesLoaded", Task.class);
        loaded.setAccessible(true);
        loaded.invoke(dialog, Tasks.forResult(Collections.singletonList(state(SESSION, SplitInstallSessionStatus.DOWNLOADING, 0))));
        // Idles so work posted by the callback runs before the dialog is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * With session false the looper is idled so the dialog's own install request runs and fails;
     * with true the session list is injected instead.
     */
    private static WallpaperDialogWaitModuleInstall show(WallpaperDialogWaitModuleInstall dialog, FragmentActivity host, boolean session) throws Exception {
        dialog.showNow(host.getSupportFragmentManager(), "WlpDialogWaitModule");
        if (!session) shadowOf(Looper.getMainLooper()).idle();
        return session ? session(dialog) : dialog;
    }

    static SplitInstallSessionState state(int session, int status, long downloaded) {
        // Builds a state with error code 0 and 100 total bytes, so bytes downloaded equal the
        // percentage: 25 becomes 25%.
        return SplitInstallSessionState.create(session, status, 0, downloaded, 100, Collections.singletonList("LibgdxModule"), Collections.emptyList());
    }

    /** As the library hands it to the registered listener. */
    static void update(WallpaperDialogWaitModuleInstall dialog, int session, int status, long downloaded) throws Exception {
        // The listener is a private field of the dialog, read by reflection.
        Field listener = WallpaperDialogWaitModuleInstall.class.getDeclaredField("installListener");
        listener.setAccessible(true);
        ((SplitInstallStateUpdatedListener) listener.get(dialog)).onStateUpdate(state(session, status, downloaded));
    }

    private static String text(WallpaperDialogWaitModuleInstall dialog) {
        return ((TextView) dialog.requireView().findViewById(R.id.progressValueText)).getText().toString();
    }

    private static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void followsTheLibgdxSession_progressInstallingInstalledIsSuccess() throws Exception {
        WallpaperDialogWaitModuleInstall dialog = WallpaperDialogWaitModuleInstall.newInstance();
        // Subscribed before showing so any value emitted during show is captured.
        TestObserver<Object> result = dialog.getResultSubject().test();
        show(dialog, host(), true);
        update(dialog, SESSION, SplitInstallSessionStatus.DOWNLOADING, 25);
        assertEquals(25, ((ProgressBar) dialog.requireView().findViewById(R.id.progressBar)).getProgress());
        assertEquals("25%", text(dialog));
        // An update for another session leaves the text at 25%.
        update(dialog, SESSION + 1, SplitInstallSessionStatus.DOWNLOADING, 50);
        assertEquals("25%", text(dialog));
        // INSTALLING changes the text but emits nothing; only INSTALLED emits SUCCESS.
        update(dialog, SESSION, SplitInstallSessionStatus.INSTALLING, 100);
        assertEquals("Installing…", text(dialog));
        result.assertNoValues();
        update(dialog, SESSION, SplitInstallSessionStatus.INSTALLED, 100);
        assertEquals("Installed", text(dialog));
        result.assertValue(WallpaperDialogWaitModuleInstall.Result.SUCCESS);
    }

    @Test
    public void failedOrCancelledSessionOrFailedRequestIsAnError_closingFirstIsDismissed() throws Exception {
        FragmentActivity host = host();
        // FAILED and CANCELED both show the error text and emit ERROR; each dialog is dismissed
        // before the next is shown on the same host.
        for (int status : new int[]{SplitInstallSessionStatus.FAILED, SplitInstallSessionStatus.CANCELED}) {
            WallpaperDialogWaitModuleInstall dialog = WallpaperDialogWaitModuleInstall.newInstance();
            TestObserver<Object> result = dialog.getResultSubject().test();
            update(show(dialog, host, true), SESSION, status, 0);
            assertEquals("Oops there was an error. Please try again later.", text(dialog));
            result.assertValue(WallpaperDialogWaitModuleInstall.Result.ERROR);
            dialog.dismiss();
        }

        // no session: the install is requested, which fails here (no Play Store)
        WallpaperDialogWaitModuleInstall dialog = WallpaperDialogWaitModuleInstall.newInstance();
        TestObserver<Object> result = dialog.getResultSubject().test();
        // Without an injected session, idling runs the install request, whose failure gives the
        // same error text and ERROR.
        show(dialog, host, false);
        assertEquals("Oops there was an error. Please try again later.", text(dialog));
        result.assertValue(WallpaperDialogWaitModuleInstall.Result.ERROR);
        dialog.dismiss();

        dialog = WallpaperDialogWaitModuleInstall.newInstance();
        result = dialog.getResultSubject().test();
        // Closing before any final status emits DISMISSED.
        show(dialog, host, true).requireView().findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        result.assertValue(WallpaperDialogWaitModuleInstall.Result.DISMISSED);
    }
}
