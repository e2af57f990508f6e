package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.widget.HorizontalListView;

/** Pages of a notebook (screen 7): the list opens a page, and in edit mode deletes or copies pages. */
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
                && ((android.support.v4.view.ViewPager) list.findViewById(R.id.viewpager)).getAdapter().getCount() == 3);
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

    private int pageRows(long notebookId) {
        return NoteStore.Pages.getPageIds(app.getContentResolver(), notebookId).size();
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

    @Test
    public void aLongPressSelectsThePageForDeleting() throws Exception {
        PageListActivity list = openList();

        touch(list.findViewById(R.id.viewpager), 800);
        list.findViewById(R.id.action_del).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.d_delete_confirm_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, pageRows(nb));
        assertEquals(-1, NoteStore.Pages.getPageId(app.getContentResolver(), nb, 701, 1));
    }

    @Test
    public void selectedPagesAreCopiedIntoTheDigitalNotebookPicked() throws Exception {
        PageListActivity list = openList();
        long digital = ContentUris.parseId(NoteStore.Notebooks.insertNote(app, 0));
        ShadowLooper.idleMainLooper();

        touch(list.findViewById(R.id.viewpager), 800);
        list.findViewById(R.id.action_copy).performClick();
        HorizontalListView notebooks = list.findViewById(R.id.digital_coverflow);
        TestPen.waitFor(() -> notebooks.getAdapter() != null && notebooks.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, notebooks.getVisibility());
        notebooks.performItemClick(null, 0, digital);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, pageRows(digital));
        assertEquals(3, pageRows(nb));
    }

    @Test
    public void withNothingSelectedNothingIsDeleted() throws Exception {
        PageListActivity list = openList();
        touch(list.findViewById(R.id.viewpager), 800);
        touch(list.findViewById(R.id.viewpager), 50); // a tap in edit mode takes the selection back

        list.findViewById(R.id.action_del).performClick();

        assertEquals(list.getString(R.string.t_no_selected_pages), ShadowToast.getTextOfLatestToast());
        assertEquals(3, pageRows(nb));
    }
}
