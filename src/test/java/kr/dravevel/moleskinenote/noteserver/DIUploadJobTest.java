/*
 * Starts two stub servers, a DiServer that receives uploads and a NotebookServer whose address
 * reaches NoteChecker through a system property, then writes pages of three notebook types with
 * different DI end dates. After MainActivity has fetched the catalogue, DISynchronizationService
 * is started, and the test waits until both open pages have a DI upload time and no upload is in
 * progress. It then checks each request DiServer recorded, and checks that the page whose period
 * ended was never marked.
 */
package kr.dravevel.moleskinenote.noteserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.local.DiServer;
import stubserver.notebook.NotebookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.moleskinenote.WrittenPages;
import kr.dravevel.moleskinenote.app.MainActivity;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.service.DISynchronizationService;

/**
 * DI upload: when the pen service goes down it starts DISynchronizationService, which posts each
 * page changed since its last upload to the DI address that the notebook catalogue gives, while
 * the notebook's DI period lasts. The catalogue is the one the app fetches as it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DIUploadJobTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * url() gives the base address that page() puts in front of each DI path.
     */
    private final DiServer server = new DiServer();
    private NotebookServer notebooks;

    @Before
    public void setUp() throws Exception {
        // Cleared by field name before and after each test, so no test inherits another's
        // NoteChecker instance.
        WrittenPages.forget(NoteChecker.class, "sInstance");
        WrittenPages.forget(DISynchronizationCtrl.class, "mDiSynchronizationCtrl");
        server.start();
        notebooks = new NotebookServer(tmp.getRoot());
        // start() returns the address stored in this property, so the server must start before it
        // is set.
        System.setProperty(NoteChecker.NOTESERVER_URL_PROPERTY, notebooks.start());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(NoteChecker.NOTESERVER_URL_PROPERTY);
        notebooks.stop();
        server.stop();
        WrittenPages.forget(NoteChecker.class, "sInstance");
    }

    private long diDate(long pageId) {
        try (Cursor c = app.getContentResolver().query(NoteStore.Pages.getContentUri(),
                new String[] {"date_di_update"}, "pages._id=" + pageId, null, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** A written page of notebook type noteType, published with that DI address and end date. */
    private long page(int noteType, String diPath, long diEndDate) throws Exception {
        notebooks.publishNotebook(noteType, "DI " + noteType);
        // End dates are seconds since the epoch; the large notebook gets 0, and the test still
        // requires its page to be posted.
        notebooks.publishDi(noteType, server.url() + diPath, "image/svg+xml", diEndDate);
        return WrittenPages.write(app, noteType, 2);
    }

    @Test
    public void changedPagesArePostedToTheirNotebooksDiAddressWhileItsPeriodLasts() throws Exception {
        final long large = page(701, "/di/large", 0);
        final long pocket = page(702, "/di/pocket", System.currentTimeMillis() / 1000 + 86400);
        long ended = page(703, "/di/ended", System.currentTimeMillis() / 1000 - 86400);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue("no catalogue", WrittenPages.runUntil(() -> NoteChecker.getInstance(app).getNoteCheckList() != null, 20));

        app.startService(new Intent(app, DISynchronizationService.class));

        // Also waits for updatingContents to empty, so no post is still running when the recorded
        // requests are counted.
        assertTrue("pages not posted", WrittenPages.runUntil(() -> diDate(large) > 0 && diDate(pocket) > 0
                && DISynchronizationCtrl.updatingContents.isEmpty(), 20));
        List<DiServer.Page> pages = server.pages();
        assertEquals(2, pages.size());
        for (DiServer.Page page : pages) {
            // Matches each request to its notebook by path: 701 for /di/large, 702 for /di/pocket;
            // 703 must never appear.
            String note = page.path.equals("/di/large") ? "701" : "702";
            assertEquals("3/27/" + note + "/2", page.section + "/" + page.owner + "/" + page.note + "/" + page.page);
            assertEquals("image/svg+xml", page.type);
            // addr must be the MAC of the pen stored in NoteStore.
            assertEquals(NoteStore.Pens.getPenInfo(app.getContentResolver()).macAddress, page.addr);
            assertTrue(new String(page.body, StandardCharsets.UTF_8).contains("<svg"));
        }
        assertEquals(0, diDate(ended));
    }
}
