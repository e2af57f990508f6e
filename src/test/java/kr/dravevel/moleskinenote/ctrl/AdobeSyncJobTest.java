/*
 * Checks, under Robolectric, that a written page is saved as one SVG file in the app's local
 * Creative Cloud folder once an Adobe session is signed in and Adobe autosave is switched on. The
 * test writes a page, signs in through a built activity, turns the preference on and starts the
 * sync. It then polls the page's autosave date through the content provider, and only after that
 * date is set does it look at the saved file.
 */
package kr.dravevel.moleskinenote.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.moleskinenote.WrittenPages;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;

/** Adobe Creative Cloud autosave: a written page reaches the Creative Cloud folder as an SVG. */
@RunWith(RobolectricTestRunner.class)
public class AdobeSyncJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that the remembered controller and its set of contents being
        // updated are not carried over from an earlier test.
        WrittenPages.forget(AdobeSynchronizationCtrl.class, "mAdobeSynchronizationCtrl");
        AdobeSynchronizationCtrl.updatingContents.clear();
    }

    /**
     * Reads date_autosave_update of one page through the provider. It returns -1 when no row
     * matches, so the poll below keeps waiting both on a missing row and on a date still at 0.
     */
    private long autosaveDate(long pageId) {
        try (Cursor c = app.getContentResolver().query(NoteStore.Pages.getContentUri(),
                new String[] {"date_autosave_update"}, "pages._id=" + pageId, null, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    @Test
    public void aWrittenPageIsSavedAsAnSvgInTheAppsFolder() throws Exception {
        final long pageId = WrittenPages.write(app, 701, 5);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdobeUXAuthManager.getSharedAuthManager().login(activity);
        PrefHelper.getInstance(app).setAutoSaveAdobe(true);

        AdobeSynchronizationCtrl.getInstance(app).startAdobeSync();

        // The autosave date is the signal that the sync has finished with this page; the folder is
        // listed only after it is set.
        assertTrue("page not saved", WrittenPages.runUntil(() -> autosaveDate(pageId) > 0, 20));
        File[] saved = new File(app.getFilesDir(), "adobe-assets/MoleskineNotes").listFiles();
        assertEquals(1, saved.length);
        // Each space, /, ?, %, *, :, |, ", <, > and . in the notebook name becomes an underscore.
        // For example, "My notes.1" becomes "My_notes_1", and the file must then start with
        // "My_notes_1_p5_", 5 being the page number passed to write.
        String notebook = NoteStore.Notebooks.getNotes(app.getContentResolver()).get(0).name.replaceAll("[ /?%*:|\"<>.]", "_");
        assertTrue(saved[0].getName(), saved[0].getName().startsWith(notebook + "_p5_") && saved[0].getName().endsWith(".svg"));
        String svg = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(svg, svg.contains("<svg"));
    }
}
