package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.ContentResolver;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.NoteStore;

/** Shared steps of the library, tag, search and calendar job tests. */
final class LibraryTestSupport {

    private LibraryTestSupport() {
    }

    /** Runs the main looper, letting the app's background threads work, for about a second. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.call());
    }

    /** Taps the latest confirmation's positive button and lets its message run. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the drawer row of the menu item with that tag. */
    static void tapDrawerRow(Activity main, String tag) {
        String title = null;
        for (DrawerMenu.Item item : DrawerMenu.getDrawerMenus()) {
            if (tag.equals(item.mTag)) title = main.getString(item.mTitleRes);
        }
        ListView rows = (ListView) main.findViewById(R.id.list_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView titleView = (TextView) row.findViewById(R.id.title);
            if (titleView != null && titleView.getText().toString().equals(title)) {
                row.performClick();
                return;
            }
        }
        fail("no drawer row " + tag);
    }

    /** A printed notebook of that type with pages 1..n, written as the pen would leave them; returns {notebook id, page ids...}. */
    static long[] notebookWithPages(Context context, int type, int pages) {
        ContentResolver res = context.getContentResolver();
        long[] ids = new long[pages + 1];
        ids[0] = NoteStore.Notebooks.getActiveNotebookId(context, type, true);
        for (int p = 1; p <= pages; p++) {
            ids[p] = NoteStore.Pages.getPageIdOrInsertPageIfNotExists(res, ids[0], type, p, true);
        }
        return ids;
    }
}
