/*
 * Robolectric test of the pen firmware upgrade screen against a local FirmwareServer. setUp
 * enables the shadow Bluetooth adapter, grants storage permission, starts and connects the
 * PenTestSupport pen, and writes two firmware files for the connected model into a temporary
 * folder for the server to serve. The test first opens the screen with no server property and
 * expects a disabled button. It then sets the property, reopens the screen, finds version 1.10,
 * upgrades, and reconnects the pen to check the stored version and authorization. tearDown
 * releases the pen, clears the property and stops the server.
 */
package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.PenTestSupport;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.ctrl.FirmUpgradeCheckAsyncTask;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import stubserver.firmware.FirmwareServer;

/** The pen's firmware (screen 15, J22): checked on the firmware server, downloaded and sent to the pen. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobTest {

    /**
     * JUnit creates and deletes this folder around each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private FirmwareServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PenTestSupport.service();
        ServiceBindingHelper.connectDevice(PenTestSupport.PEN);
        // Lets the connection complete before the connected model name is read below.
        PenTestSupport.run(200);

        File files = folder.newFolder("firmware", "files");
        String model = PrefHelper.getInstance(app).getConnectedDeviceName();
        // Files are named model_version.bin, so the server offers 1.02 and 1.10 for this model.
        // The test expects the higher one, 1.10. The contents are zero bytes of different sizes.
        Files.write(new File(files, model + "_1.02.bin").toPath(), new byte[1000]);
        Files.write(new File(files, model + "_1.10.bin").toPath(), new byte[3000]);
        // The server root is the "firmware" folder, whose "files" subfolder holds the binaries.
        server = new FirmwareServer(new File(folder.getRoot(), "firmware"));
    }

    @After
    public void tearDown() throws Exception {
        PenTestSupport.release();
        // Clears the server address so later tests start without a firmware server.
        System.clearProperty(FirmUpgradeCheckAsyncTask.FW_SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the looper until the text shows, while the app's background tasks work. */
    private void waitFor(TextView view, String text) throws InterruptedException {
        // Up to 100 rounds of PenTestSupport.run(40). After that the final assert reports the text
        // actually shown.
        for (int i = 0; i < 100 && !text.equals(view.getText().toString()); i++) PenTestSupport.run(40);
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void aNewerFirmwareIsFoundDownloadedAndSentToThePen() throws Exception {
        // The pen starts at version 1.00, older than both served files.
        assertEquals("1.00", PrefHelper.getInstance(app).getPenFWVersion(PenTestSupport.PEN));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PenTestSupport.run(300);
        DrawerMenu.Item firmware = DrawerMenu.getMenuItem(DrawerMenu.getMenuPosition("firmUpgrade"));
        DrawerMenu.Item library = DrawerMenu.getMenuItem(DrawerMenu.getMenuPosition("mylibrary"));

        // without the server
        main.onMenuItemSelected(firmware);
        Button button = (Button) main.findViewById(R.id.btn_firm);
        // With no server address the check fails, and the button shows the check-internet text
        // disabled.
        waitFor(button, main.getString(R.string.fu_check_internet));
        assertFalse(button.isEnabled());

        // with it
        System.setProperty(FirmUpgradeCheckAsyncTask.FW_SERVER_PROPERTY, server.url());
        // Selecting another item and then firmware again makes the screen run its check once more,
        // now with the server address set.
        main.onMenuItemSelected(library);
        main.onMenuItemSelected(firmware);
        waitFor((TextView) main.findViewById(R.id.firm_ver_new), main.getString(R.string.fu_new_ver) + "1.10");
        assertEquals(main.getString(R.string.fu_update_now), button.getText().toString());

        button.performClick();
        String title = main.getString(R.string.fu_finish_title);
        AlertDialog done = null;
        // Polls the latest alert dialog up to 100 times until its title is the finish title.
        // Dialogs shown earlier in the upgrade carry other titles.
        for (int i = 0; i < 100 && (done == null || !title.equals(shadowOf(done).getTitle().toString())); i++) {
            PenTestSupport.run(40);
            done = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull("the upgrade did not finish", done);
        assertEquals(title, shadowOf(done).getTitle().toString());

        // the pen comes back with the new firmware
        ServiceBindingHelper.disconnectDevice();
        PenTestSupport.run(100);
        ServiceBindingHelper.connectDevice(PenTestSupport.PEN);
        PenTestSupport.run(200);
        assertEquals("1.10", PrefHelper.getInstance(app).getPenFWVersion(PenTestSupport.PEN));
        // Authorization must survive the reconnect after the upgrade.
        assertTrue(ServiceBindingHelper.isDeviceConnectionAuthorized());
    }
}
