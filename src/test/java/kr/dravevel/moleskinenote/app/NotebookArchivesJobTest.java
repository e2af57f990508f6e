/*
 * Drives the library's archive shelf under Robolectric. Each test stores notebooks of type 701 and
 * moves them to the archive before archivesWithSelected opens the shelf, so the grid's positions
 * refer to those notebooks. The helper then long-presses one card, and the test clicks the
 * selection bar's delete, restore or share command. It checks the provider, the latest toast or
 * the bar's enabled state. confirm() answers the dialog that delete and restore raise.
 */
package kr.dravevel.moleskinenote.app;

import static kr.dravevel.moleskinenote.app.LibraryTestSupport.confirm;
import static kr.dravevel.moleskinenote.app.LibraryTestSupport.idle;
import static kr.dravevel.moleskinenote.app.LibraryTestSupport.notebookWithPages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;

import com.jess.ui.TwoWayGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.NoteStore;

/** Screen 6: the archived notebooks under the library's carousel. */
@RunWith(RobolectricTestRunner.class)
public class NotebookArchivesJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver res = app.getContentResolver();

    /** The library with its archive shelf shown (the drawer's Archives row), and that notebook long-pressed. */
    private MainActivity archivesWithSelected(int position) throws Exception {
        // setup() takes the activity through create, start and resume. The idle() calls between
        // steps let the screen settle before the next view lookup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        LibraryTestSupport.tapDrawerRow(main, "notebookArchives");
        idle();
        TwoWayGridView grid = (TwoWayGridView) main.findViewById(R.id.gridview);
        // The long-press listener is called directly with the child at that position and the
        // adapter's id for it, the same arguments a real long-press passes; position 0 is the
        // first archived card.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
        return main;
    }

    @Test
    public void aDeletedArchiveIsGone() throws Exception {
        // The first entry of the returned array is the notebook id. Giving it 2 pages lets the
        // page check below prove that the pages go with the notebook.
        long archived = notebookWithPages(app, 701, 2)[0];
        NoteStore.Notebooks.moveToArchive(app, archived, 701);
        MainActivity main = archivesWithSelected(0);

        main.findViewById(R.id.action_del).performClick();
        confirm();

        // A deleted notebook has no name and no page ids left, and the toast's count argument is 1
        // for the single selected notebook.
        assertNull(NoteStore.Notebooks.getNotebookName(res, archived));
        assertEquals(0, NoteStore.Pages.getPageIds(res, archived).size());
        assertEquals(main.getString(R.string.t_notebook_deleted, 1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreIsRefusedWithNothingSelectedThenRestoresTheSelectedNotebook() throws Exception {
        long id = notebookWithPages(app, 701, 1)[0];
        NoteStore.Notebooks.moveToArchive(app, id, 701);
        MainActivity main = archivesWithSelected(0);
        TwoWayGridView grid = (TwoWayGridView) main.findViewById(R.id.gridview);

        // Clicking the only selected card takes it out of the selection, so the restore click
        // right after meets an empty selection.
        grid.performItemClick(grid.getChildAt(0), 0, id); // deselected: the bar slides out
        main.findViewById(R.id.action_restore_notebook).performClick();
        assertEquals(main.getString(R.string.t_no_selected_notebooks), ShadowToast.getTextOfLatestToast());
        idle();
        // A second long-press selects the card again before restore is clicked and confirmed.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, id);
        main.findViewById(R.id.action_restore_notebook).performClick();
        confirm();
        idle();

        assertFalse(NoteStore.Notebooks.isNotebookArchived(res, id));
        // Once restored, the notebook is no longer archived and is again the active notebook for
        // type 701.
        assertEquals(id, NoteStore.Notebooks.getActiveNotebookId(app, 701, false));
    }

    @Test
    public void twoArchivesOfOneTypeCannotBeRestoredTogether() throws Exception {
        // Both notebooks have the same type 701, so selecting both puts two archives of one type
        // in the selection.
        for (int i = 0; i < 2; i++) {
            long id = notebookWithPages(app, 701, 1)[0];
            NoteStore.Notebooks.moveToArchive(app, id, 701);
        }
        MainActivity main = archivesWithSelected(0);
        assertTrue(main.findViewById(R.id.action_restore_notebook).isEnabled());

        TwoWayGridView grid = (TwoWayGridView) main.findViewById(R.id.gridview);
        // A plain click on the unselected second card adds it to the selection, which turns
        // restore from enabled to disabled.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));

        assertFalse(main.findViewById(R.id.action_restore_notebook).isEnabled());
    }

    /** Sharing notebooks without pages is refused, and the bar's other commands still answer. */
    @Test
    public void aRefusedShareLeavesTheOtherCommandsWorking() throws Exception {
        // The archived notebook has 0 pages, so share has nothing to send.
        long archived = notebookWithPages(app, 701, 0)[0];
        NoteStore.Notebooks.moveToArchive(app, archived, 701);
        MainActivity main = archivesWithSelected(0);

        main.findViewById(R.id.action_share).performClick();
        assertEquals(main.getString(R.string.t_no_selected_pages), ShadowToast.getTextOfLatestToast());
        // Delete still works after the refused share and removes the notebook's name row.
        main.findViewById(R.id.action_del).performClick();
        confirm();

        assertNull(NoteStore.Notebooks.getNotebookName(res, archived));
    }
}
