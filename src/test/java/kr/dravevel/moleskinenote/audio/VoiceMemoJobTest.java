/*
 * Records a voice memo from the page detail screen while TestPen provides a connected pen and an
 * active notebook. Starting the memo from the ray menu shows the recording bar, posts one
 * notification and creates one .m4a file. Replay is refused while recording. Stopping removes the
 * bar and the notification, adds a history row for the page, and lists the memo for the page with
 * the same file that was recorded.
 */
package kr.dravevel.moleskinenote.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.app.PageDetailActivity;
import kr.dravevel.moleskinenote.app.PageDetailJobTest;
import kr.dravevel.moleskinenote.provider.NoteStore;

/** Voice memo (J25, screen 10): the page screen records a memo for its page and keeps it with the page. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMemoJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts History rows for one activity value and one page, passing both as selection
     * arguments; try-with-resources closes the cursor.
     */
    private int historyRows(int activity, long pageId) {
        try (Cursor c = app.getContentResolver().query(NoteStore.History.getContentUri(), null,
                "activity=? AND page_id=?", new String[] {String.valueOf(activity), String.valueOf(pageId)}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aMemoRecordedOnThePageScreenIsKeptWithThePage() throws Exception {
        // Audio and external-storage permissions are granted up front, so recording starts without
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestPen.startService();
        TestPen.connect();
        long nb = TestPen.activeNotebook(701);
        // Page 6 of the active notebook is created if it is missing, and its id is passed to the
        // page screen.
        long page = NoteStore.Pages.getPageIdOrInsertPageIfNotExists(app.getContentResolver(), nb, 701, 6, true);
        Intent open = new Intent(app, PageDetailActivity.class).putExtra("notebookId", nb).putExtra("pageId", page);
        PageDetailActivity screen = Robolectric.buildActivity(PageDetailActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();

        PageDetailJobTest.rayMenuItem(screen, R.string.rvm_voice).performClick();

        // recording: the page screen shows the recording bar and the service its notification
        View bar = screen.findViewById(R.id.layout_view_vm_tab);
        // The bar only appears once recording is under way, so the test waits for it rather than
        // checking right away.
        TestPen.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // The recording file is taken to be the only entry in the audio folder, and it is compared
        // with the stored memo at the end.
        File[] recordings = FileCtrl.getAudioFile(app).listFiles();
        assertEquals(1, recordings.length);
        assertTrue(recordings[0].getName().endsWith(".m4a"));

        // no replay while recording
        PageDetailJobTest.rayMenuItem(screen, R.string.rvm_replay).performClick();
        assertEquals(screen.getString(R.string.voice_memo_dialog_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal only shows the dialog; no player activity is started.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.iv_vm_stop).performClick();

        TestPen.waitFor(() -> bar.getVisibility() != View.VISIBLE);
        assertEquals(0, shadowOf(notifications).size());
        // History is polled until exactly one row for this page appears, before the memo list is
        // read.
        TestPen.waitFor(() -> historyRows(2, page) == 1);
        ArrayList<AudioFile> memos = AudioUtil.getAudioFileList(app.getContentResolver(), page);
        assertEquals(1, memos.size());
        // The memo saved for the page points at the same file that appeared while recording.
        assertEquals(recordings[0], memos.get(0).getFile());
    }
}
