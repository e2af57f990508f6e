/*
 * Runs the catalogue and download path against a local NotebookServer. setUp clears NoteChecker's
 * static sInstance, starts the server in a temporary folder and points NOTESERVER_URL_PROPERTY at
 * it; tearDown clears the property, stops the server and drops the singleton again. Each test
 * publishes a notebook of its own type with publish(), makes that type known to the app, then
 * opens NoteDownloadActivity or MainActivity. It polls with await() until the list rows, the
 * provider or the files directory show the result.
 */
package kr.dravevel.moleskinenote.app;

import static kr.dravevel.moleskinenote.app.LibraryTestSupport.await;
import static kr.dravevel.moleskinenote.app.LibraryTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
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

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import stubserver.notebook.NotebookServer;

/** J21: the notebook catalogue and the download of a notebook's resources from the note server. */
@RunWith(RobolectricTestRunner.class)
public class NotebookDownloadJobTest {

    /**
     * The title written into each published nproj; the list row, the notebook name, the parsed
     * title and the history row are all compared against it.
     */
    private static final String TITLE = "Pocket Squared";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver res = app.getContentResolver();
    private NotebookServer server;

    /** NoteChecker is the app's singleton, kept for the whole run: each test's app gets a fresh one. */
    private static void forgetNoteChecker() throws Exception {
        // Reflection sets the private static field to null, so getInstance cannot hand back the
        // instance held from an earlier test.
        Field instance = NoteChecker.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        forgetNoteChecker();
        // The server keeps its files in its own subfolder, and start() returns the base URL that
        // the app is then told to use.
        server = new NotebookServer(tmp.newFolder("server"));
        System.setProperty(NoteChecker.NOTESERVER_URL_PROPERTY, server.start());
    }

    @After
    public void tearDown() throws Exception {
        // The property is cleared before the server stops, and the singleton is dropped so no
        // later test meets this test's instance.
        System.clearProperty(NoteChecker.NOTESERVER_URL_PROPERTY);
        server.stop();
        forgetNoteChecker();
    }

    /**
     * Puts a notebook of that type on the server: its nproj, cover and common page background.
     * (Each test takes its own type: the app keeps the titles it has parsed for the whole run.)
     */
    private void publish(int type) throws IOException {
        // The name pads the type to four digits, so 750 gives note_0750.nproj, the name the test
        // later finds in the app's files directory. The type also goes into the book element's
        // note attribute and TITLE into its title.
        File nproj = file(String.format("note_%04d.nproj", type), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nproj>\n"
                + "  <book section=\"3\" owner=\"27\" note=\"" + type + "\" kind=\"0\" title=\"" + TITLE + "\" start_page=\"1\" total_pages=\"96\"/>\n"
                + "  <page width=\"54.83\" height=\"88.57\" margin_left=\"3\" margin_top=\"3\"/>\n</nproj>\n");
        // The cover file holds the text cover and the background note_0750_0.jpg holds the text
        // background, so the downloaded copies can be compared by content.
        server.publishNotebook(type, TITLE, nproj, file("cover.png", "cover"), file(String.format("note_%04d_0.jpg", type), "background"));
    }

    private File file(String name, String content) throws IOException {
        // Files go in the temporary folder's root, so a later call with the same name, such as
        // cover.png, overwrites the earlier file.
        File f = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
        return f;
    }

    private String historyNotebookName(long notebookId) {
        // Reads the notebook name kept in the history table for that notebook. moveToFirst must
        // succeed, so a missing history row fails the test instead of returning nothing.
        Cursor c = res.query(NoteStore.History.getContentUri(), new String[] {"notebook_name"},
                "notebook_id=?", new String[] {String.valueOf(notebookId)}, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void anUnknownNotebookIsOfferedDownloadedAndNamed() throws Exception {
        publish(750);
        // The notebook of type 750 exists locally with one page before its nproj is downloaded,
        // which is why its name is still Unknown.
        final long notebookId = NoteStore.Notebooks.getActiveNotebookId(app, 750, true);
        NoteStore.Pages.insertPage(res, notebookId, 750, 1);
        assertEquals("Unknown", NoteStore.Notebooks.getNotebookName(res, notebookId));

        NoteDownloadActivity activity = Robolectric.buildActivity(NoteDownloadActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // Polls until the list has laid out the single row offered for type 750.
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(TITLE, ((TextView) row.findViewById(R.id.down_title)).getText().toString());

        row.findViewById(R.id.down_download).performClick();
        // After the download click, the provider's name for the notebook changes from Unknown to
        // the catalogue title once the nproj has been fetched and read.
        await(() -> TITLE.equals(NoteStore.Notebooks.getNotebookName(res, notebookId)));

        File files = app.getFilesDir();
        // The cover is stored as book_cover_0750.png although the server was given cover.png,
        // while the background keeps its name. Both hold what publish wrote.
        assertEquals("cover", new String(Files.readAllBytes(new File(files, "book_cover_0750.png").toPath()), StandardCharsets.UTF_8));
        assertEquals("background", new String(Files.readAllBytes(new File(files, "note_0750_0.jpg").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(files, "note_0750.nproj").isFile());
        // The title is also read back from PageSizeProvider and from the history row, so the
        // download updates more than the notebooks table.
        assertEquals(TITLE, PageSizeProvider.getInstance().getNoteTitle(750));
        assertEquals(TITLE, historyNotebookName(notebookId));
        // the finished row leaves the list
        await(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void atStartANotebookOlderThanTheCatalogueIsDownloadedAgain() throws Exception {
        publish(751);
        // The stale file is renamed to the installed nproj name and its modification time is set
        // back. That time is then the only thing marking it out of date.
        final File local = file("stale.nproj", "stale");
        File installed = new File(app.getFilesDir(), "note_0751.nproj");
        assertTrue(local.renameTo(installed));
        assertTrue(installed.setLastModified(978307200000L)); // 2001: older than the server's entry

        // Only MainActivity starts, so the check at start must find the old nproj and fetch it
        // again without the download screen being opened.
        Robolectric.buildActivity(MainActivity.class).setup();

        // Polling ends once the installed file holds the published nproj, which contains TITLE, in
        // place of stale. The page background must then have been fetched as well.
        await(() -> new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8).contains(TITLE));
        assertTrue(new File(app.getFilesDir(), "note_0751_0.jpg").isFile());
    }

    /** A catalogue with a broken entry is an error, not an empty list kept for the rest of the run. */
    @Test
    public void aBrokenCatalogueIsAskedForAgainOnTheNextVisit() throws Exception {
        publish(753);
        // The working URL is kept so the second visit can return to it.
        String url = System.getProperty(NoteChecker.NOTESERVER_URL_PROPERTY);
        // The resource area gets an attributes reply whose one entry is a bare string, and
        // pointing the property at url/resource has the app request the catalogue there.
        server.putResource("v1/notebooks/attributes", "{\"attributes\":[\"broken\"]}".getBytes(StandardCharsets.UTF_8));
        System.setProperty(NoteChecker.NOTESERVER_URL_PROPERTY, url + "/resource");
        NoteStore.Notebooks.getActiveNotebookId(app, 753, true);
        // The first visit meets the broken reply. The two idle() calls let its work run out before
        // the URL is switched back.
        Robolectric.buildActivity(NoteDownloadActivity.class).setup();
        idle();
        idle();

        System.setProperty(NoteChecker.NOTESERVER_URL_PROPERTY, url);
        // With the working URL back, a new visit must show the row, so the failed fetch was not
        // kept as an empty catalogue.
        NoteDownloadActivity activity = Robolectric.buildActivity(NoteDownloadActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        await(() -> list.getChildCount() == 1);
    }

    @Test
    public void withoutANetworkNothingIsDownloaded() throws Exception {
        publish(752);
        NoteStore.Notebooks.getActiveNotebookId(app, 752, true);
        NoteDownloadActivity activity = Robolectric.buildActivity(NoteDownloadActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        await(() -> list.getChildCount() == 1);
        // The networks are cleared only after the row has appeared, so the catalogue is loaded but
        // the download click meets no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();

        list.getChildAt(0).findViewById(R.id.down_download).performClick();
        idle();
        idle();

        assertFalse(new File(app.getFilesDir(), "note_0752.nproj").exists());
        // Nothing is written and nothing is left waiting in NoteChecker's downloadQue.
        assertTrue(NoteChecker.getInstance(app).downloadQue.isEmpty());
    }
}
