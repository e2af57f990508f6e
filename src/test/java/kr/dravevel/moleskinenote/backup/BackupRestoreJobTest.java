/*
 * Backs up a notebook through BackupCtrl and restores it through RestoreCtrl. Outcome collects
 * what each run reports, and the tests read it right after the call returns. The first test writes
 * two pages with strokes, a tag and a voice memo, backs them up, deletes the notebook and the memo
 * file, restores, and compares field by field. The second corrupts one integer in a page.data
 * entry of a backup and checks that the restore fails with a dot-count error and leaves no
 * extracted folder.
 */
package kr.dravevel.moleskinenote.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.moleskinenote.audio.FileCtrl;
import kr.dravevel.moleskinenote.drive.LocalNoteBookFileInfo;
import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.model.NNPage;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteProvider;
import kr.dravevel.moleskinenote.provider.NoteStore;

/** Backup archives: a notebook backed up and restored through the app's own tasks comes back whole. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreJobTest {

    /**
     * The notebook type, used both when notebooks and pages are created and as the notebook_type
     * of written strokes.
     */
    private static final int NOTE_TYPE = 605;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver res = app.getContentResolver();

    /** Records what a backup or restore run reports. */
    private static class Outcome implements BackupCtrl.IBackupAsyncTaskListener, RestoreCtrl.IRestoreAsyncTaskListener {
        Exception error;
        boolean finished;
        long restoredId = -1;

        @Override public boolean onUpdateProgress(int index, int taskId, int done, int total) { return true; }
        @Override public boolean onUpdateProgress(int taskId, int done, int total) { return true; }
        @Override public void onStart() {}
        @Override public void onFinished() { finished = true; }
        @Override public void onFinished(long notebookId) { finished = true; restoredId = notebookId; }
        @Override public void onExceptionOccurred(Exception e) { error = e; }
    }

    /**
     * Writes one pen stroke with x.length dots, each at force 200. The start and end timestamps
     * are taken from the first and last entries of ts, so ts must hold at least one value.
     */
    private long writeStroke(long pageId, int pageNumber, int color, int thickness, float[] x, float[] y, long[] ts) {
        short[] force = new short[x.length];
        Arrays.fill(force, (short) 200);
        NNStroke stroke = new NNStroke(thickness, color, x, y, force, ts, 0, x.length, NNStroke.STROKE_TYPE_PEN);
        stroke.page_id = pageId;
        stroke.notebook_type = NOTE_TYPE;
        stroke.page_number = pageNumber;
        stroke.ts_dot_start = ts[0];
        stroke.ts_dot_end = ts[ts.length - 1];
        // The id of the written stroke is returned, although the tests here do not use it.
        return NoteStore.Strokes.updateWriteStroke(app, res, stroke, true);
    }

    /**
     * Backs up a single notebook and returns the archive file that the run stores in the list
     * entry's dataBuffer.
     */
    private File backUp(long noteId) {
        Outcome backup = new Outcome();
        ArrayList<LocalNoteBookFileInfo> list = new ArrayList<>();
        list.add(new LocalNoteBookFileInfo(noteId));
        BackupCtrl.getInstance().createNewBackupArchives(app, list, backup, true);

        // The outcome is checked as soon as the call returns, so the backup must have reported
        // error or finish by then.
        assertEquals(null, backup.error);
        assertTrue(backup.finished);
        File archive = list.get(0).dataBuffer;
        assertNotNull(archive);
        assertTrue(archive.exists());
        return archive;
    }

    /**
     * Counts every notebook row straight from the database, with no filter.
     */
    private int notebookRows() {
        try (Cursor c = NoteProvider.getDBHelper().getReadableDatabase().rawQuery("SELECT count(*) FROM notebooks", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void aBackedUpNotebookIsRestoredWithItsPagesStrokesAndTags() throws Exception {
        Uri noteUri = NoteStore.Notebooks.insertNote(app, NOTE_TYPE);
        // The new notebook's id is the last path segment of the Uri returned by the insert.
        long noteId = Long.parseLong(noteUri.getLastPathSegment());
        long page3 = NoteStore.Pages.getPageIdByInsert(res, noteId, NOTE_TYPE, 3, true);
        long page7 = NoteStore.Pages.getPageIdByInsert(res, noteId, NOTE_TYPE, 7, true);
        // dots 200 ms apart: a gap that does not fit a signed byte
        long[] ts = {1_000_000L, 1_000_200L, 1_000_300L, 1_000_500L};
        writeStroke(page3, 3, 0xFF112233, 5, new float[] {10.25f, 11.5f, 12.75f, 14f}, new float[] {20f, 21.5f, 22f, 23.25f}, ts);
        writeStroke(page7, 7, 0xFF0000FF, 9, new float[] {30f, 31f, 32f, 33f}, new float[] {40f, 41f, 42f, 43f},
                new long[] {2_000_000L, 2_000_010L, 2_000_020L, 2_000_030L});
        NoteStore.Tags.addTagToPage(res, page7, "meeting");
        // The memo file is written into the app's audio folder, so the backup can pick it up.
        File memo = new File(FileCtrl.getAudioFile(app), "1000000_memo.m4a");
        Files.write(memo.toPath(), new byte[] {1, 2, 3, 4});
        NoteStore.VoiceMemos.addVoiceMemo(res, memo.getAbsolutePath(), page3);
        String name = NoteStore.Notebooks.getNote(res, noteId).name;

        File archive = backUp(noteId);

        // Both the notebook and the memo file are removed, so everything the asserts find must
        // come from the archive.
        NoteStore.Notebooks.deleteNote(app, noteId);
        memo.delete();

        Outcome restore = new Outcome();
        RestoreCtrl.getInstance().restore(app, archive, null, restore, true);

        assertEquals(null, restore.error);
        assertTrue(restore.finished);
        NNNotebook restored = NoteStore.Notebooks.getNote(res, restore.restoredId);
        assertNotNull(restored);
        assertEquals(name, restored.name);
        assertEquals(NOTE_TYPE, restored.type);
        ArrayList<NNPage> pages = NoteStore.Pages.getPages(res, restore.restoredId, true);
        assertEquals(2, pages.size());
        // The restored pages are matched by page number, not by list order.
        NNPage p3 = pages.get(0).page_number == 3 ? pages.get(0) : pages.get(1);
        NNPage p7 = pages.get(0).page_number == 7 ? pages.get(0) : pages.get(1);
        assertEquals(3, p3.page_number);
        assertEquals(7, p7.page_number);

        assertEquals(1, p3.getStrokes().size());
        NNStroke s = p3.getStrokes().get(0);
        assertEquals(0xFF112233, s.mColor);
        assertEquals(5, s.mThickness);
        assertEquals(NNStroke.STROKE_TYPE_PEN, s.type);
        // Coordinates are compared within 0.011, so they need not come back bit-exact; timestamps
        // below must match exactly.
        assertEquals(10.25f, s.mX[0], 0.011f);
        assertEquals(23.25f, s.mY[s.dot_count - 1], 0.011f);
        assertEquals(ts[0], s.mTS[0]);
        // ts[1] keeps the 200 ms gap after ts[0] described above.
        assertEquals(ts[1], s.mTS[1]);
        assertEquals(ts[3], s.mTS[s.dot_count - 1]);

        assertEquals(1, p7.getStrokes().size());
        assertEquals(9, p7.getStrokes().get(0).mThickness);
        assertEquals(Arrays.asList("meeting"), NoteStore.Tags.getPageTags(res, p7._id));
        // The memo path is linked again to the restored page 3, and to no other page.
        assertEquals(Arrays.asList(p3._id), new ArrayList<>(NoteStore.VoiceMemos.getPageIds(res, memo.getAbsolutePath())));
        assertTrue(memo.exists());
        // After a successful restore the archive file is expected to be gone.
        assertTrue("archive left behind", !archive.exists());
    }

    @Test
    public void anArchiveWithABadDotCountRestoresNothing() throws Exception {
        long noteId = Long.parseLong(NoteStore.Notebooks.insertNote(app, NOTE_TYPE).getLastPathSegment());
        long page = NoteStore.Pages.getPageIdByInsert(res, noteId, NOTE_TYPE, 1, true);
        writeStroke(page, 1, 0xFF000000, 2, new float[] {1f, 2f, 3f}, new float[] {1f, 2f, 3f}, new long[] {10L, 20L, 30L});
        File archive = backUp(noteId);
        // the first stroke claims far more dots than the page holds
        File damaged = new File(archive.getParentFile(), "damaged.zip");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(damaged))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                // In each entry whose name ends with page.data, the little-endian int at byte
                // offset 50 is overwritten with 1,000,000.
                if (e.getName().endsWith("page.data")) ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(50, 1_000_000);
                // Every entry is rewritten under its old name, so only that int differs from the
                // original archive.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
            }
        }
        // The notebook count is taken before the restore and compared with the count afterwards.
        int rows = notebookRows();

        Outcome restore = new Outcome();
        RestoreCtrl.getInstance().restore(app, damaged, null, restore, true);

        // String.valueOf also handles a null error, so a missing error fails this assert with the
        // text "null".
        assertTrue(String.valueOf(restore.error), String.valueOf(restore.error).contains("Invalid Stroke Dot Count"));
        assertTrue(!restore.finished);
        assertEquals("the half-restored notebook is left", rows, notebookRows());
        // No folder named after the damaged archive, without its .zip, is left behind after the
        // failed restore.
        assertTrue(!new File(archive.getParentFile(), "damaged").exists());
        assertTrue("the backup archive is lost", damaged.exists());
    }
}
