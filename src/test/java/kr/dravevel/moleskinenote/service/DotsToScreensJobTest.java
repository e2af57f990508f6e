/*
 * Checks how the pen service hands dots to a page screen. Before each test the service starts, the
 * pen connects, a local receiver records write_page_changed broadcasts, and a binder stub is
 * registered as a dot receiver, as a page screen would be. A screen marks a page as drawn by
 * sending rendering_page_ready, which pageShown copies. The tests check that a written page is
 * announced once, and that its dots reach the screen only when a screen shows that page, with each
 * coordinate split into whole and fraction parts.
 */
package kr.dravevel.moleskinenote.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

/** Dots to screens (J5): the pen service tells the screens which page is written and hands them the dots. */
@RunWith(RobolectricTestRunner.class)
public class DotsToScreensJobTest {

    /**
     * Prefix shared by every broadcast action these tests send or listen for.
     */
    private static final String A = "kr.dravevel.moleskinenote.broadcast.action.";
    /**
     * Prefix shared by every broadcast extra key.
     */
    private static final String E = "kr.dravevel.moleskinenote.broadcast.extra.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled from the service's side while the test thread polls the list in waitFor, so a
     * copy-on-write list lets both read and write it without a lock.
     */
    private final List<int[]> dots = new CopyOnWriteArrayList<>();
    private final List<Intent> pageChanges = new CopyOnWriteArrayList<>();

    /** Registered as a page screen registers: it records each dot the service hands on. */
    private final IPenDotReceiver screen = new IPenDotReceiver.Stub() {
        @Override
        public void onDotReceived(int sectionId, int ownerId, int noteId, int pageId, int x, int y, int fx, int fy,
                int force, long timestamp, int type) {
            // Keeps notebook type, page, whole x and y, fraction x and y, force and dot type, in
            // the order the assertions compare. Section and owner are dropped.
            dots.add(new int[] {noteId, pageId, x, y, fx, fy, force, type});
        }
    };

    @Before
    public void startThePenService() throws Exception {
        TestPen.startService();
        TestPen.connect();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pageChanges.add(intent);
            }
        }, new IntentFilter(A + "write_page_changed"));
        // Registration must succeed, or no dot could ever reach the stub.
        assertTrue(ServiceBindingHelper.registerPenDotReceiver(screen));
    }

    /**
     * Broadcasts that a screen has the given page of the given notebook type ready, with status
     * true, as a page screen does when it finishes drawing.
     */
    private void pageShown(int type, int page) {
        Intent i = new Intent(A + "rendering_page_ready");
        i.putExtra(E + "status", true);
        i.putExtra(E + "notebook_type", type);
        i.putExtra(E + "page_number", page);
        LocalBroadcastManager.getInstance(app).sendBroadcast(i);
    }

    @Test
    public void theWrittenPageIsAnnouncedAndItsDotsReachTheScreenShowingIt() throws Exception {
        pageShown(701, 5);

        TestPen.stroke(701, 5, System.currentTimeMillis(), new float[] {20.25f, 30.5f}, new float[] {21, 31.75f},
                new float[] {22.5f, 32});
        TestPen.waitFor(() -> dots.size() == 3);

        // One stroke on one page gives exactly one page-change broadcast, and its status extra is
        // false.
        assertEquals(1, pageChanges.size());
        Intent changed = pageChanges.get(0);
        assertEquals(701, changed.getIntExtra(E + "notebook_type", -1));
        assertEquals(5, changed.getIntExtra(E + "page_number", -1));
        assertFalse(changed.getBooleanExtra(E + "status", true));
        // x 20.25 arrives as whole 20 and fraction 25, and y 30.5 as 30 and 50, so fractions are
        // in hundredths. The first, middle and last dots carry the types 17, 18 and 20.
        assertArrayEquals(new int[] {701, 5, 20, 30, 25, 50, 100, 17}, dots.get(0));
        assertArrayEquals(new int[] {701, 5, 21, 31, 0, 75, 100, 18}, dots.get(1));
        assertArrayEquals(new int[] {701, 5, 22, 32, 50, 0, 100, 20}, dots.get(2));
    }

    @Test
    public void dotsOfAPageNoScreenShowsYetWaitUntilItIsReady() throws Exception {
        TestPen.stroke(701, 7, System.currentTimeMillis(), new float[] {20, 30}, new float[] {21, 31});
        TestPen.waitFor(() -> pageChanges.size() == 1);
        // The short sleep gives any dot sent early time to arrive, so an empty list means the dots
        // are held back and not lost.
        Thread.sleep(100);
        assertTrue(dots.isEmpty());

        // Once a screen reports page 7 ready, both held dots are delivered, and they carry page 7.
        pageShown(701, 7);

        TestPen.waitFor(() -> dots.size() == 2);
        assertEquals(7, dots.get(0)[1]);
    }
}
