/*
 * Checks the floating thumbnail that the pen service shows when writing happens while no page
 * screen is up. Both tests start and connect the pen on top of MainActivity and write on page 9 of
 * a type-701 notebook. That first pen-up opens PageDetailActivity for the stored page. The second
 * test leaves that screen with back, finds the visible thumbnail among the window manager's views,
 * and writes again. It waits for the new stroke to be drawn in the thumbnail's preview, then taps
 * the thumbnail and expects the same page to open again.
 */
package kr.dravevel.moleskinenote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.app.MainActivity;
import kr.dravevel.moleskinenote.app.PageDetailActivity;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.DrawableView;

/** Floating thumbnail (J6): writing while no page screen shows opens the written page. */
@RunWith(RobolectricTestRunner.class)
public class FloatingThumbnailJobTest {

    /**
     * The application context, used for the content resolver and the window service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theFirstPenUpOpensTheWrittenPage() throws Exception {
        TestPen.startService();
        TestPen.connect();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestPen.activeNotebook(701);

        TestPen.stroke(701, 9, System.currentTimeMillis(), new float[] {20, 30}, new float[] {21, 31});

        // A one-element array, so the lambda passed to waitFor can hand the started intent back to
        // the test.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so polling skips any other started
        // activity until the page screen's intent comes up.
        TestPen.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(PageDetailActivity.class.getName()));
        long nb = NoteStore.Notebooks.getActiveNotebookId(app, 701, false);
        long page = NoteStore.Pages.getPageId(app.getContentResolver(), nb, 701, 9);
        // The page screen receives the notebook and page row ids as "notebookId" and "pageId"
        // extras, which must match the rows the stroke was stored under.
        assertEquals(nb, started[0].getLongExtra("notebookId", 0));
        assertEquals(page, started[0].getLongExtra("pageId", 0));
    }

    /**
     * True when any stroke the view holds, new or archived, has its first x equal to x; strokes
     * with no dots are skipped.
     */
    private static boolean drawsStrokeAt(DrawableView view, float x) {
        List<NNStroke> drawn = new ArrayList<>(view.getNewStrokes());
        drawn.addAll(view.getArchivedStrokes());
        for (NNStroke s : drawn) {
            if (s.dot_count > 0 && s.mX[0] == x) return true;
        }
        return false;
    }

    @Test
    public void theShownThumbnailDrawsThePenAndATapOnItOpensThePage() throws Exception {
        TestPen.startService();
        TestPen.connect();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestPen.activeNotebook(701);
        TestPen.stroke(701, 9, System.currentTimeMillis(), new float[] {20, 30}, new float[] {21, 31});
        Intent[] opened = new Intent[1];
        TestPen.waitFor(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);

        // Leaving the page screen with back puts the app back in the state with no page screen
        // showing, the state in which the thumbnail appears.
        Robolectric.buildActivity(PageDetailActivity.class, opened[0]).setup().get().onBackPressed();
        View thumbnail = null;
        // Looks at every window added through the window manager; the last visible one with a
        // preview view is taken as the thumbnail.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.viewPreview) != null && v.getVisibility() == View.VISIBLE) thumbnail = v;
        }
        assertNotNull(thumbnail);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        DrawableView preview = thumbnail.findViewById(R.id.viewPreview);
        // This stroke starts at x 40 and the earlier one at x 20, so finding x 40 in the preview
        // proves the thumbnail draws new pen input.
        TestPen.stroke(701, 9, System.currentTimeMillis(), new float[] {40, 30}, new float[] {41, 31});
        TestPen.waitFor(() -> drawsStrokeAt(preview, 40f));

        // The tap goes to the drag view, the part of the thumbnail that opens the page.
        thumbnail.findViewById(R.id.drag_view).performClick();

        Intent[] started = new Intent[1];
        TestPen.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(PageDetailActivity.class.getName(), started[0].getComponent().getClassName());
        long nb = NoteStore.Notebooks.getActiveNotebookId(app, 701, false);
        // The reopened page is page 9 of the active type-701 notebook, the page both strokes were
        // written on.
        assertEquals(NoteStore.Pages.getPageId(app.getContentResolver(), nb, 701, 9), started[0].getLongExtra("pageId", 0));
    }
}
