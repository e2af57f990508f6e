/*
 * Contract for handwriting recognition on ink strokes: synchronous calls return an HwrResult and
 * may throw, asynchronous calls report through AnalyzeResponseHandler, and paper-command
 * recognition reports through its own handler. Recognition resources are chosen either by path or
 * by HwrCore.ResourceType.
 */
package kr.dravevel.moleskinenote.hwr;

import android.content.Context;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.hwr.papercommand.PaperCommandRecognizeResponseHandler;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.sdk.ink.structure.Stroke;

public interface IHwrCtrl {
    /**
     * Takes SDK Stroke objects, whereas the other analyze overloads take NNStroke lists.
     */
    HwrResult analyzeSync(Context context, ArrayList<Stroke> strokeList) throws Exception;

    HwrResult analyzeSync(Context context, String path, ArrayList<NNStroke> strokes) throws Exception;

    HwrResult analyzeSync(Context context, HwrCore.ResourceType type, ArrayList<NNStroke> strokes) throws Exception;

    void analyzeAsync(final Context context, final String path, final ArrayList<NNStroke> strokes, final AnalyzeResponseHandler handler);

    void analyzeAsync(final Context context, final HwrCore.ResourceType type, final ArrayList<NNStroke> strokes, final AnalyzeResponseHandler handler);

    void recognizePaperCommand(Context context, ArrayList<Stroke> strokeList, PaperCommandRecognizeResponseHandler handler);
}
