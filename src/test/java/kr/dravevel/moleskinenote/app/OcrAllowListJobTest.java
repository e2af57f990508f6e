/*
 * Checks that MainActivity fetches ocr/ocr_check_list.json at start from the server named by
 * RESOURCE_URL_PROPERTY and stores the reply in PrefHelper. The test serves a JSON allow list from
 * a local NotebookServer and polls until the preference holds it. tearDown clears the property and
 * stops the server, which the test creates itself.
 */
package kr.dravevel.moleskinenote.app;

import static kr.dravevel.moleskinenote.app.LibraryTestSupport.await;

import android.app.Application;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.util.PrefHelper;
import stubserver.notebook.NotebookServer;

/** J23: the list of pens allowed to transcribe is fetched from the resource server at the library's start. */
@RunWith(RobolectricTestRunner.class)
public class OcrAllowListJobTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private NotebookServer server;

    @After
    public void tearDown() {
        System.clearProperty(NoteChecker.RESOURCE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void theLibraryKeepsTheServersOcrAllowList() throws Exception {
        String list = "{\"ocr_allow_list\":[\"Pen+ Ellipse\",\"NWP-F80\"]}";
        server = new NotebookServer(tmp.getRoot());
        server.putResource("ocr/ocr_check_list.json", list.getBytes(StandardCharsets.UTF_8));
        System.setProperty(NoteChecker.RESOURCE_URL_PROPERTY, server.start());

        Robolectric.buildActivity(MainActivity.class).setup();

        PrefHelper prefs = PrefHelper.getInstance(app);
        // The whole string is compared, so the stored value must equal the served JSON exactly.
        await(() -> list.equals(prefs.getOcrAllowListJson()));
    }
}
