/*
 * Checks the autosave timer that the pen service keeps after each pen-up, with Robolectric's main
 * looper as the clock. Each test sets its autosave choices in the preferences, starts and connects
 * the test pen, and writes strokes. It then moves the looper forward and counts the OneNote
 * autosave broadcasts, or the SVG files that an Adobe save writes. setUp lets go of any Adobe sync
 * controller left by an earlier test and empties its set of running passes, so these do not change
 * the timer's result.
 */
package kr.dravevel.moleskinenote.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.WrittenPages;
import kr.dravevel.moleskinenote.ctrl.AdobeSynchronizationCtrl;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;

/** Autosave timers (J11): 3 minutes after the pen last lifts, the chosen autosave is started; writing on puts it off. */
@RunWith(RobolectricTestRunner.class)
public class AutosaveTimerJobTest {

    /**
     * The broadcast action that starts a OneNote autosave; counting it is how the tests see
     * whether one was started.
     */
    private static final String ONENOTE_AUTOSAVE = "kr.dravevel.moleskinenote.broadcast.action.onenote_autosave_command";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // an earlier test's Adobe sync (its context, folder and a pass still marked alive) is let go
        WrittenPages.forget(AdobeSynchronizationCtrl.class, "mAdobeSynchronizationCtrl");
        // Emptied so that no pass from an earlier test still counts as running when this test's
        // Adobe save starts.
        AdobeSynchronizationCtrl.updatingContents.clear();
    }

    /**
     * Counts every OneNote autosave broadcast sent since the test began, not only the newest one.
     */
    private int oneNoteAutosaves() {
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (ONENOTE_AUTOSAVE.equals(sent.getAction())) n++;
        }
        return n;
    }

    @Test
    public void theAutosaveStartsThreeMinutesAfterTheLastPenUp() throws Exception {
        PrefHelper.getInstance(app).setAutoSaveOneNote(true);
        PrefHelper.getInstance(app).setAuthMsa(true);
        TestPen.startService();
        TestPen.connect();
        TestPen.activeNotebook(701);
        // Stroke timestamps follow the looper time moved below, so the second stroke is stamped
        // 170 seconds after the first.
        long t = System.currentTimeMillis();

        TestPen.stroke(701, 2, t, new float[] {10, 10}, new float[] {12, 14});
        // Second stroke 170 s after the first; its pen-up restarts the three-minute wait.
        ShadowLooper.idleMainLooper(170, TimeUnit.SECONDS);
        TestPen.stroke(701, 2, t + 170000, new float[] {14, 10}, new float[] {16, 14});
        ShadowLooper.idleMainLooper(170, TimeUnit.SECONDS);
        // At 340 s the first pen-up is well past three minutes, but the last one is only 170 s
        // back, so nothing has started.
        assertEquals(0, oneNoteAutosaves());

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Ten more seconds bring the last pen-up to 180 s, and exactly one OneNote autosave
        // starts.
        assertEquals(1, oneNoteAutosaves());
    }

    @Test
    public void onlyTheFirstChosenAutosaveRunsAdobeBeforeOneNote() throws Exception {
        PrefHelper.getInstance(app).setAutoSaveOneNote(true);
        PrefHelper.getInstance(app).setAuthMsa(true);
        PrefHelper.getInstance(app).setAutoSaveAdobe(true);
        // Signs in to Adobe so an Adobe autosave can run. The logout in finally keeps the
        // signed-in state from reaching later tests.
        AdobeUXAuthManager.getSharedAuthManager().login(null);
        try {
            TestPen.startService();
            TestPen.connect();
            long notebook = TestPen.activeNotebook(701);

            TestPen.stroke(701, 2, System.currentTimeMillis(), new float[] {10, 10}, new float[] {12, 14});
            // the service's DB thread stores the page long before three minutes pass, as on a device
            TestPen.waitFor(() -> NoteStore.Strokes.getStrokes(app.getContentResolver(),
                    NoteStore.Pages.getPageId(app.getContentResolver(), notebook, 701, 2)).size() == 1);
            // Just past three minutes, so the timer has fired after the stroke was stored.
            ShadowLooper.idleMainLooper(181, TimeUnit.SECONDS);

            // With both autosaves chosen, Adobe runs and OneNote sends no broadcast.
            assertEquals(0, oneNoteAutosaves());
            File store = new File(app.getFilesDir(), "adobe-assets");
            // The Adobe save writes the page as an SVG somewhere under adobe-assets; the test
            // waits for exactly one.
            TestPen.waitFor(() -> svgs(store) == 1);
        } finally {
            AdobeUXAuthManager.getSharedAuthManager().logout();
        }
    }

    /**
     * Counts .svg files under dir at any depth. A missing or unreadable directory makes listFiles
     * return null and counts as 0, so the wait above keeps polling until the folder appears.
     */
    private static int svgs(File dir) {
        int n = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                n += f.isDirectory() ? svgs(f) : f.getName().endsWith(".svg") ? 1 : 0;
            }
        }
        return n;
    }
}
