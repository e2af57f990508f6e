/*
 * Sends a one-stroke transcription request through HwrCtrl's shared instance and records the order
 * of the handler's callbacks, to check how the request ends when the recognition engine refuses
 * its certificate.
 */
package kr.dravevel.moleskinenote.hwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtatec.engine.InvalidCertificateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import kr.dravevel.moleskinenote.model.NNStroke;

@RunWith(RobolectricTestRunner.class)
public class HwrCtrlTest {

    /**
     * A transcription request, made as PageTranscribeFragment makes it, creates the engine with the
     * certificate; the engine refuses it, and the handler hears onStart, onFailure with that
     * refusal, then onFinish, and no result.
     */
    @Test
    public void aRecognitionRequestEndsAtTheRefusedLicence() {
        // Runs AsyncTask work inline on the calling thread, so the whole request completes inside
        // analyzeAsync and the looper idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        float[] x = {1.5f, 2f, 2.5f};
        float[] y = {3f, 3f, 3.5f};
        ArrayList<NNStroke> strokes = new ArrayList<NNStroke>();
        // One stroke of three points; the x, y, short and time arrays all have length 3.
        strokes.add(new NNStroke(1, 0, x, y, new short[3], new long[] {1, 2, 3}, 0, 3));
        final List<String> calls = new ArrayList<String>();
        // A one-element array lets the anonymous handler hand the exception back, since captured
        // locals must be effectively final.
        final Exception[] failure = new Exception[1];

        HwrCtrl.getInstance().analyzeAsync(RuntimeEnvironment.getApplication(), "en_US", strokes, new AnalyzeResponseHandler() {
            @Override public void onStart() { calls.add("start"); }
            @Override public void onSuccess(HwrResult result) { calls.add("success"); }
            @Override public void onCancel() { calls.add("cancel"); }
            @Override public void onFinish() { calls.add("finish"); }
            @Override public boolean onProgress(int percentage) { return true; }
            @Override public void onFailure(Exception e) { calls.add("failure"); failure[0] = e; }
        });
        // Runs the callbacks posted to the main thread, so the list is complete before the assert.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("start", "failure", "finish"), calls);
        // The assert message shows the actual exception, or null, when the type does not match.
        assertTrue(String.valueOf(failure[0]), failure[0] instanceof InvalidCertificateException);
    }
}
