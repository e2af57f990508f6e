package kr.dravevel.moleskinenote.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import java.util.ConcurrentModificationException;
import java.util.List;

import stubserver.local.DriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.moleskinenote.WrittenPages;
import kr.dravevel.moleskinenote.util.PrefHelper;

/** Drive PDF autosave: the pages changed since their last save go to Drive as PDFs in the app's folder. */
@RunWith(RobolectricTestRunner.class)
public class DriveAutoSaveJobTest {

    private static final String ACCOUNT = "writer@example.com";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DriveServer server = new DriveServer();

    @Before
    public void setUp() throws Exception {
        WrittenPages.forget(DriveUploadCtrl.class, "mDriveUploadCtrl");
        server.start();
        System.setProperty("moleskinenote.drive.url", server.url());
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        PrefHelper.getInstance(app).setDriveAccountName(ACCOUNT);
        PrefHelper.getInstance(app).setAuthGoogle(true);
        PrefHelper.getInstance(app).setAutoSaveGoogleDrive(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("moleskinenote.drive.url");
        server.stop();
    }

    private boolean progressSent(int percent) {
        try {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("kr.dravevel.moleskinenote.broadcast.action.google_autosave_progress".equals(i.getAction())
                        && i.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.google_progress", -1) == percent) {
                    return true;
                }
            }
        } catch (ConcurrentModificationException e) {
            return progressSent(percent); // the sync thread broadcast while the list was read
        }
        return false;
    }

    /**
     * The sync signs in with the chosen account, makes the app's folder at the Drive root and runs
     * through the changed pages to its end. It goes no further here: each page is rendered into
     * an android.graphics.pdf.PdfDocument, which the host (Robolectric) does not implement, so
     * the page's PDF is not made and the page is skipped, as the job skips a page whose PDF fails.
     */
    @Test
    public void theSyncMakesTheAppsFolderAndRunsThroughTheChangedPages() throws Exception {
        WrittenPages.write(app, 701, 4);

        DriveUploadCtrl.getInstance(app).syncDrive();

        assertTrue("sync not ended", WrittenPages.runUntil(() -> progressSent(100), 20));
        assertTrue(progressSent(10));
        List<DriveServer.Entry> files = server.files();
        assertEquals(1, files.size());
        assertEquals("MoleskineNotesPDF", files.get(0).title);
        assertEquals(DriveServer.FOLDER, files.get(0).mimeType);
        assertEquals(DriveServer.ROOT_ID, files.get(0).parents.get(0));
    }
}
