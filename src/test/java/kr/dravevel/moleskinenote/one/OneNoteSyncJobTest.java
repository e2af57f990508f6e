/*
 * Checks OneNote sync end to end against a local stub of the OneNote service, under a German
 * default locale. setUp drops the cached controllers and points the sync's service address at the
 * stub, and tearDown undoes both and restores the locale. The test writes a page, starts the sync
 * from an activity, and waits until the page has a OneNote id. It then checks, through both the
 * stub's records and the note store, the root notebook, the one section named after the notebook,
 * the posted page's title and ink, and that an access token was stored.
 */
package kr.dravevel.moleskinenote.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import stubserver.local.OneNoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.moleskinenote.WrittenPages;
import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.model.NNPage;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.PrefHelper;

/**
 * OneNote sync: each notebook becomes a section of the app's OneNote notebook and each written
 * page a page of that section, with its strokes as ink.
 */
@RunWith(RobolectricTestRunner.class)
public class OneNoteSyncJobTest {

    /**
     * The stub server records each notebook, section and page posted to it, so the test can
     * compare those records with the ids the app saved.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final OneNoteServer server = new OneNoteServer();
    /**
     * The default locale at construction, put back in tearDown because the test replaces it with a
     * German one.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // Lets go of any OneNote and OneDrive controller kept from an earlier test, so the sync
        // starts with new ones and no earlier state.
        WrittenPages.forget(OneNoteCtrl.class, "mOneNoteCtrl");
        WrittenPages.forget(OneDriveAuthCtrl.class, "mOneDriveAuthCtrl");
        server.start();
        // Each OneNote request goes to the stub through this system property. It is set before the
        // sync starts, so no request reaches the real service.
        System.setProperty(AbsOneNoteAsync.SERVICE_URL_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        // Cleared before the stub stops, so a later test does not send to a server that is gone.
        System.clearProperty(AbsOneNoteAsync.SERVICE_URL_PROPERTY);
        server.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void aWrittenPageBecomesAPageOfItsNotebooksSection() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a device whose numbers take a decimal comma
        // Writes strokes on page 2 of a type-701 notebook and returns the page's row id. The id is
        // used to poll the stored page for its OneNote id.
        final long pageId = WrittenPages.write(app, 701, 2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        OneNoteCtrl.getInstance().start(activity);

        // Polls the stored page until the sync has saved a OneNote id on it, and gives up after
        // the limit passed as 20.
        assertTrue("page not synced", WrittenPages.runUntil(
                () -> NoteStore.Pages.getPage(app.getContentResolver(), pageId).onenote_id != null, 20));
        NNPage page = NoteStore.Pages.getPage(app.getContentResolver(), pageId);
        NNNotebook notebook = NoteStore.Notebooks.getNote(app.getContentResolver(), page.notebook_id);
        assertEquals(Constants.ONENOTE_ROOTFOLDER_NAME, server.notebooks().get(0).name);
        List<OneNoteServer.Item> sections = server.sections();
        assertEquals(1, sections.size());
        assertEquals(notebook.name, sections.get(0).name);
        assertEquals(notebook.onenote_id, sections.get(0).id);
        OneNoteServer.Page posted = server.pages().get(0);
        assertEquals(page.onenote_id, posted.id);
        assertEquals(sections.get(0).id, posted.sectionId);
        // The title carries the page number written at setup: page 2 becomes "Page 2".
        assertEquals("Page 2", posted.title);
        assertTrue(posted.inkml, posted.inkml.contains("<inkml:trace"));
        // Under the German locale a transparency number formatted by locale would begin "0,".
        // Asserting "0." checks that the ink numbers are written with a decimal point whatever the
        // device locale.
        assertTrue(posted.inkml, posted.inkml.contains("name=\"transparency\" value=\"0."));
        // no token was stored: the service's 401 made the app sign in silently and send again
        assertFalse(TextUtils.isEmpty(PrefHelper.getInstance(app).getMSAccessToken()));
    }
}
