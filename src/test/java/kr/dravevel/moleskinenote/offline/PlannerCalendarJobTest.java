package kr.dravevel.moleskinenote.offline;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.hwr.HwrCore.ResourceType;
import kr.dravevel.moleskinenote.util.PrefHelper;

/**
 * Planner handwriting to the calendar (J9), as strokes written away from the phone reach it: the
 * strokes on a day of the planner are grouped under that day's date and given to handwriting
 * recognition. The recognition engine refuses its licence here, so the job ends at that refusal
 * and nothing goes to the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class PlannerCalendarJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aDaysHandwritingGoesToRecognitionUnderItsDateAndEndsAtTheRefusedLicence() throws Exception {
        PrefHelper.getInstance(app).setHwrUsingLang(ResourceType.en_US);
        PrefHelper.getInstance(app).setUseOutlookCalendar(true);
        TestPen.startService();
        TestPen.connect();
        TestPen.activeNotebook(707);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            long t = 1514800000000L;
            // planner 707, page 1: 1 January 2018 runs from y 10 to 20.65
            TestPen.offlineStrokes(707, TestPen.strokeOf(707, 1, t, new float[] {10, 12}, new float[] {14, 13}),
                    TestPen.strokeOf(707, 1, t + 500, new float[] {16, 12}, new float[] {18, 14}));

            TestPen.waitFor(() -> TestPen.logged("OfflineCalendarAsync symbolPara=ms_180101"));
            TestPen.waitFor(() -> err.toString().contains("InvalidCertificateException"));
        } finally {
            System.setErr(stderr);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.startsWith("OfflineCalendarAsync calendarText="));
        }
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(sent.getAction().endsWith("outlook_calendar"));
        }
    }
}
