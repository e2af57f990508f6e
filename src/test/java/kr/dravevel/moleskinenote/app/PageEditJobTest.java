/*
 * Tests the page editor opened from the page screen's ray menu. openEditor seeds page 3 of a type
 * 701 notebook with one stroke, opens PageDetailActivity and clicks the edit item. It then starts
 * PageDetailEditModeActivity from the recorded intent and waits for the editor to show the seeded
 * stroke. One test draws in pen mode and saves, expecting a second stroke row and a success toast.
 * The other leaves with unsaved changes, declines to save, and expects the row count unchanged and
 * an intent back to the page screen.
 */
package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.provider.NoteStore;

/** Edit a page (screen 9), opened from the page screen's menu: a stroke drawn with the finger in pen mode is saved to the page. */
@RunWith(RobolectricTestRunner.class)
public class PageEditJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openEditor and read by strokeRows and the assertions, so openEditor must run first in
     * each test.
     */
    private long nb;
    private long page;

    private ActivityController<PageDetailEditModeActivity> openEditor() throws Exception {
        nb = NoteStore.Notebooks.getActiveNotebookId(app, 701, true);
        page = NoteStore.Pages.getPageIdOrInsertPageIfNotExists(app.getContentResolver(), nb, 701, 3, true);
        PageDetailJobTest.strokeOn(app, page, 701, 3, 10, 20);
        Intent open = new Intent(app, PageDetailActivity.class).putExtra("notebookId", nb).putExtra("pageId", page);
        ActivityController<PageDetailActivity> pages = Robolectric.buildActivity(PageDetailActivity.class, open).setup();
        PageDetailActivity screen = pages.get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        TestPen.waitFor(() -> pager.getAdapter().getCount() == 1); // the page loader has shown the page
        PageDetailJobTest.rayMenuItem(screen, R.string.edit_title).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(PageDetailEditModeActivity.class.getName(), edit.getComponent().getClassName());
        // the page screen finishes as the editor opens, and the system ends it (its page loader with it)
        assertTrue(screen.isFinishing());
        // The old screen pauses, the editor is set up, and only then does the old screen stop and
        // get destroyed, the order the system uses when one screen hands over to another.
        pages.pause();
        ActivityController<PageDetailEditModeActivity> editor = Robolectric.buildActivity(PageDetailEditModeActivity.class, edit).setup();
        pages.stop().destroy();
        // One archived stroke in the editor's render view means page 3's seed has loaded.
        TestPen.waitFor(() -> editor.get().mRenderView.getArchivedStrokes().size() == 1);
        return editor;
    }

    /** A finger stroke across the middle of the page. */
    private static void drawWithFinger(View view) {
        long t = SystemClock.uptimeMillis();
        // Starts a third of the way across and halfway down, moves 10 right and 5 down every 20 ms
        // for five steps, and lifts at +50, +25 after 120 ms. For a 300 by 600 view that runs from
        // (100, 300) to (150, 325). Idling the looper afterwards runs the work the touch posted.
        float x = view.getWidth() / 3f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + 10 * i, y + 5 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + 50, y + 25, 0));
        ShadowLooper.idleMainLooper();
    }

    private int strokeRows() throws Exception {
        // Counts the page's stored strokes in the provider, 1 before editing because of the seed.
        return NoteStore.Strokes.getStrokes(app.getContentResolver(), page).size();
    }

    @Test
    public void aStrokeDrawnInPenModeIsSavedToThePage() throws Exception {
        PageDetailEditModeActivity editor = openEditor().get();

        // Pen mode is chosen before drawing so the finger's path becomes a stroke.
        editor.findViewById(R.id.edit_button_pencil).performClick();
        drawWithFinger(editor.mRenderView);
        editor.findViewById(R.id.edit_btn_save).performClick();

        // The second row and the toast are polled because they may come after the click returns.
        TestPen.waitFor(() -> strokeRows() == 2);
        TestPen.waitFor(() -> editor.getString(R.string.t_page_save_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingWithUnsavedChangesAsksAndNotSavingKeepsThePageAsItWas() throws Exception {
        ActivityController<PageDetailEditModeActivity> controller = openEditor();
        PageDetailEditModeActivity editor = controller.get();
        editor.findViewById(R.id.edit_button_pencil).performClick();
        drawWithFinger(editor.mRenderView);

        // Back with a drawn stroke asks through an alert whether to save. The neutral button
        // leaves without saving, as the unchanged row count afterwards shows.
        editor.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.edit_dlg_save_msg), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        // The editor's lifecycle is run to its end before the checks.
        controller.pause().stop().destroy();

        assertEquals(1, strokeRows());
        // Leaving starts PageDetailActivity again on the same page.
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(PageDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(page, back.getLongExtra("pageId", 0));
    }
}
