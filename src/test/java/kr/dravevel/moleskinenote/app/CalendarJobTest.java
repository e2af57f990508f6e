/*
 * Robolectric tests that drive MainActivity's calendar screen from start to finish. Each test
 * seeds a notebook through NoteStore and the LibraryTestSupport helpers, builds MainActivity and
 * opens the calendar from the drawer. idle() then lets loaders and background work run. thisMonth
 * and find walk the calendar's child fragments and their view trees to reach the current month's
 * grid. The first test taps today's cell, checks the panel, the count and the history rows, and
 * follows a row to its SearchResultActivity intent and then to the deleted-page toast. The second
 * test checks that a share row, which has page id 0, opens every page of its notebook.
 */
package kr.dravevel.moleskinenote.app;

import static kr.dravevel.moleskinenote.app.LibraryTestSupport.idle;
import static kr.dravevel.moleskinenote.app.LibraryTestSupport.notebookWithPages;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelor.extendedcalendarview.Day;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.widget.SlidingUpPanelLayout;

/** Screen 13: the calendar of the history: a month, a day's rows, and a row's page. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests read and delete rows through this resolver directly, outside the screen, and then
     * check how the screen reacts.
     */
    private final ContentResolver res = app.getContentResolver();

    /** The grid of this month's page of the calendar. */
    private static GridView thisMonth(MainActivity main) {
        // Calendar.MONTH counts from 0 for January. The match below only succeeds if the
        // fragment's "month" argument uses the same zero-based scale.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Several month pages of the paged calendar can be attached at once, so only the one whose
        // argument equals this month is used.
        for (Fragment f : main.getCurrentView().getChildFragmentManager().getFragments()) {
            if (f instanceof CalendarMonthFragment && f.getArguments().getInt("month") == month) {
                return find(f.getView(), GridView.class);
            }
        }
        // If no page for this month is attached, the caller's assertNotNull fails.
        return null;
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * view of the type it meets, or null if there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void todaysWritingShowsAsADayWhoseRowsOpenTheirPage() throws Exception {
        long[] nb = notebookWithPages(app, 701, 2);
        String notebook = NoteStore.Notebooks.getNotebookName(res, nb[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        LibraryTestSupport.tapDrawerRow(main, "calendar");
        idle();

        GridView month = thisMonth(main);
        assertNotNull(month);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int position = -1;
        // Only Day items are compared. If no cell matches, position stays -1.
        for (int i = 0; i < month.getAdapter().getCount(); i++) {
            Object item = month.getAdapter().getItem(i);
            if (item instanceof Day && ((Day) item).getDay() == today) position = i;
        }
        // Passes the cell view, position and id in the same way a real tap would reach the grid's
        // item click listener.
        month.performItemClick(month.getChildAt(position), position, month.getAdapter().getItemId(position));
        idle();
        assertTrue(((SlidingUpPanelLayout) main.findViewById(R.id.sliding_panel_cal)).isPanelExpanded());

        // notebookWithPages left two pages for today, so the counter reads "2" and the day's list
        // holds two rows.
        assertEquals("2", ((TextView) main.findViewById(R.id.textView_calendar_pages_num)).getText().toString());
        ListView rows = (ListView) main.findViewById(R.id.listView_history);
        assertEquals(2, rows.getAdapter().getCount());
        TextView first = (TextView) rows.getChildAt(0).findViewById(R.id.textView_history_detail);
        assertTrue(first.getText().toString().contains(notebook));

        // The test doesn't fix the row order, so the page opened may be either of the two.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(nb[0], page.getLongExtra("notebookId", 0));
        long shown = page.getLongArrayExtra("pageIds")[0];
        assertTrue(shown == nb[1] || shown == nb[2]);

        // Deletes the page behind the row without going through the screen. Tapping the same row
        // again then shows the deleted-page toast and opens no screen.
        NoteStore.Pages.deletePage(res, shown);
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        assertEquals(main.getString(R.string.t_page_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSharedNotebooksRowOpensAllItsPages() throws Exception {
        long[] nb = notebookWithPages(app, 701, 2);
        // Adds a notebook-wide history row. The test then finds it by its page_id of 0.
        NoteStore.History.addNotebookHistory(app, 0, NoteStore.Notebooks.getNotebookName(res, nb[0]), nb[0], "Mail");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        LibraryTestSupport.tapDrawerRow(main, "calendar");
        idle();
        ListView rows = (ListView) main.findViewById(R.id.listView_history);
        int share = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each adapter item is the list's Cursor, already moved to that row. The last row with
            // page_id 0 wins.
            Cursor row = (Cursor) rows.getAdapter().getItem(i);
            if (row.getLong(row.getColumnIndexOrThrow("page_id")) == 0) share = i;
        }

        rows.performItemClick(rows.getChildAt(share), share, rows.getAdapter().getItemId(share));

        Intent pages = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), pages.getComponent().getClassName());
        // A share row opens both pages of the notebook, in insertion order.
        assertArrayEquals(new long[] {nb[1], nb[2]}, pages.getLongArrayExtra("pageIds"));
    }
}
