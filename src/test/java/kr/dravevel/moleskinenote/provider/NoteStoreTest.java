package kr.dravevel.moleskinenote.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.util.Constants;

@RunWith(RobolectricTestRunner.class)
public class NoteStoreTest {

    private static final int TYPE = 702;

    /** The blob written by updateWriteStroke decodes back to the same dots, closed by a copy of
     *  the last one, with the stroke's type and its software-calibration flag. */
    @Test
    public void writtenStrokesDecodeToTheirDotsTypeAndCalibrationFlag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver res = app.getContentResolver();
        long notebookId = NoteStore.Notebooks.getActiveNotebookId(app, TYPE, true);
        long pageId = NoteStore.Pages.getPageIdOrInsertPageIfNotExists(res, notebookId, TYPE, 3, true);

        NNStroke highlight = stroke(pageId, NNStroke.STROKE_TYPE_HIGHLIGHT, true, 1000, 300.75f);
        NNStroke pen = stroke(pageId, NNStroke.STROKE_TYPE_PEN, false, 2000, 12.5f);
        NoteStore.Strokes.updateWriteStroke(app, res, highlight, true);
        NoteStore.Strokes.updateWriteStroke(app, res, pen, true);

        ArrayList<NNStroke> back = NoteStore.Strokes.getStrokes(res, pageId);
        assertEquals(2, back.size());
        assertSame(highlight, back.get(0));
        assertSame(pen, back.get(1));
    }

    private static NNStroke stroke(long pageId, int type, boolean calibrated, long ts, float x) {
        float[] xs = {x, x + 1.25f, x + 2.5f};
        float[] ys = {x - 0.5f, x + 0.25f, x + 1f};
        short[] force = {10, 128, 255};
        long[] times = {ts, ts + 12, ts + 25};
        NNStroke s = new NNStroke(3, 0xff336699, xs, ys, force, times, 0, 3, type);
        s.isSoftwareCalibration = calibrated;
        s.page_id = pageId;
        s.notebook_type = TYPE;
        return s;
    }

    private static void assertSame(NNStroke written, NNStroke read) {
        assertEquals(written.type, read.type);
        assertEquals(written.isSoftwareCalibration, read.isSoftwareCalibration);
        assertEquals(written.mColor, read.mColor);
        assertEquals(written.mThickness, read.mThickness);
        assertEquals(written.dot_count + 1, read.dot_count);
        for (int i = 0; i < read.dot_count; i++) {
            int j = Math.min(i, written.dot_count - 1);
            assertEquals(written.mX[j], read.mX[i], 0.001f);
            assertEquals(written.mY[j], read.mY[i], 0.001f);
            assertEquals(written.mForce[j], read.mForce[i]);
            assertEquals(written.mTS[j], read.mTS[i]);
        }
    }

    /** A type with no active notebook gets one made, under a numbered name beside an archived
     *  namesake, activated with a broadcast, and kept for later calls. */
    @Test
    public void aTypeWithNoActiveNotebookGetsOneMadeAndActivated() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver res = app.getContentResolver();
        long archived = ContentUris.parseId(NoteStore.Notebooks.insertNote(app, TYPE));
        NoteStore.Notebooks.deactivateNotebook(app, TYPE);
        ShadowLooper.idleMainLooper();
        assertEquals(-1, NoteStore.Notebooks.getActiveNotebookId(app, TYPE, false));

        final List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.seal_activate_status"));

        long made = NoteStore.Notebooks.getActiveNotebookId(app, TYPE, true);
        ShadowLooper.idleMainLooper();
        assertNotEquals(archived, made);
        assertEquals(made, NoteStore.Notebooks.getActiveNotebookId(app, TYPE, true));

        NNNotebook notebook = NoteStore.Notebooks.getNote(res, made);
        assertEquals(Constants.NoteInfo.getNoteName(TYPE) + "_001", notebook.name);
        assertTrue(notebook.isSealActivated);
        assertFalse(NoteStore.Notebooks.getNote(res, archived).isSealActivated);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.status", false));
        assertEquals(TYPE, sent.get(0).getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -1));
    }
}
