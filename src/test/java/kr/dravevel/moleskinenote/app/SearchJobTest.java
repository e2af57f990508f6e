/*
 * Exercises the search screen and transcription, with the OCR user flag set and storage write
 * granted before each test. The search test writes transcribed text straight to the store and runs
 * keywords through the editor's search action. It then checks the instruction text and the page
 * ids handed to SearchResultActivity. The two transcription tests give a page a synthetic stroke
 * from stroke, start recognition from the ray menu or the indexing button, and wait for the
 * failure toast. transcription reads the transcribe row back to show what was or was not saved,
 * and LibraryTestSupport supplies the notebook, idling and waiting.
 */
package kr.dravevel.moleskinenote.app;

import static kr.dravevel.moleskinenote.app.LibraryTestSupport.await;
import static kr.dravevel.moleskinenote.app.LibraryTestSupport.idle;
import static kr.dravevel.moleskinenote.app.LibraryTestSupport.notebookWithPages;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.hwr.HwrCore;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;

/**
 * Screen 12: search in transcribed text, and transcription, which a pen with the OCR flag allows.
 * Recognition itself ends where the engine refuses its licence.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver res = app.getContentResolver();

    @Before
    public void ocrPen() {
        // The flag is set before any screen is built, so every screen sees it from the start.
        PrefHelper.getInstance(app).setOCRUser(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A short pen stroke on the page, as the pen's dots are stored (16-byte records: down, move, up). */
    private void stroke(long pageId) {
        // Three 16-byte records fill exactly 48 bytes: each has a command byte, two shorts, three
        // single bytes and an eight-byte long, 1+2+2+1+1+1+8.
        ByteBuffer dots = ByteBuffer.allocate(48);
        int[] cmds = {17, 18, 20};
        for (int i = 0; i < 3; i++) {
            // The first short runs 10, 11, 12 while the second stays 10. The long runs 1000 to
            // 1002, matching start and end below.
            dots.put((byte) cmds[i]).putShort((short) (10 + i)).putShort((short) 10).put((byte) 0).put((byte) 0)
                    .put((byte) 100).putLong(1000L + i);
        }
        ContentValues values = new ContentValues();
        values.put("color", 0xFF000000);
        values.put("thickness", 1);
        values.put("start", 1000L);
        values.put("end", 1002L);
        values.put("page_id", pageId);
        // array() hands over the whole 48-byte backing array, which the three records filled
        // exactly.
        values.put("dots", dots.array());
        values.put("type", 100);
        res.insert(NoteStore.Strokes.getContentUri(), values);
    }

    /** The page's transcribe row as "contents@uptime", or "no row". */
    private String transcription(long pageId) {
        Cursor c = res.query(NoteStore.Transcribe.getContentUriForPage(pageId), null, null, null, null);
        try {
            // Only the first row is read. Its contents and uptime_long are joined with @, so an
            // empty text with uptime 0 reads "@0".
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("contents")) + "@" + c.getLong(c.getColumnIndexOrThrow("uptime_long")) : "no row";
        } finally {
            c.close();
        }
    }

    @Test
    public void aWordFoundInTranscribedPagesOpensThePage() throws Exception {
        // nb[0] is the notebook id and nb[1], nb[2] are page ids, as the extras checked below
        // show.
        long[] nb = notebookWithPages(app, 701, 2);
        NoteStore.Transcribe.updateTranscribeContents(res, nb[1], "call mom");
        NoteStore.Transcribe.updateTranscribeContents(res, nb[2], "buy milk today");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        LibraryTestSupport.tapDrawerRow(main, "search");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.keyWord);
        final TextView instruction = (TextView) search.findViewById(R.id.instruction_text);

        // An empty keyword leaves the search instruction showing instead of any results.
        keyword.setText("");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(search.getString(R.string.vo_search_inst), instruction.getText().toString());

        keyword.setText("milk");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Results arrive asynchronously, so the test waits until the thumbnails view can be found
        // before reading it.
        await(() -> search.findViewById(R.id.thumbnails) != null);
        AdapterView<?> thumbnails = (AdapterView<?>) search.findViewById(R.id.thumbnails);
        // Only the second page's text contains "milk", so there is one thumbnail.
        assertEquals(1, thumbnails.getAdapter().getCount());
        thumbnails.performItemClick(thumbnails.getChildAt(0), 0, thumbnails.getAdapter().getItemId(0));

        Intent result = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(nb[0], result.getLongExtra("notebookId", 0));
        // The result screen gets the matching page ids, and the tapped page as selectPageId.
        assertArrayEquals(new long[] {nb[2]}, result.getLongArrayExtra("pageIds"));
        assertEquals(nb[2], result.getLongExtra("selectPageId", -1));

        keyword.setText("holiday");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A word found on no page switches the instruction to the no-result text.
        await(() -> search.getString(R.string.vo_search_no_result_inst).equals(instruction.getText().toString()));
    }

    @Test
    public void transcribingAPageEndsAtTheRefusedLicence() throws Exception {
        // An English handwriting language is set so recognition gets as far as the engine.
        PrefHelper.getInstance(app).setHwrUsingLang(HwrCore.ResourceType.en_US);
        long[] nb = notebookWithPages(app, 701, 1);
        stroke(nb[1]);
        Intent intent = new Intent(app, SearchResultActivity.class).putExtra("notebookId", nb[0]).putExtra("pageIds", new long[] {nb[1]});
        SearchResultActivity page = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        idle();
        // The ray menu's first child holds the items, and its first item must be transcribe.
        ViewGroup items = (ViewGroup) ((ViewGroup) page.findViewById(R.id.ray_menu)).getChildAt(0);
        assertEquals(page.getString(R.string.rvm_transcribe), ((TextView) items.getChildAt(0).findViewById(R.id.menu_title)).getText().toString());

        items.getChildAt(0).performClick();

        await(() -> page.getString(R.string.vo_fail_hwr).equals(ShadowToast.getTextOfLatestToast()));
        // The failed recognition leaves the page with no transcribe row at all.
        assertEquals("no row", transcription(nb[1]));
    }

    @Test
    public void transcribingAllPagesNeedsALanguageAndEndsAtTheRefusedLicence() throws Exception {
        PrefHelper.getInstance(app).setHwrUsingLang(HwrCore.ResourceType.en_US);
        long[] nb = notebookWithPages(app, 701, 2);
        stroke(nb[1]);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();

        // the run's message is the first toast of this process
        search.findViewById(R.id.btnIndexing).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button of the choice dialog is the option this test takes to start indexing.
        choice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        await(() -> search.getString(R.string.vo_search_hwr_fail_etc).equals(ShadowToast.getTextOfLatestToast()));
        // every page got its empty row; none got a recognized text
        assertEquals("@0", transcription(nb[1]));
        assertEquals("@0", transcription(nb[2]));

        // With no language set, the indexing button fails at once with the HWR failure toast,
        // before any dialog.
        PrefHelper.getInstance(app).setHwrUsingLang(null);
        search.findViewById(R.id.btnIndexing).performClick();
        assertEquals(search.getString(R.string.vo_fail_hwr), ShadowToast.getTextOfLatestToast());
    }
}
