/*
 * Tests the screen shown after a call under Robolectric. The first test drives a real call through
 * the phone service and the shadow telephony manager, then checks the caller name, the time, the
 * missed-call label and the intents the buttons start. The other tests cover the locked panel
 * without permissions, and the settings and gems buttons. The helpers start the activity and drain
 * the main looper, read a label's text, format an expected time, and click a view and take the
 * next recorded activity. Within a test, later steps depend on what CallScreenSettings stored in
 * earlier ones.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CallEndDialogTest {
    /**
     * The first test grants these four permissions, which is what hides the locked panel. The
     * second test instead reads whatever the unlock button really requests.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the activity through its whole start-up lifecycle, then idles the main looper so work
     * it posted has run before any assertion. A null intent still starts it, as the later steps
     * rely on.
     */
    private static CallEndDialog start(Intent intent) {
        CallEndDialog dialog = Robolectric.buildActivity(CallEndDialog.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static String text(CallEndDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Uses the JVM's default time zone, so the expected text matches only if the screen formats
     * the same way; with UTC, 0 millis gives 00:00.
     */
    private static String time(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    /**
     * Each call consumes one recorded activity start, or returns null if there is none, so clicks
     * must be checked in the order they start things.
     */
    private Intent click(CallEndDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void afterACallTheServiceOpensItWithTheCallersDetailsAndActions() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        RoboCursor contact = new RoboCursor();
        contact.setColumnNames(List.of(PhoneLookup.DISPLAY_NAME));
        contact.setResults(new Object[][]{{"Ada Lovelace"}});
        // The lookup URI carries the number with its plus sign percent-encoded, so the cursor
        // answers only if the screen builds exactly this URI.
        shadowOf(app.getContentResolver()).setCursor(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, "%2B15550100"), contact);
        // The service must be running before the call states change so that it sees them.
        Robolectric.buildService(PhoneCallService.class).create().startCommand(0, 1);
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        // A ring followed directly by idle, with no off-hook state between them, is what the
        // screen later reports as a missed call.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+15550100");
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);

        // The service itself started the dialog, so its recorded intent is used to build it.
        CallEndDialog dialog = start(shadowOf(app).getNextStartedActivity());
        assertEquals("Ada Lovelace", text(dialog, R.id.caller_id));
        // The expected time is derived from the last-call time the service stored, which is parsed
        // as epoch millis.
        assertEquals("Call at " + time(Long.parseLong(CallScreenSettings.getLastCallTime(app))), text(dialog, R.id.time));
        assertEquals("Missed call", text(dialog, R.id.missed_call));
        assertEquals(ContextCompat.getColor(app, R.color.text_pink), ((TextView) dialog.findViewById(R.id.missed_call)).getCurrentTextColor());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_call_end_locked_parent).getVisibility());
        assertEquals("tel:+15550100", click(dialog, R.id.callButton).getDataString());
        // The message button wraps its SMS intent inside another intent, so the check reads the
        // inner intent from EXTRA_INTENT.
        assertEquals("sms:%2B15550100", click(dialog, R.id.messageButton).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
        assertTrue(((ViewGroup) dialog.findViewById(R.id.adContainer)).getChildCount() > 0);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_call_end_watermark).getVisibility());

        // no contact: the number; the stored time; no number: the call log and a plain share; a time that is not a number: now
        CallScreenSettings.setLastCall(app, "+15550111", 0, false);
        // The call stored here has time 0 and false as its last flag, so the stored time is shown
        // and the missed-call label stays empty.
        dialog = start(null);
        assertEquals("+15550111", text(dialog, R.id.caller_id));
        assertEquals("Call at " + time(0), text(dialog, R.id.time));
        assertEquals("", text(dialog, R.id.missed_call));
        // Writes straight to the settings file under the keys the test expects CallScreenSettings
        // to use. It stores an empty number and a time that does not parse as a number.
        app.getSharedPreferences("callscreen_settings", 0).edit().putString("last_call_number", "").putString("last_call_time", "-").commit();
        // The time is read both before and after the start, so a minute boundary passing in
        // between still matches one of the two.
        String before = time(System.currentTimeMillis());
        dialog = start(null);
        assertTrue(List.of("Call at " + before, "Call at " + time(System.currentTimeMillis())).contains(text(dialog, R.id.time)));
        assertEquals("Call log", text(dialog, R.id.call_button_textview));
        // With no number, the call button opens the call log by its MIME type instead of dialling.
        assertEquals(CallLog.Calls.CONTENT_TYPE, click(dialog, R.id.callButton).getType());
        assertEquals("text/plain", click(dialog, R.id.messageButton).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    }

    @Test
    public void withoutPermissionsUnlockAsksForThemAGrantUnlocksTheRewardADenialShowsTheGuide() {
        // No permissions are granted here, so the locked panel shows and the call stats are
        // hidden.
        CallEndDialog dialog = start(null);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_call_end_locked_parent).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_call_end_call_stats).getVisibility());

        dialog.findViewById(R.id.dialog_call_end_locked_btn_unlock).performClick();
        String[] asked = shadowOf(dialog).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only the first permission
        // is marked denied.
        int[] denied = new int[asked.length];
        denied[0] = PackageManager.PERMISSION_DENIED;
        // Request code 1337 is passed directly, so this only works if the dialog handles that
        // code.
        dialog.onRequestPermissionsResult(1337, asked, denied);
        ShadowLooper.idleMainLooper();
        assertNotNull(dialog.getSupportFragmentManager().findFragmentByTag("GuideUserToPermissionsDialog"));
        // A denial must not start the phone service.
        assertEquals(null, shadowOf(app).getNextStartedService());

        // The shadow is granted the permissions too, so a check of real permission state agrees
        // with the all-granted result array.
        shadowOf(app).grantPermissions(asked);
        dialog.onRequestPermissionsResult(1337, asked, new int[asked.length]);
        assertEquals(PhoneCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_call_end_locked_congrats_group).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_call_end_locked_btn_unlock).getVisibility());
        // after a call: its details
        CallScreenSettings.setLastCall(app, "+15550111", 0, false);
        // Repeating the grant result after a call has been stored fills in that call's details.
        dialog.onRequestPermissionsResult(1337, asked, new int[asked.length]);
        assertEquals("+15550111", text(dialog, R.id.caller_id));
    }

    @Test
    public void settingsOpenMainOnTheCallScreenThemesGemsOnTheAfterCallReward() {
        CallEndDialog dialog = start(null);
        Intent themes = click(dialog, R.id.dialog_call_end_bottom_btn_settings);
        assertEquals(Main.class.getName(), themes.getComponent().getClassName());
        assertTrue(themes.getBooleanExtra("extra_open_call_screen_themes", false));
        // The flags must be exactly these two and no others, so Main opens as a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, themes.getFlags());
        // filterHashCode covers action, data, type, component and categories but not extras, so
        // this shows only that both settings buttons target the same screen.
        assertEquals(themes.filterHashCode(), click(dialog, R.id.dialog_call_end_top_btn_settings).filterHashCode());

        Intent gems = click(dialog, R.id.dialog_call_end_bottom_btn_gems);
        assertEquals(Main.class.getName(), gems.getComponent().getClassName());
        assertTrue(gems.getBooleanExtra("extra_reward_after_call", false) && gems.getBooleanExtra("extra_skip_startup_ad", false));
        // Opening the gems reward also closes the dialog.
        assertTrue(dialog.isFinishing());
    }
}
