/*
 * Runs the pen service end to end under Robolectric. The first test connects a pen through
 * ServiceBindingHelper and feeds four dots straight into the dot listener that PenCtrl holds. It
 * then polls the content provider until a stroke row appears and reads it back through NoteStore,
 * comparing every coordinate, force and timestamp. The second test sends a screen-off broadcast
 * before TestPen.startService returns the service, then reads RenderThumbManager's private flag by
 * reflection. Work posted to the main looper only runs when the test calls
 * ShadowLooper.idleMainLooper, so both tests idle it after each step whose result they check.
 */
package kr.dravevel.moleskinenote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.global.GlobalValue;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.ink.structure.Dot;
import kr.dravevel.sdk.pen.PenCtrl;
import kr.dravevel.sdk.pen.penmsg.IPenDotListener;

/** Live writing (J2-J4): dots from the connected pen become a stroke row on the page they were written on. */
@RunWith(RobolectricTestRunner.class)
public class NeoNoteServiceTest {

    /**
     * Passed both to connectDevice and as the sender of every dot.
     */
    private static final String MAC = "9C:7B:D2:00:00:01";
    /**
     * TYPE and PAGE go into every Dot, key the notebook and page lookups below, and are asserted
     * back on the stroke.
     */
    private static final int TYPE = 701;
    private static final int PAGE = 5;

    @Test
    public void penDotsBecomeAStrokeOnThePageOfTheActiveNotebook() throws Exception {
        Application app = RuntimeEnvironment.getApplication(); // its start has bound NeoNoteService
        TestPen.startService();

        ServiceBindingHelper.connectDevice(MAC);
        // Runs the connection callbacks posted to the main looper; without this, isDeviceConnected
        // is checked before they run.
        ShadowLooper.idleMainLooper();
        assertTrue(ServiceBindingHelper.isDeviceConnected());

        // Dots go straight into the SDK's listener, so no Bluetooth traffic is needed for the
        // service to receive them.
        IPenDotListener pen = PenCtrl.getInstance().getDotListener();
        long t = 1500000000000L;
        // The whole and hundredths parts combine into one coordinate; the first dot is expected at
        // x = 10 + 25/100 = 10.25 and y = 20 + 50/100 = 20.5.
        int[][] points = {{10, 20, 25, 50}, {11, 21, 75, 0}, {13, 22, 0, 50}, {14, 23, 50, 25}}; // x, y, hundredths
        int[] types = {17, 18, 18, 20}; // down, move, move, up
        for (int i = 0; i < points.length; i++) {
            int[] p = points[i];
            // Force runs 100 to 103 and timestamps step by 10 ms from t, so each stored dot can be
            // matched to its index.
            pen.onReceiveDot(MAC, new Dot(p[0], p[1], p[2], p[3], 100 + i, types[i], t + 10 * i,
                    3, 27, TYPE, PAGE, 0, 0, 0, 0, 0));
        }

        // the first dot of this type makes and activates its notebook, which the service hears on the
        // main looper and answers by starting its DB thread's stroke anew: the looper runs once it is stored
        ContentResolver res = app.getContentResolver();
        // The row is written on the service's DB thread, not the main looper, so the test polls
        // for up to 30 s instead of idling.
        for (long end = System.currentTimeMillis() + 30000; strokeRows(res) == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // Idled again after the row appears so the notebook activation has been handled before the
        // active notebook is looked up.
        ShadowLooper.idleMainLooper();
        long notebookId = NoteStore.Notebooks.getActiveNotebookId(app, TYPE, false);
        long pageId = NoteStore.Pages.getPageId(res, notebookId, TYPE, PAGE);
        assertTrue(pageId > 0);
        ArrayList<NNStroke> strokes = NoteStore.Strokes.getStrokes(res, pageId);
        // One stroke holding all four dots shows that restarting the stroke for the new notebook
        // neither dropped nor split the dots.
        assertEquals(1, strokes.size());
        NNStroke s = strokes.get(0);
        assertEquals(points.length, s.dot_count);
        for (int i = 0; i < points.length; i++) {
            // A tolerance is needed because hundredths such as 0.1 are not exact in float.
            assertEquals(points[i][0] + points[i][2] / 100f, s.mX[i], 0.001f);
            assertEquals(points[i][1] + points[i][3] / 100f, s.mY[i], 0.001f);
            assertEquals(100 + i, s.mForce[i]);
            assertEquals(t + 10 * i, s.mTS[i]);
        }
        // The stroke takes the colour held by GlobalValue when it is written.
        assertEquals(GlobalValue.getInstance().gColor, s.mColor);
        assertEquals(TYPE, s.notebook_type);
        assertEquals(PAGE, s.page_number);
        assertTrue(s.isSoftwareCalibration);
    }

    @Test
    public void theScreenTurningOffBeforeTheServiceFinishesStartingIsKeptForTheThumbnail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper(); // the bind creates the service; its set-up waits 200 ms

        // Sent before startService, while the service's delayed set-up is still pending.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();

        NeoNoteService service = TestPen.startService();
        // Reads private fields by name, so renaming mThumbManager or mScreenOn breaks this test
        // without a compile error.
        RenderThumbManager thumb = ReflectionHelpers.getField(service, "mThumbManager");
        assertFalse(ReflectionHelpers.<Boolean>getField(thumb, "mScreenOn"));
    }

    /**
     * Counts stroke rows over all pages; an empty cursor gives 0.
     */
    private static int strokeRows(ContentResolver res) {
        try (Cursor c = res.query(NoteStore.Strokes.getContentUri(), new String[]{"count(*)"}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
