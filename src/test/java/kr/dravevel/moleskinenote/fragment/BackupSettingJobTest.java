/*
 * Checks the Google Drive backup switch end to end: an account is added to the shadow
 * AccountManager, SettingBackupRestoreFragment is added straight into MainActivity's content view,
 * and turning the switch on must store the choice and start an account chooser for a result. Once
 * that result is fed back, the account must be stored, sign-in must finish and DrawerMenu must
 * gain a Drive row. Sign-in completes off the main thread, so the test polls the preference while
 * advancing the looper.
 */
package kr.dravevel.moleskinenote.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Switch;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.MainActivity;
import kr.dravevel.moleskinenote.util.PrefHelper;

/** Backup settings: turning Drive backup on asks for an account, signs in with it and adds the drawer row. */
@RunWith(RobolectricTestRunner.class)
public class BackupSettingJobTest {

    /**
     * Added to the device's accounts, returned by the chooser, and expected back as the stored
     * Drive account name.
     */
    private static final String ACCOUNT = "writer@mail.example";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void turningDriveOnChoosesAnAccountAndSignsIn() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        // Granted before the activity is built, so it holds from the first account lookup on.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingBackupRestoreFragment setting = new SettingBackupRestoreFragment();
        // commitNow adds the fragment synchronously, so its view exists right after this line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, setting, SettingBackupRestoreFragment.TAG).commitNow();
        ShadowLooper.idleMainLooper();
        // Each call removes one queued intent, so the empty loop ends once the queue is empty.
        while (shadowOf(app).getNextStartedActivity() != null) { /* the start's own screens */ }

        ((Switch) setting.getView().findViewById(R.id.set_drive_switch)).setChecked(true);
        ShadowLooper.idleMainLooper();

        assertTrue(PrefHelper.getInstance(app).getGoogleDriveIsUse());
        // Takes the request the switch started; receiveResult then answers it as the chooser
        // would, with the account name in the extra.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertNotNull("no account chooser", chooser);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        // At most 50 rounds of 20 ms real sleep and 100 ms of looper time, about 1 s real time for
        // sign-in to finish on its own thread.
        for (int i = 0; i < 50 && !PrefHelper.getInstance(app).getAuthGoogle(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        assertEquals(ACCOUNT, PrefHelper.getInstance(app).getDriveAccountName());
        assertTrue("not signed in", PrefHelper.getInstance(app).getAuthGoogle());
        // The switch must still be on after sign-in, not reset by it.
        assertTrue(((Switch) setting.getView().findViewById(R.id.set_drive_switch)).isChecked());
        boolean driveRow = false;
        // The |= keeps the flag true once any item's tag is "googleDrive".
        for (DrawerMenu.Item item : DrawerMenu.mMenuItems) driveRow |= "googleDrive".equals(item.mTag);
        assertTrue("no Drive row in the drawer", driveRow);
    }
}
