/*
 * Turns handwriting-recognition output into plain text, from either a whole AnalyzerDocument or a
 * single RecognitionResult, and for the RecognitionResult path also keeps a per-segment breakdown.
 * The document constructor joins the first candidate label of each text line, while the
 * RecognitionResult constructor concatenates every candidate label and fills a RecognizeTextResult
 * with the alternative labels, scores and start component index of each segment. The static SVG
 * configuration is shared by all instances and is filled only on the first document-based
 * construction. Iterators and results obtained from the recognizer are disposed as soon as they
 * have been read.
 */
package kr.dravevel.moleskinenote.hwr;

import com.evtatec.analyzer.AnalyzerDocument;
import com.evtatec.analyzer.AnalyzerTextLine;
import com.evtatec.edk.java.analyzer.DocumentToSVG;
import com.evtatec.text.CandidateIterator;
import com.evtatec.text.InputRange;
import com.evtatec.text.RecognitionResult;
import com.evtatec.text.SegmentIterator;

import java.util.ArrayList;

import kr.dravevel.sdk.util.NLog;

public class HwrResult {

    /**
     * Shared across all instances; the null check in the document constructor fills it once and
     * later instances reuse the same object.
     */
    private static DocumentToSVG.DocumentConfig config = null;

    private String resultPlainText;

    private ArrayList<ArrayList<String>> wordCandidateList = new ArrayList<ArrayList<String>>();
    /**
     * Set only by the RecognitionResult path, so it stays null for document-based instances and
     * also when the result has no candidates.
     */
    private RecognizeTextResult recognizeTextResult;

    /**
     * Only this constructor touches config, so a RecognitionResult-only run never creates it.
     */
    public HwrResult(AnalyzerDocument document) {

        if (config == null) {
            config = new DocumentToSVG.DocumentConfig();
            config.docWidth = 630f;
            config.docHeight = 891f;
            config.docMargin = 0.05f;
            config.strokeColor = "white";
            config.strokeWidth = 2.5f;
            config.textHeightFactor = 1.25f;
            config.displayOriginalInk = true;
            config.originalInkColor = "gray";
            // Conversion of arrows
            config.arrowShapeFactor = 2f;         //(for more pointy arrow)
            config.arrowSizeFactor = 0.08f;     //(to size the arrow)
        }

        resultPlainText = getResultFromDocument(document);
    }

    public HwrResult(RecognitionResult recognitionResult) {
        resultPlainText = getResultFromRecognitionResult(recognitionResult);
    }

    public String getResultPlainText() {
        return resultPlainText;
    }

    /**
     * After construction this holds the breakdown built for the last candidate visited, because a
     * fresh object is created per candidate.
     */
    public RecognizeTextResult getRecognizeTextResult() {
        return recognizeTextResult;
    }

    /**
     * Appends perfix after the existing text, so it extends the end of the result rather than its
     * start.
     */
    public void addResultPlainText(String perfix) {
        resultPlainText = resultPlainText + perfix;
    }

    /**
     * Walks every candidate, appending each label to retStr, so with two candidates "cat" and
     * "cot" the return value is "catcot". For each candidate it rebuilds recognizeTextResult,
     * walks its segments, and for each segment records every alternative label as a
     * RecognizeWordResult in one list per segment.
     */
    private String getResultFromRecognitionResult(RecognitionResult recognitionResult) {

        String retStr = "";
        int cnt = 0;

        CandidateIterator candidateIterator = recognitionResult.getCandidates();

        NLog.d("runTextRecognizer Result=====================================");
        while (candidateIterator.isAtEnd() == false) {
            NLog.d("NormalizedRecognitionScore=" + candidateIterator.getNormalizedRecognitionScore() + ",ResemblanceScore=" + candidateIterator.getResemblanceScore());
            NLog.d("Label:" + candidateIterator.getLabel());
            retStr += candidateIterator.getLabel();

            // Replaced on every outer iteration, so only the last candidate's segment lists and
            // counts remain afterwards.
            recognizeTextResult = new RecognizeTextResult();

            SegmentIterator segmentIterator = candidateIterator.getSegments();
            while (segmentIterator.isAtEnd() == false) {
                CandidateIterator segmentIteratorcandidate = segmentIterator.getCandidates();
                // Numbers the alternatives of this segment for the log line only, restarting at 1
                // for every segment.
                cnt = 1;
                SegmentIterator wordSegmentIterator = segmentIteratorcandidate.getSegments();
                // The range is taken from the first candidate's sub-segments, before the loop
                // below advances to later alternatives, so every alternative of the segment shares
                // this start index.
                final InputRange inputRange = wordSegmentIterator.getInputRange();

                NLog.d("inputRange Label()" + inputRange.getElements());

                ArrayList<RecognizeWordResult> wordResultList = new ArrayList<RecognizeWordResult>();
                int startIndex = 0;

                // The separator test also looks only at the first candidate of the segment.
                if (!segmentIteratorcandidate.getLabel().equals(" ") && !segmentIteratorcandidate.getLabel().equals("\n")) {
                    if (inputRange.getElements() != null && inputRange.getElements().length > 0) {
                        startIndex = inputRange.getElements()[0].getFirst().getComponentIndex();
                    } else {
                        startIndex = 0;
                    }
                } else {
                    // Counts start at 1, so each separator adds a word and each line break adds a
                    // line: segments "ab", " ", "cd", "\n", "ef" give wordCount 3 and lineCount 2.
                    recognizeTextResult.wordCount += 1;
                    if (segmentIteratorcandidate.getLabel().equals("\n")) {
                        recognizeTextResult.lineCount += 1;
                    }
                    // -1 marks a separator (space or line break)
                    startIndex = -1;
                }

                while (segmentIteratorcandidate.isAtEnd() == false) {
                    NLog.d("segmentIteratorcandidate Label()" + cnt + ":" + segmentIteratorcandidate.getLabel() + ",Resemblance:" + segmentIteratorcandidate.getResemblanceScore() + "Normal:" + segmentIteratorcandidate.getNormalizedRecognitionScore());

                    float scoreByResemblance = segmentIteratorcandidate.getResemblanceScore();
                    float scoreByNormalScore = segmentIteratorcandidate.getNormalizedRecognitionScore();

                    // Always empty here, so every RecognizeWordResult gets "" as its
                    // wordCandidate.
                    String recognizeResultLabel = "";

                    // Each alternative is appended with a leading semicolon, e.g. alternatives
                    // "cat" then "cot" give ";cat;cot".
                    recognizeTextResult.allWordToText += ";" + segmentIteratorcandidate.getLabel();
                    RecognizeWordResult temp = new RecognizeWordResult(segmentIteratorcandidate.getLabel(), recognizeResultLabel, scoreByResemblance, scoreByNormalScore, startIndex);
                    wordResultList.add(temp);

                    segmentIteratorcandidate.next();
                    cnt++;
                }
                // The sub-segment iterator is released first; the candidate iterator is released
                // after its list has been stored.
                wordSegmentIterator.dispose();
                recognizeTextResult.wordList.add(wordResultList);
                segmentIteratorcandidate.dispose();

                segmentIterator.next();
            }

            segmentIterator.dispose();

            // Holds the running concatenation, so it includes labels of all candidates seen so
            // far, not just this one.
            recognizeTextResult.text = retStr;

            candidateIterator.next();
        }
        candidateIterator.dispose();

        NLog.d("runTextRecognizer Result   END==================================");

        if (recognizeTextResult != null) {
            NLog.d("recognizeTextResult Result Start lineCount=" + recognizeTextResult.lineCount + ",wordCount=" + recognizeTextResult.wordCount
                    + "\n text" + recognizeTextResult.text);
            int i = 1;
            for (ArrayList<RecognizeWordResult> wordResultList : recognizeTextResult.wordList) {
                NLog.d("RecognizeWordResult Result ======" + i);
                i++;

                for (RecognizeWordResult wordResult : wordResultList) {
                    NLog.d("RecognizeWordResult word=" + wordResult.word + ",char" + wordResult.wordCandidate + ",resembleScore" + wordResult.resembleScore + ",normalScore" + wordResult.normalScore + ",startIndex" + wordResult.startIndex);
                }
            }
            NLog.d("recognizeTextResult allCharToText:" + recognizeTextResult.allCharToText);
        }

        return retStr;
    }

    /**
     * Joins the first candidate label of each text line with "\r\n" between them; the inner
     * candidate loop only logs alternatives. A document with no text lines yields "".
     */
    private String getResultFromDocument(AnalyzerDocument document) {

        String result = "";
        String textLine;

        if (document.getTextLineCount() > 0) {
            NLog.d("getResultFromDocument =====================");
            for (int i = 0; i < document.getTextLineCount(); i++) {
                AnalyzerTextLine analyzerTextLine = null;
                RecognitionResult recognitionResult = null;
                CandidateIterator candidates = null;
                try {

                    analyzerTextLine = document.getTextLineAt(i);
                    recognitionResult = analyzerTextLine.getResult();
                    candidates = recognitionResult.getCandidates();

                    // Read before the loop advances, so it is always the top candidate's label.
                    textLine = candidates.getLabel();

                    NLog.d("getResultFromDocument textLine=" + textLine);
                    while (!candidates.isAtEnd()) {
                        NLog.d("getResultFromDocument CandidateIterator=" + candidates.getLabel());
                        candidates.next();
                    }

                } catch (Exception e) {
                    // Any failure stops the whole scan; the finally block still disposes this
                    // line's objects and the text gathered from earlier lines is returned.
                    break;
                } finally {
                    if (analyzerTextLine != null)
                        analyzerTextLine.dispose();
                    if (recognitionResult != null)
                        recognitionResult.dispose();
                    if (candidates != null)
                        candidates.dispose();
                }

                result += textLine != null ? textLine : "";

                // No separator follows the last line: lines "a", "b", "c" give "a\r\nb\r\nc".
                if (textLine != null && i != document.getTextLineCount() - 1)
                    result += "\r\n";
            }

        }
        return result;
    }

    /**
     * One alternative label for one segment, with its resemblance and normalized scores and the
     * component index where the segment's ink starts.
     */
    class RecognizeWordResult {

        private String word;

        private float resembleScore;
        private float normalScore;
        private String wordCandidate;

        /**
         * -1 marks a space or line-break segment; otherwise the first input component index, or 0
         * when the range has no elements.
         */
        private int startIndex = 0;

        public RecognizeWordResult(String word, String wordCandidate, float resembleScore, float normalScore, int startIndex) {
            this.word = word;
            this.resembleScore = resembleScore;
            this.normalScore = normalScore;
            this.wordCandidate = wordCandidate;
            this.startIndex = startIndex;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public float getNormalScore() {
            return normalScore;
        }

        public float getResembleScore() {
            return resembleScore;
        }

        public String getWord() {
            return word;
        }


        public String getWordCandidate() {
            return wordCandidate;
        }


    }

    /**
     * Breakdown for one candidate: wordList holds one list per segment, each list containing that
     * segment's alternative labels in recognizer order.
     */
    class RecognizeTextResult {
        ArrayList<ArrayList<RecognizeWordResult>> wordList = new ArrayList<ArrayList<RecognizeWordResult>>();

        /**
         * Both counts start at 1 so text without separators counts as one word on one line.
         */
        int wordCount = 1;
        int lineCount = 1;
        int recognizeLevel = 1;

        String text = "";
        String allCharToText = "";
        String allWordToText = "";

        public RecognizeTextResult() {
        }
    }
}
