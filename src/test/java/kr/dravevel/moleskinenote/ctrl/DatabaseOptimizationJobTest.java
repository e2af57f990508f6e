/*
 * Checks that the start-up optimisation brings data kept in older database layouts into the
 * current one. It covers three cases: strokes whose dots sit in a separate dots table, a page copy
 * that only refers to its source page, and a voice memo stored as raw PCM. The first test plants
 * all three straight into the provider's SQLite database, grants permissions and the overlay
 * right, and starts SplashActivity. It then polls the optimise-done preference while idling the
 * main looper, and reads the rows and files back. The second test calls the under-1.06 update
 * directly on a database that holds a single old stroke.
 */
package kr.dravevel.moleskinenote.ctrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import kr.dravevel.moleskinenote.app.SplashActivity;
import kr.dravevel.moleskinenote.audio.FileCtrl;
import kr.dravevel.moleskinenote.provider.DatabaseUpdates;
import kr.dravevel.moleskinenote.provider.NoteProvider;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;

/** Database optimisation: the start brings data of older app versions into the current layout. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseOptimizationJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Packs one 16-byte dot, big-endian as ByteBuffer writes by default: 1 byte type, 2 bytes x, 2
     * bytes y, two zero bytes, the byte 100, then an 8-byte timestamp (1+2+2+1+1+1+8 = 16).
     */
    private static byte[] dot(int type, int x, int y, long ts) {
        return ByteBuffer.allocate(16).put((byte) type).putShort((short) x).putShort((short) y)
                .put((byte) 0).put((byte) 0).put((byte) 100).putLong(ts).array();
    }

    /**
     * Inserts straight into the strokes table, bypassing the provider, and returns the new row id,
     * or -1 if SQLite rejects the row.
     */
    private static long stroke(SQLiteDatabase db, long pageId, long start, long end, byte[] dots) {
        ContentValues v = new ContentValues();
        v.put("page_id", pageId);
        v.put("start", start);
        v.put("end", end);
        v.put("dots", dots);
        return db.insert("strokes", null, v);
    }

    /**
     * Writes one row into the old-layout dots table, which exists only because the test creates
     * it.
     */
    private static void dotRow(SQLiteDatabase db, long strokeId, byte[] data) {
        ContentValues v = new ContentValues();
        v.put("stroke_id", strokeId);
        v.put("data", data);
        db.insert("dots", null, v);
    }

    @Test
    public void theStartMovesOldStrokesAudioAndPageCopiesIntoTheCurrentLayout() throws Exception {
        long notebookId = Long.parseLong(NoteStore.Notebooks.insertNote(app, 605).getLastPathSegment());
        long page = NoteStore.Pages.getPageIdByInsert(app.getContentResolver(), notebookId, 605, 1, true);
        long copy = NoteStore.Pages.getPageIdByInsert(app.getContentResolver(), notebookId, 605, 2, true);
        SQLiteDatabase db = NoteProvider.getDBHelper().getWritableDatabase();
        // strokes of a database before 1.06: dots kept in their own table
        db.execSQL("CREATE TABLE dots(_id integer primary key autoincrement, stroke_id integer, data blob)");
        // Both strokes start with null dots and end 0, so any dots and end they have afterwards
        // come from the update. noDots gets no dot rows at all.
        long withDots = stroke(db, page, 1000, 0, null);
        long noDots = stroke(db, page, 1100, 0, null);
        // Three dots with timestamps 1000, 1010 and 1020. After the update the stroke must hold
        // them joined in this order (48 bytes), and its end must be 1020, the last timestamp.
        dotRow(db, withDots, dot(17, 1, 2, 1000));
        dotRow(db, withDots, dot(18, 3, 4, 1010));
        dotRow(db, withDots, dot(20, 3, 4, 1020));
        // a page copied before 1.08: it refers to its source instead of holding strokes
        stroke(db, page, 500, 600, dot(17, 5, 5, 500));
        // Starts at 5000, after the copy date of 800 set below, so it must not be copied. The
        // stroke at 500 must be copied.
        stroke(db, page, 5000, 6000, dot(17, 6, 6, 5000));
        ContentValues ref = new ContentValues();
        ref.put("ref_page_id", page);
        // 800 is the cut for copying: of the page's strokes starting at 500, 1000, 1100 and 5000,
        // only the one at 500 comes before it.
        ref.put("date_copy", 800);
        db.update("pages", ref, "_id=" + copy, null);
        // a voice memo before 1.07: raw PCM
        File pcm = new File(FileCtrl.getAudioFile(app), "1000_memo.pcm");
        // Eight bytes of PCM. The update is expected to leave a .wav of the same base name beside
        // it.
        Files.write(pcm.toPath(), new byte[] {1, 0, 2, 0, 3, 0, 4, 0});
        NoteStore.VoiceMemos.addVoiceMemo(app.getContentResolver(), pcm.getAbsolutePath(), page);

        // Permissions and the overlay right are granted before the splash screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Up to 100 rounds of a 20 ms sleep plus a main-looper idle, so work done off the main
        // thread can finish and post back before the preference is read.
        for (int i = 0; i < 100 && !PrefHelper.getInstance(app).getOptimizeDone(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        assertTrue("optimisation not done", PrefHelper.getInstance(app).getOptimizeDone());
        try (Cursor c = db.rawQuery("SELECT dots, end FROM strokes WHERE _id=" + withDots, null)) {
            assertTrue(c.moveToFirst());
            // 48 bytes, three 16-byte dots in the order their rows were inserted.
            ByteBuffer expected = ByteBuffer.allocate(48).put(dot(17, 1, 2, 1000)).put(dot(18, 3, 4, 1010)).put(dot(20, 3, 4, 1020));
            assertArrayEquals(expected.array(), c.getBlob(0));
            assertEquals(1020, c.getLong(1));
        }
        try (Cursor c = db.rawQuery("SELECT count(*) FROM strokes WHERE _id=" + noDots, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("a stroke with no dots is left", 0, c.getInt(0));
        }
        try (Cursor c = db.rawQuery("SELECT start, dots FROM strokes WHERE page_id=" + copy, null)) {
            assertEquals("only the strokes written before the copy are copied", 1, c.getCount());
            c.moveToFirst();
            assertEquals(500, c.getLong(0));
            assertArrayEquals(dot(17, 5, 5, 500), c.getBlob(1));
        }
        try (Cursor c = db.rawQuery("SELECT ref_page_id FROM pages WHERE _id=" + copy, null)) {
            c.moveToFirst();
            // After its strokes are copied in, the copy no longer refers to a source page, which
            // shows as 0.
            assertEquals(0, c.getLong(0));
        }
        // The expected file name is the PCM path with .pcm replaced by .wav.
        File wav = new File(pcm.getPath().replace(".pcm", ".wav"));
        assertTrue(wav.exists());
        assertEquals("RIFF", new String(Files.readAllBytes(wav.toPath()), 0, 4, "US-ASCII"));
        try (Cursor c = db.rawQuery("SELECT path FROM voice_memos WHERE page_id=" + page, null)) {
            assertTrue(c.moveToFirst());
            // the update lowers the whole stored path (device storage ignores case)
            assertTrue(c.getString(0), c.getString(0).equalsIgnoreCase(wav.getAbsolutePath()));
        }
    }

    @Test
    public void aSingleOldStrokeGetsItsDots() {
        long notebookId = Long.parseLong(NoteStore.Notebooks.insertNote(app, 605).getLastPathSegment());
        long page = NoteStore.Pages.getPageIdByInsert(app.getContentResolver(), notebookId, 605, 1, true);
        SQLiteDatabase db = NoteProvider.getDBHelper().getWritableDatabase();
        db.execSQL("CREATE TABLE dots(_id integer primary key autoincrement, stroke_id integer, data blob)");
        long only = stroke(db, page, 1000, 0, null);
        dotRow(db, only, dot(17, 1, 2, 1000));
        dotRow(db, only, dot(20, 3, 4, 1020));

        // Called directly with a callback taking work and total that always returns true, so this
        // case does not depend on the splash screen.
        DatabaseUpdates.updateDatabaseUnder106(db, (work, total) -> true);

        // The dots IS NOT NULL filter makes the row visible only if the update filled in its dots.
        // Its end must be 1020, the timestamp of the last of its two dots.
        try (Cursor c = db.rawQuery("SELECT end FROM strokes WHERE _id=" + only + " AND dots IS NOT NULL", null)) {
            assertTrue("the only stroke of an old database got no dots", c.moveToFirst());
            assertEquals(1020, c.getLong(0));
        }
    }
}
