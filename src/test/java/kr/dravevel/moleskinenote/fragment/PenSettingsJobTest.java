/*
 * Exercises the pen's settings pages against the simulated pen from PenTestSupport: setUp enables
 * Bluetooth, starts the pen service and connects PenTestSupport.PEN, and tearDown releases it.
 * Each test builds MainActivity itself, reaches the pen page from the drawer, and calls
 * PenTestSupport.run with a duration after every tap before checking. Changes are verified on
 * screen and on the pen's side, read back from the sticky status broadcast, PrefHelper or
 * NoteStore.
 */
package kr.dravevel.moleskinenote.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.PenTestSupport;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.MainActivity;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

/** The pen's settings (screen 14): status, sound, auto power-off time and password, answered by the pen. */
@RunWith(RobolectricTestRunner.class)
public class PenSettingsJobTest {

    /**
     * Prefix shared by the status broadcast's extra keys, such as beep and auto_power_off_time.
     */
    private static final String E = "kr.dravevel.moleskinenote.broadcast.extra.";

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PenTestSupport.service();
        ServiceBindingHelper.connectDevice(PenTestSupport.PEN);
        PenTestSupport.run(200);
    }

    @After
    public void tearDown() throws Exception {
        PenTestSupport.release();
    }

    private Intent penStatus() throws InterruptedException {
        // Asks the pen for its status and then reads it back: registerReceiver with a null
        // receiver returns the last sticky broadcast for the action, or null if none was sent.
        ServiceBindingHelper.reqPenStatus();
        PenTestSupport.run(100);
        return app.registerReceiver(null, new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.status"));
    }

    private void tap(int id) throws InterruptedException {
        // Looks the id up in the whole activity, so it must belong to the page currently shown.
        main.findViewById(id).performClick();
        PenTestSupport.run(200);
    }

    /** From the main screen's drawer: settings, then the pen's page. */
    private void openPenSettings() throws InterruptedException {
        PenTestSupport.run(300);
        main.onMenuItemSelected(DrawerMenu.getMenuItem(DrawerMenu.getMenuPosition("setting")));
        PenTestSupport.run(200);
        tap(R.id.setting_pen);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.setting_frame);
    }

    @Test
    public void thePensSettingsAreShownAndChangedOnThePen() throws Exception {
        // Built here rather than in setUp because the other tests change the pen list or need the
        // activity's controller first.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPenSettings();
        assertTrue(shown() instanceof SettingPenInfoFragment);

        // the pen's status
        assertEquals("100%", ((TextView) main.findViewById(R.id.setting_battery)).getText().toString());
        assertEquals("100%", ((TextView) main.findViewById(R.id.setting_storage_summary)).getText().toString());
        Switch sound = (Switch) main.findViewById(R.id.setting_sound);
        assertTrue(sound.isEnabled());
        assertTrue(sound.isChecked());

        // sound off
        sound.performClick();
        PenTestSupport.run(200);
        // True is the default so that a missing beep extra also fails the check.
        assertFalse(penStatus().getBooleanExtra(E + "beep", true));
        assertFalse(sound.isChecked());

        // auto power-off after 40 minutes
        tap(R.id.setting_auto_poweroff);
        assertTrue(shown() instanceof SettingAutoOffFragment);
        ListView times = (ListView) main.findViewById(R.id.autooff_list);
        // The third entry is expected to set 40 minutes, both on the pen and in PrefHelper.
        shadowOf(times).performItemClick(2);
        PenTestSupport.run(300);
        assertEquals(40, penStatus().getIntExtra(E + "auto_power_off_time", -1));
        assertEquals(40, PrefHelper.getInstance(app).getAutoPowerOff());
        // Pops the auto-off page synchronously so the next tap finds the password row on the pen
        // page.
        main.getSupportFragmentManager().popBackStackImmediate();

        // a password: "0000" is refused, then a new one is entered twice
        tap(R.id.setting_password_menu);
        assertTrue(shown() instanceof SettingPasswordFragment);
        // Four taps of 0 must bring up the refusal message; the digits that follow start a fresh
        // entry.
        for (int key : new int[] {R.id.set_btn_0, R.id.set_btn_0, R.id.set_btn_0, R.id.set_btn_0}) tap(key);
        assertEquals(View.VISIBLE, main.findViewById(R.id.set_password_except).getVisibility());
        // Two rounds of 1-2-3-4, the entry and its confirmation, eight taps each followed by 200
        // ms.
        for (int i = 0; i < 2; i++) {
            for (int key : new int[] {R.id.set_btn_1, R.id.set_btn_2, R.id.set_btn_3, R.id.set_btn_4}) tap(key);
        }
        PenTestSupport.run(200);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(done);
        assertEquals(main.getString(R.string.set_password_d_success_message), shadowOf(done).getMessage().toString());
        // The new password must be saved in the pen's NoteStore row.
        assertEquals("1234", NoteStore.Pens.getPenInfo(app.getContentResolver(), PenTestSupport.PEN).password);
    }

    /** The pen's answer to a new password still counts when it comes while the screen is paused. */
    @Test
    public void aPasswordAnsweredWhileThePageIsPausedIsKept() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        openPenSettings();
        tap(R.id.setting_password_menu);
        // Seven of the eight digits, 5678 then 567, each followed by run time.
        for (int key : new int[] {R.id.set_btn_5, R.id.set_btn_6, R.id.set_btn_7, R.id.set_btn_8, R.id.set_btn_5, R.id.set_btn_6, R.id.set_btn_7}) tap(key);

        // The last digit is clicked without running, so the pause comes before the pen can answer
        // and the answer arrives during the 300 ms spent paused.
        main.findViewById(R.id.set_btn_8).performClick();
        controller.pause();
        PenTestSupport.run(300);
        controller.resume();
        PenTestSupport.run(200);

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(done);
        assertEquals(main.getString(R.string.set_password_d_success_message), shadowOf(done).getMessage().toString());
        assertEquals("5678", NoteStore.Pens.getPenInfo(app.getContentResolver(), PenTestSupport.PEN).password);
    }

    /** A checked pen scrolled out of sight leaves no other pen shown checked in its row, and stays checked. */
    @Test
    public void aCheckedPenScrolledAwayLeavesTheOthersUnchecked() throws Exception {
        // Ten more pens, with MACs ending 10 to 19, so the list is long enough to scroll.
        for (int i = 10; i < 20; i++) NoteStore.Pens.addPen(app.getContentResolver(), "9C:7B:D2:00:00:" + i, "NWP-F50");
        // The guide is turned off and the pen disconnected with Bluetooth off before the activity
        // starts.
        PrefHelper.getInstance(app).setShowPenManagerGuide(false);
        ServiceBindingHelper.disconnectDevice();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PenTestSupport.run(100);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPenSettings();
        tap(R.id.setting_pen_manager);
        ListView pens = (ListView) main.findViewById(R.id.setting_pen_list);

        // Checks the first row, then scrolls one list height so that row leaves the screen and its
        // view can be reused for another pen.
        pens.getChildAt(0).findViewById(R.id.setting_pen_manager_chk).performClick();
        pens.scrollListBy(pens.getHeight());
        PenTestSupport.run(100);

        // Proves the scroll moved; without it the unchecked rows would prove nothing.
        assertTrue(pens.getFirstVisiblePosition() > 0);
        for (int i = 0; i < pens.getChildCount(); i++) {
            assertFalse(((CheckBox) pens.getChildAt(i).findViewById(R.id.setting_pen_manager_chk)).isChecked());
        }
        // Delete stays enabled because one pen is still checked, though out of sight.
        assertTrue(main.findViewById(R.id.setting_btn_pen_delete).isEnabled());
        pens.scrollListBy(-pens.getHeight());
        PenTestSupport.run(100);
        // Scrolling back, the top row must show the first pen checked again.
        assertTrue(((CheckBox) pens.getChildAt(0).findViewById(R.id.setting_pen_manager_chk)).isChecked());
    }
}
