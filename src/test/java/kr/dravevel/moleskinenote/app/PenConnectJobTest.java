/*
 * Drives the connect path for a pen that is already registered but whose password the app has
 * lost. registerLockedPen locks the pen with 1234 through the service and then blanks the stored
 * copy. With MainActivity reported in front, starting it lets the library reconnect the pen, and
 * that opens the password screen. Typing the four digits authorizes the link and saves the
 * password, and the pen icon's status dialog then disconnects the pen. setUp and tearDown bracket
 * each test with PenTestSupport.service and release, and PenTestSupport.run lets the simulated pen
 * and service work between steps.
 */
package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.moleskinenote.PenTestSupport;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

/** Connecting the registered pen, unlocking it and disconnecting it from the pen icon (screen 3). */
@RunWith(RobolectricTestRunner.class)
public class PenConnectJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The shadow adapter is switched on before PenTestSupport.service starts the service.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PenTestSupport.service();
    }

    @After
    public void tearDown() throws Exception {
        PenTestSupport.release();
    }

    /** A registered pen that was locked with a password the app does not know (set on another phone). */
    private void registerLockedPen() throws Exception {
        ServiceBindingHelper.connectDevice(PenTestSupport.PEN);
        PenTestSupport.run(200);
        // Moves from the empty current password to 1234, so the pen itself is now locked.
        ServiceBindingHelper.reqSetupPassword("", "1234");
        PenTestSupport.run(100);
        ServiceBindingHelper.disconnectDevice();
        PenTestSupport.run(100);
        // Blanking the stored password leaves the app's record out of step with the pen, so the
        // next connection has to ask for it.
        NoteStore.Pens.updatePenPassword(app.getContentResolver(), app, PenTestSupport.PEN, "");
    }

    /** The system's part: the task list names the activity in front. */
    private void inFront(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The task list holds this single task, so code that reads the running tasks sees the
        // given activity on top.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    @Test
    public void theRegisteredPenIsConnectedUnlockedShownAndDisconnected() throws Exception {
        registerLockedPen();
        inFront(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 2500 ms of simulated time gives the library room to connect the registered pen and reach
        // the password request.
        PenTestSupport.run(2500);

        // the library connects the registered pen, which asks for its password
        Intent next = shadowOf(main).getNextStartedActivity();
        // Skips the other activities MainActivity started along the way. It stops at the password
        // screen, or at null when the queue runs out.
        while (next != null && !PasswordInputActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("no password screen", next);
        // The first request carries retry_count 0, and the link stays unauthorized until a
        // password is accepted.
        assertEquals(0, next.getIntExtra("retry_count", -1));
        assertFalse(ServiceBindingHelper.isDeviceConnectionAuthorized());

        PasswordInputActivity password = Robolectric.buildActivity(PasswordInputActivity.class, next).setup().get();
        // The test expects keys itro_1 to itro_4, tapped in this order, to enter 1234.
        for (int key : new int[] {R.id.itro_1, R.id.itro_2, R.id.itro_3, R.id.itro_4}) {
            password.findViewById(key).performClick();
        }
        PenTestSupport.run(300);
        assertTrue(ServiceBindingHelper.isDeviceConnectionAuthorized());
        assertTrue(password.isFinishing());
        // The accepted password replaces the empty one in the store.
        assertEquals("1234", NoteStore.Pens.getPenInfo(app.getContentResolver(), PenTestSupport.PEN).password);

        // the pen icon of a connected pen shows its status, and disconnects it
        shadowOf(main).clickMenuItem(R.id.action_pen);
        PenTestSupport.run(300);
        DialogFragment status = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("pen_status_dialog");
        assertNotNull("no pen status", status);
        // The status dialog shows the battery level the test pen reports, expected to be 100%.
        assertEquals("100%", ((TextView) status.getDialog().findViewById(R.id.battery)).getText().toString());

        status.getDialog().findViewById(R.id.pen_disconnect).performClick();
        PenTestSupport.run(300);
        assertFalse(ServiceBindingHelper.isDeviceConnected());
        // After the disconnect the helper reports no live connection and connection status 4.
        assertEquals(4, ServiceBindingHelper.getConnectionStatus());
    }
}
