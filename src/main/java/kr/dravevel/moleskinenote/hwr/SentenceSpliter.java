/*
 * Groups timed pen strokes into words and then words into sentences, returning for each sentence
 * its stroke IDs, slant angle and first point. Words form by merging consecutive strokes whose
 * time gap is short and that do not look like a jump to a new line. Sentences form by attaching
 * words whose boxes overlap or sit close beside each other and whose slants agree with each other
 * and with the line between their centers. StrokeData built by SetData shares the points list,
 * rectangle and center of its input StrokeDataOrg, so merging also changes the caller's input
 * objects.
 */
package kr.dravevel.moleskinenote.hwr;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class SentenceSpliter {

    /**
     * Defaults: English layout, 1200 word gap, 3000 sentence gap (in the units of the stroke
     * times), 25 degrees of extra angle tolerance and 30 percent distance tolerance.
     */
    public static ArrayList<SentenceOutput> genSentences(ArrayList<StrokeDataOrg> input, boolean isOnlyPaperCommand) {
        return genSentences(input, isOnlyPaperCommand, true, 1200, 3000, 25f, 30f);
    }

    public static ArrayList<SentenceOutput> genSentences(ArrayList<StrokeDataOrg> input, boolean isOnlyPaperCommand,
                                                         boolean isEnglish, long timeLimitWord,
                                                         long timeLimitSentence, float angleErrRate, float distErrRate) {
        ArrayList<SentenceOutput> output = new ArrayList<SentenceOutput>();
        ArrayList<StrokeData> arrayListWordsOrg = new ArrayList<StrokeData>();
        ArrayList<StrokeData> arrayListWords = new ArrayList<StrokeData>();
        ArrayList<StrokeData> arrayListSentences = new ArrayList<StrokeData>();

        // Accumulates the word currently being built; it is flushed to arrayListWordsOrg whenever
        // a stroke does not join it.
        StrokeData prevPath = new StrokeData();

        int wordCount = 0;
        // word merge
        for (int i = 0; i < input.size(); i++) {
            StrokeData thisPath = new StrokeData();
            // Fills the input's bounding box and center; SetData then shares those objects with
            // thisPath.
            SetWeightCenter(input.get(i));
            thisPath.SetData(input.get(i));

            if (i > 0) {
                // With the default 1200, a word ending at 1000 and a stroke starting at 1800 give
                // a gap of 800, so the stroke joins the word unless IsNextLine says otherwise.
                if ((thisPath.startTime - prevPath.endTime) < timeLimitWord && !IsNextLine(prevPath, thisPath, isEnglish, timeLimitWord)
                        && i != (input.size() - 1))   // word include
                {
                    MergePath(prevPath, thisPath);
                } else {
                    GetAngle(prevPath);
                    arrayListWordsOrg.add(prevPath);
                    prevPath = thisPath;
                    wordCount++;
                }
            } else {
                prevPath = thisPath;
            }
        }
        // Flushes the last open word; an empty input produces no words and an empty result.
        if (!input.isEmpty()) {
            GetAngle(prevPath);
            arrayListWordsOrg.add(prevPath);
            wordCount++;
        }
        // Same list, not a copy, so mergedWord flags set below land on these word objects.
        arrayListWords = arrayListWordsOrg;

        // sentence merge
        int sentenceCount = 0;
        StrokeData sentenceData;
        // Every word not yet taken by a sentence starts a new sentence and is flagged so it is not
        // used again.
        for (int i = 0; i < arrayListWords.size(); i++) {
            if (arrayListWords.get(i).mergedWord != true) {
                arrayListSentences.add(arrayListWords.get(i));
                arrayListWords.get(i).mergedWord = true;
                sentenceCount++;
                sentenceData = arrayListSentences.get(sentenceCount - 1);
                // Paper-command mode only extends to neighbours in list order, stopping at the
                // first neighbour outside the time window or failing IncludeCheck.
                if (isOnlyPaperCommand) {
                    //before words
                    for (int j = i - 1; j >= 0; j--) {
                        if (arrayListWords.get(j).mergedWord == true) continue;

                        StrokeData wordData = arrayListWords.get(j);
                        // An earlier word qualifies only if it ended no more than
                        // timeLimitSentence before the sentence starts.
                        if ((wordData.endTime + timeLimitSentence) < sentenceData.startTime) break;

                        if (IncludeCheck(sentenceData, wordData, angleErrRate, distErrRate)) {
                            MergePath(sentenceData, wordData);
                            arrayListSentences.set(sentenceCount - 1, sentenceData);
                            arrayListWords.get(j).mergedWord = true;
                        } else {
                            break;
                        }
                    }

                    //after words
                    for (int j = i + 1; j < arrayListWords.size(); j++) {
                        if (arrayListWords.get(j).mergedWord == true) continue;

                        StrokeData wordData = arrayListWords.get(j);
                        if (wordData.startTime > (sentenceData.endTime + timeLimitSentence)) break;

                        if (IncludeCheck(sentenceData, wordData, angleErrRate, distErrRate)) {
                            MergePath(sentenceData, wordData);
                            arrayListSentences.set(sentenceCount - 1, sentenceData);
                            arrayListWords.get(j).mergedWord = true;
                        } else {
                            break;
                        }
                    }
                } else {
                    for (int j = 0; j < arrayListWords.size(); j++) {
                        if (i != j && arrayListWords.get(j).mergedWord != true) {
                            StrokeData wordData = arrayListWords.get(j);
                            if (IncludeCheck(sentenceData, wordData, angleErrRate, distErrRate)) {
                                MergePath(sentenceData, wordData);
                                arrayListSentences.set(sentenceCount - 1, sentenceData);
                                arrayListWords.get(j).mergedWord = true;
                                // Setting j to -1 restarts the scan at 0, because the grown box
                                // and center may now reach words rejected earlier.
                                j = -1;
                            }
                        }
                    }
                }
            }
        }

        // output
        for (StrokeData one : arrayListSentences) {
            SentenceOutput oneSentence = new SentenceOutput();
            oneSentence.IDs = one.IDs;
            oneSentence.angle = one.angle;
            // MergePath keeps points in start-time order, so this is the first point of the
            // earliest stroke.
            oneSentence.startPoint = one.strokePoints.get(0);
            output.add(oneSentence);
        }

        return output;
    }

    /**
     * Computes the bounding box and the mean point; ptCenter is added to, so it must start at
     * (0,0), and coordinates are expected between 0 and 1E07. An empty point list makes the center
     * 0/0, which is NaN.
     */
    private static void SetWeightCenter(StrokeDataOrg data) {
        float minX = 1E07F, maxX = 0, minY = 1E07F, maxY = 0;
        for (PointF oneStroke : data.strokePoints) {
            if (oneStroke.x < minX) minX = oneStroke.x;
            if (oneStroke.x > maxX) maxX = oneStroke.x;
            if (oneStroke.y < minY) minY = oneStroke.y;
            if (oneStroke.y > maxY) maxY = oneStroke.y;
            data.ptCenter.x += oneStroke.x;
            data.ptCenter.y += oneStroke.y;
        }
        data.rectF.left = minX;
        data.rectF.top = minY;
        data.rectF.right = maxX;
        data.rectF.bottom = maxY;

        data.ptCenter.x /= data.strokePoints.size();
        data.ptCenter.y /= data.strokePoints.size();
    }

    /**
     * Recomputes only the center; the caller must zero ptCenter first, as MergePath does.
     */
    private static void SetWeightCenter(StrokeData data) {
        for (PointF oneStroke : data.strokePoints) {
            data.ptCenter.x += oneStroke.x;
            data.ptCenter.y += oneStroke.y;
        }

        data.ptCenter.x /= data.strokePoints.size();
        data.ptCenter.y /= data.strokePoints.size();
    }

    /**
     * Two layouts count as a new line: the stroke starts within the left fifth of prev's box and
     * below its vertical middle, or it starts more than one box height below the bottom. English
     * requires a time gap over timeLimitWord for the first case and five or more merges for the
     * second; non-English swaps these. Example: box left 100, width 500, top 50, height 40 means x
     * below 200 and y above 70.
     */
    private static boolean IsNextLine(StrokeData prev, StrokeData next, boolean isEng,
                                      long timeLimitWord) {
        // Refreshes prev.angle as a side effect; the test below does not read it.
        GetAngle(prev);

        if (next.strokePoints.get(0).x < prev.rectF.left + (prev.rectF.width() / 5) &&
                next.strokePoints.get(0).y > prev.rectF.top + (prev.rectF.height() / 2)) {
            if (isEng == false && prev.mergeCount >= 5) return true;
            if (isEng == true) {
                if ((next.startTime - prev.startTime) > timeLimitWord) return true;
            }
        } else if (next.strokePoints.get(0).y > prev.rectF.bottom + prev.rectF.height()) {
            if (isEng == true && prev.mergeCount >= 5) return true;
            if (isEng == false) {
                if ((next.startTime - prev.startTime) > timeLimitWord) return true;
            }
        }

        return false;
    }

    /**
     * Folds next into prev: widens the time span and box, counts the merge, puts next's points and
     * IDs before or after prev's depending on which started first, then recomputes the center.
     */
    private static void MergePath(StrokeData prev, StrokeData next) {
        prev.endTime = Math.max(prev.endTime, next.endTime);
        prev.rectF.union(next.rectF);
        prev.mergeCount++;
        if (prev.startTime < next.startTime) {
            prev.strokePoints.addAll(next.strokePoints);
            prev.IDs.addAll(next.IDs);
        } else {
            prev.strokePoints.addAll(0, next.strokePoints);
            prev.IDs.addAll(0, next.IDs);
        }
        prev.startTime = Math.min(prev.startTime, next.startTime);
        prev.ptCenter.set(0f, 0f);
        SetWeightCenter(prev);
    }

    /**
     * Splits points at the box's horizontal middle, averages each half, and converts the
     * right-to-left direction into degrees with y pointing down. Left mean (0,20) and right mean
     * (100,10) give atan2 about 174.3, then 360-354.3 = 5.7 for text rising to the right; a level
     * line gives 360, and a falling one about 354.3.
     */
    private static void GetAngle(StrokeData data) {
        double angle = 0f;

        PointF ptLeft = new PointF(0f, 0f);
        PointF ptRight = new PointF(0f, 0f);
        int countLeft = 0, countRight = 0;
        for (PointF one : data.strokePoints) {
            if (one.x < data.rectF.left + (data.rectF.width() / 2)) {
                ptLeft.x += one.x;
                ptLeft.y += one.y;
                countLeft++;
            } else {
                ptRight.x += one.x;
                ptRight.y += one.y;
                countRight++;
            }
        }
        // If all points fall in one half, such as a stroke with zero-width box, the previous angle
        // is kept.
        if (countLeft == 0 || countRight == 0)
            return;

        ptLeft.x /= countLeft;
        ptLeft.y /= countLeft;
        ptRight.x /= countRight;
        ptRight.y /= countRight;

        angle = Math.atan2(ptLeft.y - ptRight.y, ptLeft.x - ptRight.x) * 180d / Math.PI;
        angle = 360f - ((angle + 180f) % 360f);
        data.angle = angle;
    }

    /**
     * Two words match when their boxes intersect or second's left edge lies within 2*distErrRate
     * percent of first's width from first's right edge with vertical ranges overlapping within
     * distErrRate percent of first's height. Then both slants and the center-to-center line must
     * agree within 10+angleErrRate degrees. Width 200, height 40 and 30 percent give 120 and 12;
     * with 25 degrees, differences below 35 or above 325 pass.
     */
    private static boolean IncludeCheck(StrokeData first, StrokeData second, float angleErrRate, float distErrRate) {
        float finalErrorRateW = (first.rectF.width() * (2 * distErrRate) / 100);
        float finalErrorRateH = first.rectF.height() * distErrRate / 100;

        // RectF.intersects tests for overlap without changing either rectangle.
        if (RectF.intersects(first.rectF, second.rectF) ||
                ((Math.abs(second.rectF.left - first.rectF.right) < finalErrorRateW) &&
                        !(second.rectF.bottom + finalErrorRateH < first.rectF.top) &&
                        !(second.rectF.top - finalErrorRateH > first.rectF.bottom))) {
            // Uses GetAngle's formula on the two centers, so the result is comparable with the
            // stored slants.
            float lineAngle = (float) (360.0 - ((float) (Math.atan2(first.ptCenter.y - second.ptCenter.y, first.ptCenter.x -
                    second.ptCenter.x) * 180.0 / Math.PI) + 180.0) % 360.0);

            float errrAngleRange = 10f;
            float errAngle1 = Math.abs((float) (first.angle - second.angle));
            float errAngle2 = Math.abs((float) (first.angle - lineAngle));
            float errAngle3 = Math.abs((float) (second.angle - lineAngle));

            // The above-360-minus-tolerance branch treats angles near 0 and near 360 as equal,
            // since a level line measures 360.
            if ((errAngle1 < errrAngleRange + angleErrRate || errAngle1 > 360 - (errrAngleRange + angleErrRate)) &&
                    (errAngle2 < errrAngleRange + angleErrRate || errAngle2 > 360 - (errrAngleRange + angleErrRate)) &&
                    (errAngle3 < errrAngleRange + angleErrRate || errAngle3 > 360 - (errrAngleRange + angleErrRate))) {
                return true;
            }
        }

        return false;
    }

    /**
     * One input stroke; rectF and ptCenter are filled by SetWeightCenter, and ptCenter must start
     * at (0,0).
     */
    public static class StrokeDataOrg {
        public long ID;
        public ArrayList<PointF> strokePoints = new ArrayList<PointF>();
        public long startTime = 0, endTime = 0;
        public RectF rectF = new RectF();
        public PointF ptCenter = new PointF();
    }

    /**
     * A word or sentence; rectF and ptCenter stay null until SetData assigns them.
     */
    public static class StrokeData {
        public ArrayList<PointF> strokePoints = new ArrayList<PointF>();
        public ArrayList<Long> IDs = new ArrayList<Long>();
        public long startTime = 0, endTime = 0;
        public double angle = 0;
        public RectF rectF;
        public PointF ptCenter;
        public int mergeCount = 0;
        /**
         * Set once a word has seeded or joined a sentence, so no word is placed in two sentences.
         */
        public boolean mergedWord = false;

        /**
         * Takes the input's list, rectangle and center by reference, so later merges write into
         * the input stroke.
         */
        public void SetData(StrokeDataOrg dataOrg) {
            this.strokePoints = dataOrg.strokePoints;
            this.IDs.add(dataOrg.ID);
            this.startTime = dataOrg.startTime;
            this.endTime = dataOrg.endTime;
            this.rectF = dataOrg.rectF;
            this.ptCenter = dataOrg.ptCenter;
        }
    }

    public static class SentenceOutput {
        public ArrayList<Long> IDs = new ArrayList<Long>();
        public double angle;
        public PointF startPoint;
    }
}
