/*
 * Opens the accounts screen of MainActivity through the settings drawer item and its auth row. It
 * then flips the Evernote and Microsoft switches and checks that signing in and out reaches the
 * account controllers and preferences. Before each test, setUp hands the Evernote and OneDrive
 * controller classes and their field names to WrittenPages.forget.
 */
package kr.dravevel.moleskinenote.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.evernote.EvernoteAccountCtrl;
import kr.dravevel.evernote.EvernoteSynchronizationCtrl;
import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.WrittenPages;
import kr.dravevel.moleskinenote.app.MainActivity;
import kr.dravevel.moleskinenote.one.OneDriveAuthCtrl;
import kr.dravevel.moleskinenote.util.PrefHelper;

/** The accounts screen (Settings, accounts): signing in to and out of the services. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WrittenPages.forget(EvernoteAccountCtrl.class, "mEvernoteSession");
        WrittenPages.forget(EvernoteSynchronizationCtrl.class, "mEvernoteSession", "mEvernoteSynchronizationCtrl");
        WrittenPages.forget(OneDriveAuthCtrl.class, "mOneDriveAuthCtrl");
    }

    /**
     * Selects every drawer item tagged "setting", since the loop does not stop at the first one.
     * Idling after the selection lets the screen change settle before setting_auth is looked up;
     * idling after its click does the same before the switches are read.
     */
    private MainActivity openAccounts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (DrawerMenu.Item item : DrawerMenu.getDrawerMenus()) {
            if (item.mTag.equals("setting")) {
                main.onMenuItemSelected(item);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.setting_auth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void switchesSignInToEvernoteAndMicrosoftAndOutAgain() throws Exception {
        MainActivity main = openAccounts();
        Switch evernote = main.findViewById(R.id.set_evernote_switch);
        Switch microsoft = main.findViewById(R.id.set_microsoft_switch);
        assertFalse(evernote.isChecked());

        // Both switches are clicked before one idle, so both sign-ins are pending together.
        evernote.performClick();
        microsoft.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(EvernoteAccountCtrl.getInstance().CheckAccount());
        // Microsoft sign-in must set the auth flag and store a non-empty access token.
        assertTrue(PrefHelper.getInstance(app).getAuthMsa());
        assertFalse(TextUtils.isEmpty(PrefHelper.getInstance(app).getMSAccessToken()));
        assertTrue(microsoft.isChecked());

        // A second click on the Evernote switch signs out of Evernote only; the Microsoft switch
        // is not touched.
        evernote.performClick();

        assertFalse(EvernoteAccountCtrl.getInstance().CheckAccount());
    }
}
