package kr.dravevel.moleskinenote.noteserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.local.DiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.moleskinenote.WrittenPages;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.service.DISynchronizationService;

/**
 * DI upload: when the pen service goes down it starts DISynchronizationService, which posts each
 * page changed since its last upload to the DI address that the notebook catalogue gives.
 */
@RunWith(RobolectricTestRunner.class)
public class DIUploadJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DiServer server = new DiServer();

    @Before
    public void setUp() throws Exception {
        WrittenPages.forget(NoteChecker.class, "sInstance");
        WrittenPages.forget(DISynchronizationCtrl.class, "mDiSynchronizationCtrl");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private long diDate(long pageId) {
        try (Cursor c = app.getContentResolver().query(NoteStore.Pages.getContentUri(),
                new String[] {"date_di_update"}, "pages._id=" + pageId, null, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** The catalogue's answer, as AsyncNoteList hands it to NoteChecker. */
    private void catalogue(String diUrl, String fileType, long endDate) {
        NoteChecker.getInstance(app).onComplete(app, "{\"attributes\":[{\"owner_id\":27,\"section_id\":3,\"note_id\":701,"
                + "\"title\":\"Large\",\"di_url\":\"" + diUrl + "\",\"di_file_type\":\"" + fileType + "\",\"di_end_date\":" + endDate + "}]}");
    }

    @Test
    public void aChangedPageIsPostedToItsNotebooksDiAddress() throws Exception {
        final long pageId = WrittenPages.write(app, 701, 2);
        catalogue(server.url() + "/di/notes", "image/svg+xml", 0);

        app.startService(new Intent(app, DISynchronizationService.class));

        assertTrue("page not posted", WrittenPages.runUntil(() -> diDate(pageId) > 0, 20));
        List<DiServer.Page> pages = server.pages();
        assertEquals(1, pages.size());
        DiServer.Page page = pages.get(0);
        assertEquals("/di/notes", page.path);
        assertEquals("3/27/701/2", page.section + "/" + page.owner + "/" + page.note + "/" + page.page);
        assertEquals("image/svg+xml", page.type);
        assertEquals(NoteStore.Pens.getPenInfo(app.getContentResolver()).macAddress, page.addr);
        assertTrue(new String(page.body, StandardCharsets.UTF_8).contains("<svg"));
    }
}
