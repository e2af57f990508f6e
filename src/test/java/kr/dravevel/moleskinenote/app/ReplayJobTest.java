/*
 * Builds one page with two strokes and a five-second voice memo, opens it in the page detail
 * screen and follows the replay menu item into ReplayPageActivity. Both tests start from
 * openReplay, which seeds the notebook, page, strokes and memo through NoteStore and the
 * PageDetailJobTest helpers. It also registers the memo with the Robolectric media shadows, so the
 * retriever and the player both report 5000 ms. One test waits on the seek bar while the stroke
 * replay runs to its end and resets. The other plays the memo alongside the replay and checks the
 * player and the remaining time.
 */
package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.audio.FileCtrl;
import kr.dravevel.moleskinenote.provider.NoteStore;

/** Replay (screen 10): the page's strokes are drawn again in order, and its voice memo is played. */
@RunWith(RobolectricTestRunner.class)
public class ReplayJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The memo file made in openReplay is kept so a test can compare it with the player's data
     * source.
     */
    private File memo;

    private ReplayPageActivity openReplay() throws Exception {
        // Write permission is granted before the memo file is created under FileCtrl's audio
        // directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same 701 and 4 go to the notebook, the page and both strokes, so the strokes land on
        // this page.
        long nb = NoteStore.Notebooks.getActiveNotebookId(app, 701, true);
        long page = NoteStore.Pages.getPageIdOrInsertPageIfNotExists(app.getContentResolver(), nb, 701, 4, true);
        PageDetailJobTest.strokeOn(app, page, 701, 4, 10, 20);
        PageDetailJobTest.strokeOn(app, page, 701, 4, 20, 30);
        // a 5 s memo recorded on the page
        memo = new File(FileCtrl.getAudioFile(app), "900_memo.m4a");
        assertTrue(memo.createNewFile());
        // Both shadows need the duration: the retriever reads it as metadata, and the player's
        // MediaInfo gives 5000 ms with no preparation delay.
        ShadowMediaMetadataRetriever.addMetadata(memo.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        NoteStore.VoiceMemos.addVoiceMemo(app.getContentResolver(), memo.getAbsolutePath(), page);

        Intent open = new Intent(app, PageDetailActivity.class).putExtra("notebookId", nb).putExtra("pageId", page);
        PageDetailActivity screen = Robolectric.buildActivity(PageDetailActivity.class, open).setup().get();
        // Lets the detail screen finish loading before its ray menu is used.
        ShadowLooper.idleMainLooper();
        PageDetailJobTest.rayMenuItem(screen, R.string.rvm_replay).performClick();
        Intent replay = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReplayPageActivity.class.getName(), replay.getComponent().getClassName());
        // The replay intent's pageId is 4, the value given as the page when it was created, not
        // the store's row id.
        assertEquals(4, replay.getIntExtra("pageId", 0));
        ReplayPageActivity replaying = Robolectric.buildActivity(ReplayPageActivity.class, replay).setup().get();
        ShadowLooper.idleMainLooper();
        return replaying;
    }

    @Test
    public void theStrokesAreDrawnAgainInOrder() throws Exception {
        ReplayPageActivity replay = openReplay();
        SeekBar progress = replay.findViewById(R.id.seekBar1);

        replay.findViewById(R.id.btn_start).performClick();

        // The replay runs on its own timing, so the checks wait on conditions instead of idling
        // the looper once.
        TestPen.waitFor(() -> progress.getProgress() == progress.getMax()); // the last stroke is drawn
        // A seek bar back at 0 with the start button visible again marks the end of the replay.
        TestPen.waitFor(() -> progress.getProgress() == 0
                && replay.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE); // and the replay is over
    }

    @Test
    public void theVoiceMemoIsPlayed() throws Exception {
        ReplayPageActivity replay = openReplay();
        View voice = replay.getActionBar().getCustomView().findViewById(R.id.btnVplay);
        assertTrue(voice.isEnabled());

        voice.performClick();
        // Idles for a bounded 300 ms; an unbounded idle would keep running the progress task
        // described below.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        replay.findViewById(R.id.btn_start).performClick();

        // while it plays, the screen's progress task keeps the main looper busy: looked at as it is
        assertTrue(replay.mediaplay.isPlaying());
        assertEquals(DataSource.toDataSource(memo.getAbsolutePath()), shadowOf(replay.mediaplay).getDataSource());
        // Pausing stops the player, which lets the full idle that follows return and refresh the
        // remaining time.
        replay.findViewById(R.id.btn_pause).performClick();
        assertFalse(replay.mediaplay.isPlaying());
        ShadowLooper.idleMainLooper();
        // The 5000 ms memo is shown as 0:00:05, in hours, minutes and seconds.
        assertEquals("0:00:05", ((TextView) replay.findViewById(R.id.txtRemainTime)).getText().toString());
    }
}
