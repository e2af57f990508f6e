/*
 * Checks when handwriting recognition of a paper command starts by counting log lines. Strokes are
 * written through TestPen and the main looper's clock is advanced by fixed amounts. The test
 * counts the exact RUN message to see when the recognition runnable ran. The second stroke, 1500
 * ms in, resets the 2 s delay, so no run appears by 3400 ms and exactly one appears after 3600 ms.
 * The test then waits for the failure log, checks that an InvalidCertificateException was logged
 * and that the tags table stayed empty.
 */
package kr.dravevel.moleskinenote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.evtatec.engine.InvalidCertificateException;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.hwr.HwrCore.ResourceType;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;

/**
 * "#tag" paper command (J8): the strokes written are given to handwriting recognition 2 s after the
 * pen lifts, a pen-down putting it off. The recognition engine refuses its licence here, so the job
 * ends at that refusal: no tag is written.
 */
@RunWith(RobolectricTestRunner.class)
public class PaperCommandJobTest {

    /**
     * Matched with equals, so any change to this log text makes the counts zero.
     */
    private static final String RUN = "PaperCommandRecognizeRunnable run isRecognizing=false";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Scans every message ShadowLog has captured in this test.
     */
    private static int logCount(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) n++;
        }
        return n;
    }

    /**
     * The refusal is found by the type of the logged throwable, not by its message.
     */
    private static boolean refusedLicenceLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.throwable instanceof InvalidCertificateException) return true;
        }
        return false;
    }

    @Test
    public void recognitionRunsTwoSecondsAfterThePenLiftsAndEndsAtTheRefusedLicence() throws Exception {
        // Chooses en_US as the recognition language before the service starts.
        PrefHelper.getInstance(app).setHwrUsingLang(ResourceType.en_US);
        TestPen.startService();
        TestPen.connect();
        TestPen.activeNotebook(701);
        long t = System.currentTimeMillis();

        // Notebook 701, page 4, starting at t, with two points.
        TestPen.stroke(701, 4, t, new float[] {10, 10}, new float[] {12, 14});
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        TestPen.stroke(701, 4, t + 1500, new float[] {14, 10}, new float[] {16, 14}); // its pen-down puts it off
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        // 1900 ms after the second stroke, just under the 2 s delay.
        assertEquals(0, logCount(RUN));

        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // 2100 ms after the second stroke; a count of one shows that the first stroke's timer did
        // not also fire.
        assertEquals(1, logCount(RUN));
        // Awaited with waitFor because the failure is not logged while the main looper is being
        // idled.
        TestPen.waitFor(() -> logCount("PaperCommandRecognizeRunnable onFailure") == 1);
        assertTrue(refusedLicenceLogged());
        try (Cursor tags = app.getContentResolver().query(NoteStore.Tags.getContentUri(), null, null, null, null)) {
            // No first row means no tag was stored.
            assertFalse(tags.moveToFirst());
        }
    }
}
