package kr.dravevel.moleskinenote.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.sdk.ink.structure.Dot;

@RunWith(RobolectricTestRunner.class)
public class DotStoreHelperTest {

    private static final int TYPE = 701;

    private static Dot dot(int section, int page, int type, float x, long ts) {
        Dot d = new Dot(0, 0, 0, 0, 80, type, ts, section, 27, TYPE, page, 0, 0, 0, 0, 0);
        d.x = x;
        d.y = x + 1;
        return d;
    }

    /** Strokes are cut where the pen data is: a page change closes the pending stroke on its own
     *  page, a move with no down starts a stroke, seal (section 4) dots are not stored, and a
     *  stroke left open when the pen connects anew is not merged into the next one, on another page. */
    @Test
    public void strokesAreCutWhereThePenDataIs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver res = app.getContentResolver();
        NoteStore.Pens.addPen(res, "9C:7B:D2:00:00:02", "Pen+ Ellipse");
        SymbolChecker.startup(app, new Handler(Looper.getMainLooper()));
        DotStoreHelper helper = new DotStoreHelper(app);

        helper.insert(dot(4, 1, 17, 1f, 1000), false);
        helper.insert(dot(4, 1, 20, 1f, 1010), false);
        helper.insert(dot(3, 1, 17, 10f, 2000), false);
        helper.insert(dot(3, 1, 18, 11f, 2010), false);
        helper.insert(dot(3, 2, 18, 12f, 2020), false); // the pen is on page 2 without lifting
        helper.insert(dot(3, 2, 20, 13f, 2030), false);

        long notebookId = NoteStore.Notebooks.getActiveNotebookId(app, TYPE, false);
        ArrayList<NNStroke> page1 = NoteStore.Strokes.getStrokes(res, NoteStore.Pages.getPageId(res, notebookId, TYPE, 1));
        ArrayList<NNStroke> page2 = NoteStore.Strokes.getStrokes(res, NoteStore.Pages.getPageId(res, notebookId, TYPE, 2));
        assertEquals(1, page1.size());
        assertEquals(1, page2.size());
        assertPoints(page1.get(0), 10f, 11f, 11f); // closed with a copy of its last dot
        assertPoints(page2.get(0), 12f, 12f, 13f); // opened with a copy of its first dot

        helper.insert(dot(3, 3, 17, 30f, 3000), false);
        helper.insert(dot(3, 3, 18, 31f, 3010), false);
        helper.reset(); // the pen connects anew before this stroke ends
        helper.insert(dot(3, 4, 17, 40f, 4000), false);
        helper.insert(dot(3, 4, 20, 41f, 4010), false);
        ArrayList<NNStroke> page4 = NoteStore.Strokes.getStrokes(res, NoteStore.Pages.getPageId(res, notebookId, TYPE, 4));
        assertEquals(1, page4.size());
        assertPoints(page4.get(0), 40f, 41f);
    }

    private static void assertPoints(NNStroke s, float... xs) {
        assertEquals(xs.length, s.dot_count);
        for (int i = 0; i < xs.length; i++) {
            assertEquals(xs[i], s.mX[i], 0.001f);
            assertEquals(xs[i] + 1, s.mY[i], 0.001f);
        }
    }
}
