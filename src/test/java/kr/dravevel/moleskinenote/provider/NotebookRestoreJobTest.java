/*
 * Checks that restoring an archived notebook archives the active notebook of the same type and
 * leaves notebooks of other types alone. The test archives the active type-701 notebook, so a
 * second one becomes active, and it also notes the active type-702 notebook. It listens for local
 * seal-activate broadcasts and then restores the first notebook. After the main looper idles, it
 * checks the archive flags of all three notebooks, that the active 701 notebook is the restored
 * one, and that exactly one activation was announced, for type 701.
 */
package kr.dravevel.moleskinenote.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Screen 6: restoring an archived notebook through the provider's notebooks/restore address. */
@RunWith(RobolectricTestRunner.class)
public class NotebookRestoreJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver res = app.getContentResolver();

    @Test
    public void aRestoredNotebookReplacesTheActiveOneOfItsType() {
        // The notebook that will be archived and later restored.
        long archived = NoteStore.Notebooks.getActiveNotebookId(app, 701, true);
        NoteStore.Notebooks.moveToArchive(app, archived, 701);
        // Asked again after the archive, this names a different notebook, the one the restore must
        // push into the archive.
        long active = NoteStore.Notebooks.getActiveNotebookId(app, 701, true);
        long otherType = NoteStore.Notebooks.getActiveNotebookId(app, 702, true);
        // Gathers the notebook type of each seal-activate broadcast whose status extra is true; a
        // broadcast with status false adds nothing.
        final List<Integer> activated = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.status", false)) {
                    activated.add(intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -1));
                }
            }
        }, new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.seal_activate_status"));

        NoteStore.Notebooks.restoreFromArchive(app, archived, 701);
        // LocalBroadcastManager hands broadcasts on through the main looper, so the receiver sees
        // the restore's broadcast only after this idle.
        ShadowLooper.idleMainLooper();

        assertFalse(NoteStore.Notebooks.isNotebookArchived(res, archived));
        assertTrue(NoteStore.Notebooks.isNotebookArchived(res, active));
        assertFalse(NoteStore.Notebooks.isNotebookArchived(res, otherType));
        assertEquals(archived, NoteStore.Notebooks.getActiveNotebookId(app, 701, false));
        // A single entry of 701 means one activation was announced, and none for the untouched
        // type 702.
        assertEquals(List.of(701), activated);
    }
}
