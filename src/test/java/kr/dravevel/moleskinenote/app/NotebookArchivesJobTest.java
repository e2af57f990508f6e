package kr.dravevel.moleskinenote.app;

import static kr.dravevel.moleskinenote.app.LibraryTestSupport.idle;
import static kr.dravevel.moleskinenote.app.LibraryTestSupport.notebookWithPages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;

import com.jess.ui.TwoWayGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.NoteStore;

/**
 * Screen 6: the archived notebooks under the library's carousel. (Restoring is tested in the
 * provider's NotebookRestoreJobTest: on screen, the restore expands the carousel, whose notebook
 * card reads the id under a blank column name and throws.)
 */
@RunWith(RobolectricTestRunner.class)
public class NotebookArchivesJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver res = app.getContentResolver();

    /** The library with its archive shelf shown (the drawer's Archives row), and that notebook long-pressed. */
    private MainActivity archivesWithSelected(int position) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        LibraryTestSupport.tapDrawerRow(main, "notebookArchives");
        idle();
        TwoWayGridView grid = (TwoWayGridView) main.findViewById(R.id.gridview);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
        return main;
    }

    /** Taps the confirmation's positive button and lets its message run. */
    private void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aDeletedArchiveIsGone() throws Exception {
        long archived = notebookWithPages(app, 701, 2)[0];
        NoteStore.Notebooks.moveToArchive(app, archived, 701);
        MainActivity main = archivesWithSelected(0);

        main.findViewById(R.id.action_del).performClick();
        confirm();

        assertNull(NoteStore.Notebooks.getNotebookName(res, archived));
        assertEquals(0, NoteStore.Pages.getPageIds(res, archived).size());
        assertEquals(main.getString(R.string.t_notebook_deleted, 1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoArchivesOfOneTypeCannotBeRestoredTogether() throws Exception {
        for (int i = 0; i < 2; i++) {
            long id = notebookWithPages(app, 701, 1)[0];
            NoteStore.Notebooks.moveToArchive(app, id, 701);
        }
        MainActivity main = archivesWithSelected(0);
        assertTrue(main.findViewById(R.id.action_restore_notebook).isEnabled());

        TwoWayGridView grid = (TwoWayGridView) main.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));

        assertFalse(main.findViewById(R.id.action_restore_notebook).isEnabled());
    }
}
