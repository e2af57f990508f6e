package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.provider.NoteStore;

/** Pages of a notebook (screen 7): the list opens the page tapped. */
@RunWith(RobolectricTestRunner.class)
public class PageListJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private long nb;
    private final long[] pages = new long[3];

    private PageListActivity openList() throws Exception {
        nb = NoteStore.Notebooks.getActiveNotebookId(app, 701, true);
        for (int i = 0; i < pages.length; i++) {
            pages[i] = NoteStore.Pages.getPageIdOrInsertPageIfNotExists(app.getContentResolver(), nb, 701, i + 1, true);
            PageDetailJobTest.strokeOn(app, pages[i], 701, i + 1, 10, 20);
        }
        Intent open = new Intent(app, PageListActivity.class).putExtra("notebookId", nb).putExtra("notebookType", 701)
                .putExtra("notebookName", NoteStore.Notebooks.getNotebookName(app.getContentResolver(), nb));
        PageListActivity list = Robolectric.buildActivity(PageListActivity.class, open).setup().get();
        TestPen.waitFor(() -> ((android.support.v4.view.ViewPager) list.findViewById(R.id.viewpager)).getAdapter() != null
                && ((android.support.v4.view.ViewPager) list.findViewById(R.id.viewpager)).getAdapter().getCount() == 3
                && ((android.support.v4.view.ViewPager) list.findViewById(R.id.viewpager)).getChildCount() > 0);
        ShadowLooper.idleMainLooper(); // the shown page is laid out before it is touched
        return list;
    }

    /** A touch on the shown page, held for holdMs before it lifts. */
    private static void touch(View pager, long holdMs) {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, holdMs > 400 ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTapOpensTheShownPage() throws Exception {
        PageListActivity list = openList();

        touch(list.findViewById(R.id.viewpager), 50);

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PageDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(nb, next.getLongExtra("notebookId", 0));
        assertEquals(pages[0], next.getLongExtra("pageId", 0));
    }
}
