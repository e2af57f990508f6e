/*
 * Drives the pen service through ServiceBindingHelper's static calls. PenTestSupport sets up the
 * service before each test and releases it after, and its run call lets the service act between a
 * request and the checks. Results are read in three ways: status codes from the broadcasts the app
 * sent, in order; the state getters on ServiceBindingHelper; and sticky broadcasts fetched by
 * registering a null receiver. What is stored is checked through NoteStore's pens table and
 * PrefHelper. The tests cover connecting and authorising, disconnecting, and opening a
 * password-locked pen with the stored password or the user's input.
 */
package kr.dravevel.moleskinenote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.moleskinenote.PenTestSupport;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

/** The pen service's remote API (J2) and the pen's messages turned into state and broadcasts (J3). */
@RunWith(RobolectricTestRunner.class)
public class PenServiceJobTest {

    /**
     * Action and extra names are these prefixes joined to a short name, e.g. A + "connection".
     */
    private static final String A = "kr.dravevel.moleskinenote.broadcast.action.";
    private static final String E = "kr.dravevel.moleskinenote.broadcast.extra.";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PenTestSupport.service();
    }

    @After
    public void tearDown() throws Exception {
        PenTestSupport.release();
    }

    /**
     * Collects the status of every connection broadcast sent so far, in send order; a broadcast
     * without the extra shows up as -1.
     */
    private List<Integer> connectionStatuses() {
        List<Integer> statuses = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ((A + "connection").equals(i.getAction())) statuses.add(i.getIntExtra(E + "status", -1));
        }
        return statuses;
    }

    /**
     * Returns the most recent broadcast of the action, or null if none was sent.
     */
    private Intent last(String action) {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ((A + action).equals(i.getAction())) last = i;
        }
        return last;
    }

    /**
     * Registering a null receiver only returns the current sticky intent for the filter, or null,
     * and registers nothing.
     */
    private Intent sticky(String action) {
        return app.registerReceiver(null, new android.content.IntentFilter(A + action));
    }

    @Test
    public void aConnectedPenIsAuthorizedStoredAndReported() throws Exception {
        ServiceBindingHelper.connectDevice(PenTestSupport.PEN);
        // Lets the connection sequence run before anything is checked.
        PenTestSupport.run(200);

        // The exact order of status codes is compared, so an extra, missing or reordered broadcast
        // fails.
        assertEquals(List.of(1, 2, 5), connectionStatuses());
        assertTrue(ServiceBindingHelper.isDeviceConnectionAuthorized());
        assertEquals(PenTestSupport.PEN, ServiceBindingHelper.getConnectedDevice());
        assertEquals(2, ServiceBindingHelper.getConnectedDeviceProtocolVer());

        PenInfo pen = NoteStore.Pens.getPenInfo(app.getContentResolver(), PenTestSupport.PEN);
        assertNotNull("the pen is not in the pens table", pen);
        assertEquals("Pen+ Ellipse", pen.penName);

        PrefHelper prefs = PrefHelper.getInstance(app);
        assertEquals(2, prefs.getFWProtocolVersion(PenTestSupport.PEN));
        assertEquals("type_moleskine_2", prefs.getConnectedPenDeviceType());
        // The name kept in preferences must match what the service reports.
        assertEquals(ServiceBindingHelper.getConnectedDeviceName(), prefs.getConnectedDeviceName());

        Intent status = sticky("status");
        assertNotNull("no pen status", status);
        assertTrue(status.getBooleanExtra(E + "data_status", false));
        // The battery level comes from the pen that PenTestSupport provides.
        assertEquals(100, status.getIntExtra(E + "battery", -1));
    }

    @Test
    public void aDisconnectIsReportedAndClearsTheStatus() throws Exception {
        ServiceBindingHelper.connectDevice(PenTestSupport.PEN);
        PenTestSupport.run(200);

        ServiceBindingHelper.disconnectDevice();
        PenTestSupport.run(100);

        // Broadcasts are kept for the whole test, so the disconnect adds one code after the three
        // from connecting.
        assertEquals(List.of(1, 2, 5, 4), connectionStatuses());
        assertFalse(ServiceBindingHelper.isDeviceConnected());
        assertNull(ServiceBindingHelper.getConnectedDevice());
        // The sticky status still exists after the disconnect; the default of true makes a missing
        // extra fail too.
        assertFalse(sticky("status").getBooleanExtra(E + "data_status", true));
    }

    @Test
    public void aLockedPenIsOpenedWithTheStoredPasswordElseTheUserIsAsked() throws Exception {
        ServiceBindingHelper.connectDevice(PenTestSupport.PEN);
        PenTestSupport.run(200);
        // An empty old password sets "1234" on the pen; the pens table is then given the same
        // value so the next connect can use it.
        ServiceBindingHelper.reqSetupPassword("", "1234");
        PenTestSupport.run(100);
        assertTrue(last("password_setup_result").getBooleanExtra(E + "status", false));
        NoteStore.Pens.updatePenPassword(app.getContentResolver(), app, PenTestSupport.PEN, "1234");

        // the stored password opens the pen without asking
        ServiceBindingHelper.disconnectDevice();
        PenTestSupport.run(100);
        ServiceBindingHelper.connectDevice(PenTestSupport.PEN);
        PenTestSupport.run(200);
        assertTrue(ServiceBindingHelper.isDeviceConnectionAuthorized());
        // Null means no password request was broadcast at any point in this test.
        assertNull(sticky("password_request"));

        // a wrong stored password is tried once, then the user is asked
        NoteStore.Pens.updatePenPassword(app.getContentResolver(), app, PenTestSupport.PEN, "9999");
        ServiceBindingHelper.disconnectDevice();
        PenTestSupport.run(100);
        ServiceBindingHelper.connectDevice(PenTestSupport.PEN);
        PenTestSupport.run(200);
        assertFalse(ServiceBindingHelper.isDeviceConnectionAuthorized());
        Intent request = sticky("password_request");
        assertNotNull("the user is not asked for the password", request);
        assertEquals(1, request.getIntExtra(E + "arg1", -1));

        // Typing the pen's real password completes the authorisation the stored one failed.
        ServiceBindingHelper.inputPassword("1234");
        PenTestSupport.run(100);
        assertTrue(ServiceBindingHelper.isDeviceConnectionAuthorized());
    }
}
