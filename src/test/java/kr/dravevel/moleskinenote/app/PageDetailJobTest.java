/*
 * Tests the page screen with a simulated pen. A stroke is stored on page 3 of a type 701 notebook,
 * and PageDetailActivity opens on that page. Dots from TestPen for page 5 must then move the pager
 * and appear as a live stroke. strokeOn and rayMenuItem are public static so other tests reuse
 * them to seed strokes and reach the ray menu. shownStrokes reads strokes straight out of the
 * visible PageRenderFragment's render view.
 */
package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;

/** Write live and view a page (screen 4): the page screen shows a page's strokes and follows the pen. */
@RunWith(RobolectricTestRunner.class)
public class PageDetailJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    public static long strokeOn(Application app, long pageId, int type, int page, float x, float y) {
        // A three-point stroke from (x, y) stepping 2 on each axis, with equal pressures and
        // timestamps 10 ms apart. For x=10, y=20 the points are (10,20), (12,22) and (14,24). The
        // page fields tie it to the page before updateWriteStroke stores it, and the value that
        // call returns is passed back.
        NNStroke s = new NNStroke(2, 0xff000000, new float[] {x, x + 2, x + 4}, new float[] {y, y + 2, y + 4},
                new short[] {100, 100, 100}, new long[] {1000, 1010, 1020}, 0, 3);
        s.page_id = pageId;
        s.notebook_type = type;
        s.page_number = page;
        return NoteStore.Strokes.updateWriteStroke(app, app.getContentResolver(), s, true);
    }

    /** The page screen's ray menu item with that title. */
    public static View rayMenuItem(PageDetailActivity screen, int titleRes) {
        // The ray menu's first child holds the item views. An item is matched by its menu_title
        // text, and an item without a title view is skipped.
        ViewGroup items = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.ray_menu)).getChildAt(0);
        String title = screen.getString(titleRes);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView t = items.getChildAt(i).findViewById(R.id.menu_title);
            if (t != null && title.contentEquals(t.getText())) return items.getChildAt(i);
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The strokes the shown render fragment of that page holds, stored and live. */
    private static List<NNStroke> shownStrokes(PageDetailActivity screen, long pageId) {
        List<NNStroke> strokes = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Only fragments for that page id whose user-visible hint is set are counted, so an
            // off-screen fragment adds nothing. Stored and new strokes are joined in one list.
            if (f instanceof PageRenderFragment && ((PageRenderFragment) f).pageDBId == pageId
                    && f.getUserVisibleHint()) {
                strokes.addAll(((PageRenderFragment) f).mRenderView.getArchivedStrokes());
                strokes.addAll(((PageRenderFragment) f).mRenderView.getNewStrokes());
            }
        }
        return strokes;
    }

    @Test
    public void thePageShowsItsStrokesAndFollowsThePenToAnotherPage() throws Exception {
        // The pen service starts and the simulated pen connects before the screen opens, so the
        // screen receives its dots.
        TestPen.startService();
        TestPen.connect();
        long nb = NoteStore.Notebooks.getActiveNotebookId(app, 701, true);
        long page3 = NoteStore.Pages.getPageIdOrInsertPageIfNotExists(app.getContentResolver(), nb, 701, 3, true);
        long page5 = NoteStore.Pages.getPageIdOrInsertPageIfNotExists(app.getContentResolver(), nb, 701, 5, true);
        strokeOn(app, page3, 701, 3, 10, 20);

        Intent open = new Intent(app, PageDetailActivity.class).putExtra("notebookId", nb).putExtra("pageId", page3);
        PageDetailActivity screen = Robolectric.buildActivity(PageDetailActivity.class, open).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager);

        // Page 3 is the pager's first item, and its one stored stroke starts at x=10.
        TestPen.waitFor(() -> shownStrokes(screen, page3).size() == 1);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(10f, shownStrokes(screen, page3).get(0).mX[0], 0.001f);

        long t = System.currentTimeMillis();
        // A dot for page 5 of type 701 makes the screen turn to the second item. The next two dots
        // come after the page has loaded, and the live stroke starts at the first dot's 30, 40.
        TestPen.dot(701, 5, t, 17, 30, 40);
        TestPen.waitFor(() -> pager.getCurrentItem() == 1);
        Thread.sleep(200); // the page shown loads its stored strokes
        TestPen.dot(701, 5, t + 10, 18, 31, 41);
        TestPen.dot(701, 5, t + 20, 20, 32, 42);

        TestPen.waitFor(() -> shownStrokes(screen, page5).size() == 1);
        NNStroke live = shownStrokes(screen, page5).get(0);
        assertEquals(30f, live.mX[0], 0.001f);
        assertEquals(40f, live.mY[0], 0.001f);
    }
}
