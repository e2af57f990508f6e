/*
 * Drives the auto-save options screen and the main screen's sync row, checking both the switches
 * and the preferences PrefHelper stores. Each test sets its starting preferences, clicks a switch
 * or row, and answers what follows: a notice dialog, a sign-in activity started for result, or a
 * permission request. The tests then assert the resulting switch state, the stored flags, or the
 * next activity or alert. The set-up clears the Adobe sync controller's static state so that no
 * earlier test's controller carries over.
 */
package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Switch;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.dravevel.evernote.EvernoteAccountCtrl;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.WrittenPages;
import kr.dravevel.moleskinenote.ctrl.AdobeSynchronizationCtrl;
import kr.dravevel.moleskinenote.util.PrefHelper;

/** Accounts and auto-save settings: choosing where pages are saved, signing in on the way. */
@RunWith(RobolectricTestRunner.class)
public class AutoSaveSettingsJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The singleton would otherwise keep the context, and with it the files, of the test that
        // made it.
        WrittenPages.forget(AdobeSynchronizationCtrl.class, "mAdobeSynchronizationCtrl");
        // A static collection that the reset singleton does not clear, so it is emptied
        // separately.
        AdobeSynchronizationCtrl.updatingContents.clear();
    }

    @Test
    public void turningAdobeOnSignsInThenSavesThePagesThere() throws Exception {
        // Storage is granted before the click here, while the refusal tests below answer a
        // permission request with a denial instead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One written page on notebook type 701, which the final wait expects to find as a single
        // file in the Adobe folder.
        WrittenPages.write(app, 701, 2);
        AutoSaveOptionsActivity options = Robolectric.buildActivity(AutoSaveOptionsActivity.class).setup().get();
        Switch adobe = options.findViewById(R.id.set_as_adobeCC_switch);

        adobe.performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, which is what starts the sign-in activity.
        shadowOf(Looper.getMainLooper()).idle();

        // Started for result, so its answer must be handed back to the options screen through
        // receiveResult below.
        ShadowActivity.IntentForResult signIn = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(AdobeAuthActivity.class.getName(), signIn.intent.getComponent().getClassName());
        AdobeAuthActivity auth = Robolectric.buildActivity(AdobeAuthActivity.class, signIn.intent).setup().get();
        auth.findViewById(R.id.adobe_auth_login).performClick();
        // The login click both finishes the sign-in screen and sets RESULT_OK, which is what the
        // options screen receives.
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // Stands in for the system delivering the sign-in result to the activity that asked for
        // it.
        shadowOf(options).receiveResult(signIn.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());

        assertTrue(AdobeUXAuthManager.getSharedAuthManager().isAuthenticated());
        assertTrue(PrefHelper.getInstance(app).getAutoSaveAdobe());
        assertTrue(adobe.isChecked());
        final File folder = new File(app.getFilesDir(), "adobe-assets/MoleskineNotes");
        // Polls for up to 20 s. folder.list() is null until the folder exists, and the upload
        // happens on background threads.
        assertTrue("nothing saved", WrittenPages.runUntil(() -> folder.list() != null && folder.list().length == 1, 20));
    }

    /** Refusing storage while turning Evernote on leaves Google Drive, already on, as it was. */
    @Test
    public void refusingStorageForEvernoteKeepsGoogleDriveOn() throws Exception {
        // Clears the Evernote session so the login below runs on this test's context.
        WrittenPages.forget(EvernoteAccountCtrl.class, "mEvernoteSession");
        // Logged in through a throwaway activity before the options screen is built.
        EvernoteAccountCtrl.getInstance().Login(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        PrefHelper.getInstance(app).setAutoSaveWifiOnly(true);
        // Google Drive is already on with Wi-Fi only, so the refusal can be checked against it
        // afterwards.
        PrefHelper.getInstance(app).setAutoSaveGoogleDrive(true);
        AutoSaveOptionsActivity options = Robolectric.buildActivity(AutoSaveOptionsActivity.class).setup().get();
        Switch evernote = options.findViewById(R.id.set_as_evernote_switch);
        Switch drive = options.findViewById(R.id.set_as_googledrive_switch);

        evernote.performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(options).getLastRequestedPermission();
        // The permission request is answered with a denial, using the request code and permissions
        // the activity itself asked for.
        options.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

        assertFalse(evernote.isChecked());
        assertFalse(PrefHelper.getInstance(app).getEvernoteSync());
        assertTrue(drive.isChecked());
        assertTrue(PrefHelper.getInstance(app).getAutoSaveGoogleDrive());
    }

    /** Refusing the accounts permission while turning Google Drive on leaves Adobe, already on, as it was. */
    @Test
    public void refusingAccountsForGoogleDriveKeepsAdobeOn() throws Exception {
        PrefHelper.getInstance(app).setAutoSaveWifiOnly(true);
        // Adobe is on beforehand, and the assertions at the end check that it survives the refused
        // Google Drive request.
        PrefHelper.getInstance(app).setAutoSaveAdobe(true);
        AutoSaveOptionsActivity options = Robolectric.buildActivity(AutoSaveOptionsActivity.class).setup().get();
        Switch drive = options.findViewById(R.id.set_as_googledrive_switch);
        Switch adobe = options.findViewById(R.id.set_as_adobeCC_switch);

        drive.performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(options).getLastRequestedPermission();
        options.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

        assertFalse(drive.isChecked());
        assertFalse(PrefHelper.getInstance(app).getAutoSaveGoogleDrive());
        assertTrue(adobe.isChecked());
        assertTrue(PrefHelper.getInstance(app).getAutoSaveAdobe());
    }

    /** The drawer's sync row, with no service on, opens the auto-save options. */
    @Test
    public void theSyncRowOpensTheAutoSaveOptionsWhileNoServiceIsOn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen's posted start-up work run before the sync row is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.last_sync_date).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AutoSaveOptionsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** With uploads on Wi-Fi only and no Wi-Fi, the sync row says so and starts nothing. */
    @Test
    public void theSyncRowWaitsForWifiWhenUploadsAreOnWifiOnly() throws Exception {
        // With OneNote auto-save on and uploads set to Wi-Fi only, clicking the sync row is
        // expected to show an alert rather than start an activity.
        PrefHelper.getInstance(app).setAutoSaveOneNote(true);
        PrefHelper.getInstance(app).setAutoSaveWifiOnly(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.last_sync_date).performClick();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert message is compared with the app's own string resource, so a change to that
        // text does not break the test.
        assertEquals(main.getString(R.string.gd_alert_wifi), shadowOf(alert).getMessage().toString());
    }
}
