/*
 * Tests the page list of a type 701 notebook with three pages, each holding one stroke. openList
 * waits for the app's service to report a change to Pages, then seeds the pages, opens
 * PageListActivity and moves it to page 2 with the seek bar. touch() presses the horizontal centre
 * of the visible part of a numbered page, as a long press or a tap depending on holdMs. Tests
 * combine long presses, which enter edit mode and select, with taps and the delete and copy
 * actions. They then check the provider's page and stroke rows.
 */
package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.widget.HorizontalListView;

/**
 * Pages of a notebook (screen 7): the list opens the page tapped, and in edit mode deletes or
 * copies pages. Each test moves the list to page 2 with the seek bar, and touches a page where it
 * shows on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PageListJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private long nb;
    private final long[] pages = new long[3];

    private PageListActivity openList() throws Exception {
        // the app's service, once set up, tells that pages changed, and an open list reloads them
        // (taking back its selection): that goes by first, at its own pace
        boolean[] told = {false};
        // The one-element array lets the anonymous observer set a flag that the lambda reads.
        // Passing false means only notifications on the Pages URI itself reach it.
        app.getContentResolver().registerContentObserver(NoteStore.Pages.getContentUri(), false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                told[0] = true;
            }
        });
        TestPen.waitFor(() -> told[0]);
        nb = NoteStore.Notebooks.getActiveNotebookId(app, 701, true);
        for (int i = 0; i < pages.length; i++) {
            // Page numbers run 1 to 3 and pages[i] holds the id of page i+1; each page gets a
            // stroke at (10, 20).
            pages[i] = NoteStore.Pages.getPageIdOrInsertPageIfNotExists(app.getContentResolver(), nb, 701, i + 1, true);
            PageDetailJobTest.strokeOn(app, pages[i], 701, i + 1, 10, 20);
        }
        Intent open = new Intent(app, PageListActivity.class).putExtra("notebookId", nb).putExtra("notebookType", 701)
                .putExtra("notebookName", NoteStore.Notebooks.getNotebookName(app.getContentResolver(), nb));
        PageListActivity list = Robolectric.buildActivity(PageListActivity.class, open).setup().get();
        ViewPager pager = list.findViewById(R.id.viewpager);
        // Waits for an adapter with all three pages and at least one laid-out page view, since
        // touch() looks for page views among the pager's children.
        TestPen.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0);
        ((SeekBar) list.findViewById(R.id.pager_seekbar)).setProgress(2500); // the middle of three pages
        // A second of main-looper time lets the page change from the seek bar finish before the
        // current item is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        return list;
    }

    /** A touch where the page with that number shows on the screen, held for holdMs before it lifts. */
    private static void touch(PageListActivity list, int pageNumber, long holdMs) {
        ShadowLooper.idleMainLooper();
        View screen = list.findViewById(R.id.pager_container);
        ViewPager pager = list.findViewById(R.id.viewpager);
        float x = -1;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.page_number)).getText().toString().equals("" + pageNumber)) {
                // Page edges are turned into screen x by adding the pager's left and subtracting
                // its scroll, clipped to 0 and the screen width. Example: pager left 0, scroll
                // 400, page 300 to 700, screen 600 wide gives 0 and 300, so x is 150.
                float left = Math.max(0, pager.getLeft() + page.getLeft() - pager.getScrollX());
                x = (left + Math.min(screen.getWidth(), pager.getLeft() + page.getRight() - pager.getScrollX())) / 2;
            }
        }
        // x stays -1 when no laid-out page shows that number, and the test fails here instead of
        // touching the wrong place.
        assertTrue("page " + pageNumber + " shows", x > 0 && x < screen.getWidth());
        long t = SystemClock.uptimeMillis();
        float y = screen.getHeight() / 2f;
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper is advanced by holdMs while the finger is down, so the long-press timeout can
        // fire on long holds.
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        // Holds over 400 ms end with CANCEL instead of UP, so a long press is not also taken as a
        // tap. A 50 ms hold ends with UP and counts as a tap.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, holdMs > 400 ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private int pageRows(long notebookId) {
        return NoteStore.Pages.getPageIds(app.getContentResolver(), notebookId).size();
    }

    @Test
    public void aTapOpensThePageUnderIt() throws Exception {
        PageListActivity list = openList();
        touch(list, 2, 800); // a long-press into edit mode and one out of it
        touch(list, 2, 800);

        // With edit mode left, the short touch opens page 2, so the started intent carries
        // pages[1].
        touch(list, 2, 50);

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PageDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(nb, next.getLongExtra("notebookId", 0));
        assertEquals(pages[1], next.getLongExtra("pageId", 0));
    }

    @Test
    public void afterEditModeALongPressSelectsThePageForDeleting() throws Exception {
        PageListActivity list = openList();
        touch(list, 2, 800);
        // Back leaves edit mode, and the next long press enters it again with page 2 selected.
        list.onBackPressed();

        touch(list, 2, 800);
        list.findViewById(R.id.action_del).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.d_delete_confirm_message), shadowOf(confirm).getMessage().toString());
        // Confirming deletes page 2: two pages remain, looking up page 2 gives -1, and pages 1 and
        // 3 keep their strokes.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, pageRows(nb));
        assertEquals(-1, NoteStore.Pages.getPageId(app.getContentResolver(), nb, 701, 2));
        assertEquals(1, NoteStore.Strokes.getStrokes(app.getContentResolver(), pages[0]).size());
        assertEquals(1, NoteStore.Strokes.getStrokes(app.getContentResolver(), pages[2]).size());
    }

    @Test
    public void selectedPagesAreCopiedIntoTheDigitalNotebookPicked() throws Exception {
        // The id is parsed from the URI that insertNote returns for the new type 0 notebook.
        long digital = ContentUris.parseId(NoteStore.Notebooks.insertNote(app, 0)); // before the list loads
        PageListActivity list = openList();

        // A long press on page 2 enters edit mode with that page selected, and a tap on page 3
        // adds it, so two pages are copied.
        touch(list, 2, 800);
        touch(list, 3, 50);
        list.findViewById(R.id.action_copy).performClick();
        HorizontalListView notebooks = list.findViewById(R.id.digital_coverflow);
        TestPen.waitFor(() -> notebooks.getAdapter() != null && notebooks.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, notebooks.getVisibility());
        // The picker item is clicked with a null view and the digital notebook's id, and the
        // positive button of the dialog that follows confirms the copy.
        notebooks.performItemClick(null, 0, digital);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The target gets two pages while the source keeps all three.
        assertEquals(2, pageRows(digital));
        assertEquals(3, pageRows(nb));
    }

    @Test
    public void withNothingSelectedNothingIsDeleted() throws Exception {
        PageListActivity list = openList();
        touch(list, 2, 800);
        touch(list, 2, 50); // a tap in edit mode takes the selection back

        // With an empty selection, delete shows a toast and all three page rows stay.
        list.findViewById(R.id.action_del).performClick();

        assertEquals(list.getString(R.string.t_no_selected_pages), ShadowToast.getTextOfLatestToast());
        assertEquals(3, pageRows(nb));
    }
}
