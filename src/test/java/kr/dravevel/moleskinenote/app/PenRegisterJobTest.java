/*
 * Walks the intro's register pager through three ways a pen gets registered: discovery finding it,
 * the manual list of paired devices after the search is cancelled, and a pen already locked with a
 * password. Each test opens IntroActivity with REQ_DEFAULT_PASSWORD and taps through it with tap,
 * which also advances PenTestSupport by 100 ms. After each step it checks the pager's current item
 * against the page constants. found plays the system's part by broadcasting ACTION_FOUND, and the
 * simulated pen answers through the service started in setUp. The last test only checks which
 * paired devices the manual list keeps.
 */
package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.dravevel.moleskinenote.PenTestSupport;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

/** Registering a pen (screen 2): the intro's pages from discovery to success, and the manual list. */
@RunWith(RobolectricTestRunner.class)
public class PenRegisterJobTest {

    /**
     * These are ViewPager page indexes compared with getCurrentItem; no test here checks page 2.
     */
    private static final int PEN_READY = 1, SET_PASSWORD = 3, SUCCESS = 4, NOT_FOUND = 5;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default adapter is kept so tests can set paired devices and check whether discovery is
     * running.
     */
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        PenTestSupport.service();
    }

    @After
    public void tearDown() throws Exception {
        PenTestSupport.release();
    }

    private IntroActivity startIntro() {
        // Every test opens the intro with requestCode REQ_DEFAULT_PASSWORD.
        Intent intent = new Intent(app, IntroActivity.class).putExtra("requestCode", IntroActivity.REQ_DEFAULT_PASSWORD);
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    private int page(IntroActivity intro) {
        return ((ViewPager) intro.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** The system's part: the discovery finds the pen nearby. */
    private void found(String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // The discovery result is sent the way the system sends it, with the device and a fixed
        // signal strength of -50.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
    }

    private void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Each tap lets 100 ms of pen and service time pass, so the page change a click triggers
        // has happened before the next assertion.
        PenTestSupport.run(100);
    }

    @Test
    public void aPenFoundNearbyIsConnectedAndRegistered() throws Exception {
        IntroActivity intro = startIntro();
        tap(intro, R.id.go_register);
        assertEquals(PEN_READY, page(intro));
        tap(intro, R.id.go_connect_progress);
        assertTrue("no discovery", adapter.isDiscovering());

        found(PenTestSupport.PEN);
        // 300 ms covers the connect and registration that follow the found broadcast.
        PenTestSupport.run(300);

        assertEquals(SUCCESS, page(intro));
        // Without an address, getPenInfo is expected to return the pen just stored, and its
        // address must be the one found.
        PenInfo pen = NoteStore.Pens.getPenInfo(app.getContentResolver());
        assertNotNull(pen);
        assertEquals(PenTestSupport.PEN, pen.macAddress);
        // On the success page the finish button carries the start label, and tapping it ends the
        // intro with RESULT_OK.
        assertEquals(intro.getString(R.string.pr_moleskine_start), ((Button) intro.findViewById(R.id.finish)).getText().toString());

        tap(intro, R.id.finish);
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
    }

    @Test
    public void aPenNotFoundIsRegisteredFromTheManualList() throws Exception {
        // The pen is only paired and never broadcast as found, so the search finds nothing and the
        // manual list has exactly this one device.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(PenTestSupport.PEN)));
        IntroActivity intro = startIntro();
        tap(intro, R.id.go_register);
        tap(intro, R.id.go_connect_progress);
        // Cancelling the search leads to the not-found page, which offers manual registration.
        tap(intro, R.id.cancel_connection_progress);
        assertEquals(NOT_FOUND, page(intro));

        tap(intro, R.id.manual_register);
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(ManualPenRegisterActivity.class.getName(), started.getComponent().getClassName());
        ManualPenRegisterActivity manual = Robolectric.buildActivity(ManualPenRegisterActivity.class, started).setup().get();
        ListView list = (ListView) manual.findViewById(R.id.listview);
        // Robolectric does not lay out list rows on its own; populateItems creates them so
        // getChildAt(0) has a row to click.
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        list.getChildAt(0).findViewById(R.id.connect_device).performClick();
        PenTestSupport.run(300);

        assertTrue(manual.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());
        // Hands the manual screen's result back to the intro by hand, since the two activities
        // were built separately.
        shadowOf(intro).receiveResult(started, Activity.RESULT_OK, null);
        PenTestSupport.run(100);
        assertEquals(SUCCESS, page(intro));
        assertTrue(NoteStore.Pens.existPen(app.getContentResolver(), PenTestSupport.PEN));
    }

    @Test
    public void aLockedPenAsksForItsPasswordAndAWrongOneIsRefused() throws Exception {
        // the pen was registered before, locked, and then removed from the app
        ServiceBindingHelper.connectDevice(PenTestSupport.PEN);
        PenTestSupport.run(200);
        ServiceBindingHelper.reqSetupPassword("", "1234");
        PenTestSupport.run(100);
        // Unregistering removes the pen from the app, while the pen keeps the password 1234.
        ServiceBindingHelper.unregisterPenDevice(app, PenTestSupport.PEN);
        PenTestSupport.run(100);

        IntroActivity intro = startIntro();
        tap(intro, R.id.go_register);
        tap(intro, R.id.go_connect_progress);
        found(PenTestSupport.PEN);
        PenTestSupport.run(300);
        // A pen whose password the app lacks stops on the set-password page instead of reaching
        // success.
        assertEquals(SET_PASSWORD, page(intro));

        // itro_5 as the fourth key makes the code wrong. The refusal shows the register error
        // dialog, and the pager stays on the password page.
        for (int key : new int[] {R.id.itro_1, R.id.itro_2, R.id.itro_3, R.id.itro_5}) tap(intro, key);
        PenTestSupport.run(200);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no error for a wrong password", error);
        assertEquals(intro.getString(R.string.pr_register_error_msg), shadowOf(error).getMessage().toString());
        assertEquals(SET_PASSWORD, page(intro));

        // The right four keys finish registration, and the store keeps 1234 for the pen.
        for (int key : new int[] {R.id.itro_1, R.id.itro_2, R.id.itro_3, R.id.itro_4}) tap(intro, key);
        PenTestSupport.run(300);
        assertEquals(SUCCESS, page(intro));
        assertEquals("1234", NoteStore.Pens.getPenInfo(app.getContentResolver(), PenTestSupport.PEN).password);
    }

    /** A connect-limit pen among the paired ones is left out of the manual list; the other pens stay listed. */
    @Test
    public void aPairedConnectLimitPenLeavesTheOtherPairedPensListed() throws Exception {
        BluetoothDevice limited = adapter.getRemoteDevice("9C:7B:D2:40:00:02");
        shadowOf(limited).setName("F121-NLT");
        // LinkedHashSet fixes the bonded order, with the connect-limit pen first and the test pen
        // second.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(limited, adapter.getRemoteDevice(PenTestSupport.PEN))));
        ManualPenRegisterActivity manual = Robolectric.buildActivity(ManualPenRegisterActivity.class).setup().get();
        ListView list = (ListView) manual.findViewById(R.id.listview);
        // The list's items are addresses, so its single item compares equal to the test pen's
        // address string.
        assertEquals(1, list.getCount());
        assertEquals(PenTestSupport.PEN, list.getItemAtPosition(0));
    }
}
