/*
 * Feeds offline notes to the simulated pen from PenTestSupport by writing files in a binary layout
 * into a pen_memory folder, then lets the app take them and checks the strokes, pages and history
 * rows that appear in NoteStore. registeredPen connects and disconnects once so the pen is known
 * before a test proceeds. Storing happens on the app's own threads, so each check waits in a
 * bounded loop that calls PenTestSupport.run. Files must also be gone from pen memory and from
 * OfflineFile's transfer folder once stored.
 */
package kr.dravevel.moleskinenote.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.dravevel.moleskinenote.PenTestSupport;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.MainActivity;
import kr.dravevel.moleskinenote.broadcast.OfflineTransferDialogActivity;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.pen.offline.OfflineFile;

/** Offline transfer (J10, screen 20): what the pen stored while away reaches the notebook when it connects. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTransferJobTest {

    /**
     * Notebook type written into the file names; strokes land in the active notebook of this type.
     */
    private static final int NOTE = 701;
    /**
     * First stroke time in milliseconds; the other stroke times are offsets from it.
     */
    private static final long T0 = 1_700_000_000_000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void setUp() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        PenTestSupport.release();
    }

    /**
     * Connects once and disconnects, so the pen is registered but not connected when the test goes
     * on.
     */
    private void registeredPen() throws Exception {
        PenTestSupport.service();
        ServiceBindingHelper.connectDevice(PenTestSupport.PEN);
        PenTestSupport.run(200);
        ServiceBindingHelper.disconnectDevice();
        PenTestSupport.run(100);
    }

    /**
     * What the user wrote with the pen away from the phone, in the pen's memory: strokes of
     * {page, first timestamp} with three dots each (down, move, up), in the offline file format.
     */
    private File writtenAway(long[][] strokes) throws IOException {
        // Default name 3_27_701.pen in the app's pen_memory folder; its three numbers go into the
        // header.
        return writtenAway(new File(app.getFilesDir(), "pen_memory"), "3_27_" + NOTE + ".pen", strokes);
    }

    private File writtenAway(File folder, String name, long[][] strokes) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        // Splitting "3_27_701.pen" gives 3, 27 and "701.pen", and the regex below drops everything
        // from the first non-digit, leaving 701; for "3_27_701_1700000000000.pen" the third part
        // is already 701.
        String[] ids = name.split("_");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // Header: the four ASCII bytes PEN1, the three numbers from the name, then the stroke
            // count.
            out.writeBytes("PEN1");
            out.writeInt(Integer.parseInt(ids[0]));
            out.writeInt(Integer.parseInt(ids[1]));
            out.writeInt(Integer.parseInt(ids[2].replaceAll("\\D.*", "")));
            out.writeInt(strokes.length);
            for (long[] stroke : strokes) {
                // Per stroke: page number, a zero int, then the dot count, always 3.
                out.writeInt((int) stroke[0]);
                out.writeInt(0);
                out.writeInt(3);
                for (int d = 0; d < 3; d++) {
                    // Each dot takes 16 bytes: a flag byte that differs for the first, middle and
                    // last dot, x and y as shorts, three single bytes and an 8-byte time.
                    out.writeByte(d == 0 ? 17 : d == 2 ? 20 : 18);
                    // x runs 20, 25, 30 and y runs 30, 31, 32 across the three dots.
                    out.writeShort(20 + d * 5);
                    out.writeShort(30 + d);
                    out.writeByte(50);
                    out.writeByte(25);
                    out.writeByte(120);
                    // Dot times are start, start+10 and start+20, so a stroke starting at T0 ends
                    // at T0+20.
                    out.writeLong(stroke[1] + d * 10);
                }
            }
        }
        return file;
    }

    private List<long[]> strokesOfPage(long pageId) {
        List<long[]> strokes = new ArrayList<>();
        try (Cursor c = resolver.query(NoteStore.Strokes.getContentUri(), new String[] {"start", "end", "dots"},
                "page_id=?", new String[] {String.valueOf(pageId)}, "start")) {
            while (c.moveToNext()) strokes.add(new long[] {c.getLong(0), c.getLong(1), c.getBlob(2).length});
        }
        return strokes;
    }

    private long historyTime(long pageId) {
        try (Cursor c = resolver.query(NoteStore.History.getContentUri(), new String[] {"timestamp"},
                "activity=3 AND page_id=?", new String[] {String.valueOf(pageId)}, null)) {
            return c.moveToNext() ? c.getLong(0) : -1;
        }
    }

    /** Waits for the strokes of the page of the active notebook of type NOTE, stored on the app's own threads. */
    private List<long[]> storedStrokes(int page, int count) throws InterruptedException {
        List<long[]> strokes = new ArrayList<>();
        // Up to 100 rounds of 40 ms; the page id is looked up again each round because the page
        // may not exist yet, and the last strokes read are kept.
        for (int i = 0; i < 100 && strokes.size() < count; i++) {
            PenTestSupport.run(40);
            long notebook = NoteStore.Notebooks.getActiveNotebookId(app, NOTE, false);
            long pageId = NoteStore.Pages.getPageId(resolver, notebook, NOTE, page);
            strokes = pageId > 0 ? strokesOfPage(pageId) : strokes;
        }
        return strokes;
    }

    @Test
    public void whatThePenStoredAwayIsTransferredIntoTheNotebook() throws Exception {
        registeredPen();
        // Two strokes on page 5 one second apart and one on page 6 a minute later, all in one
        // file.
        File memory = writtenAway(new long[][] {{5, T0}, {5, T0 + 1000}, {6, T0 + 60_000}});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // the library connects the registered pen, which has notes stored: the transfer screen opens
        Intent next = null;
        // Up to 150 rounds; each round drains every started activity and keeps the first one aimed
        // at OfflineTransferDialogActivity.
        for (int i = 0; i < 150 && next == null; i++) {
            PenTestSupport.run(20);
            for (Intent started = shadowOf(main).getNextStartedActivity(); started != null && next == null;
                    started = shadowOf(main).getNextStartedActivity()) {
                if (OfflineTransferDialogActivity.class.getName().equals(started.getComponent().getClassName())) next = started;
            }
        }
        assertNotNull("no transfer screen", next);
        // One file holds all three strokes, so the expected count is 1.
        assertEquals(1, next.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.offline_count", 0));
        // Robolectric only records the start, so the transfer screen is built here from the
        // captured intent.
        OfflineTransferDialogActivity transfer = Robolectric.buildActivity(OfflineTransferDialogActivity.class, next).setup().get();

        String title = transfer.getString(R.string.d_pen_data_finish_title);
        AlertDialog finished = null;
        // Any other dialog being the latest one keeps the loop going until the finished title
        // appears or 100 rounds pass.
        for (int i = 0; i < 100 && (finished == null || !title.equals(shadowOf(finished).getTitle().toString())); i++) {
            PenTestSupport.run(40);
            finished = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull("the transfer did not finish", finished);
        assertEquals(title, shadowOf(finished).getTitle().toString());

        long notebook = NoteStore.Notebooks.getActiveNotebookId(app, NOTE, false);
        long page5 = -1, page6 = -1;
        // Page 6 holds the last stroke, so waiting for its strokes as well ensures storing has
        // reached it.
        for (int i = 0; i < 100 && (page5 <= 0 || page6 <= 0 || strokesOfPage(page6).isEmpty()); i++) {
            PenTestSupport.run(40);
            page5 = NoteStore.Pages.getPageId(resolver, notebook, NOTE, 5);
            page6 = NoteStore.Pages.getPageId(resolver, notebook, NOTE, 6);
        }
        List<long[]> onPage5 = strokesOfPage(page5);
        assertEquals(2, onPage5.size());
        assertEquals(T0, onPage5.get(0)[0]);
        // T0+20 is the third dot's time, and 3*16 is the expected blob length for three dots.
        assertEquals(T0 + 20, onPage5.get(0)[1]);
        assertEquals(3 * 16, onPage5.get(0)[2]);
        assertEquals(1, strokesOfPage(page6).size());
        // History keeps seconds: T0/1000 is 1_700_000_000.
        assertEquals("the page's history keeps the time of writing", T0 / 1000, historyTime(page5));

        // Both copies must be gone, the file in pen memory and the one in the transfer folder.
        assertFalse("the pen still holds the note", memory.exists());
        assertEquals("the transferred file is left", 0, new File(OfflineFile.getOfflineFilePath()).list().length);
    }

    @Test
    public void onlyTheAppsOwnNotebooksAreTransferred() throws Exception {
        registeredPen();
        File memory = new File(app.getFilesDir(), "pen_memory");
        writtenAway(new long[][] {{5, T0}});
        // Each of these three files differs from 3_27_701 in one number: 28 in the second place, 5
        // in the first, 601 as the type.
        File otherOwner = writtenAway(memory, "3_28_" + NOTE + ".pen", new long[][] {{5, T0}});
        File otherSection = writtenAway(memory, "5_27_" + NOTE + ".pen", new long[][] {{5, T0}});
        File otherType = writtenAway(memory, "3_27_601.pen", new long[][] {{5, T0}});

        // The pen is connected again directly, with no activity, and the start broadcast is then
        // found among every broadcast sent.
        ServiceBindingHelper.connectDevice(PenTestSupport.PEN);
        PenTestSupport.run(200);

        Intent start = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // If several start broadcasts match, the last one is kept.
            if ("kr.dravevel.moleskinenote.broadcast.action.offline_data_transfer_start".equals(i.getAction())) start = i;
        }
        assertNotNull(start);
        // Of the four files only the 3_27_701 one is counted and stored; the other three stay in
        // pen memory.
        assertEquals(1, start.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.offline_count", 0));
        assertEquals(1, storedStrokes(5, 1).size());
        assertTrue(otherOwner.exists() && otherSection.exists() && otherType.exists());
    }

    @Test
    public void aFileLeftByAnInterruptedTransferIsStoredAtTheNextStart() throws Exception {
        // Placed straight in the transfer folder with a trailing timestamp in its name, before any
        // pen session.
        writtenAway(new File(OfflineFile.getOfflineFilePath()), "3_27_" + NOTE + "_1700000000000.pen",
                new long[][] {{7, T0}, {7, T0 + 1000}});
        // The pen is registered directly in NoteStore and only the service is started, without
        // connectDevice.
        NoteStore.Pens.addPen(resolver, PenTestSupport.PEN, "Pen+ Ellipse");

        PenTestSupport.service();

        // Both page-7 strokes must be stored and the transfer folder left empty.
        assertEquals(2, storedStrokes(7, 2).size());
        assertEquals(0, new File(OfflineFile.getOfflineFilePath()).list().length);
    }
}
