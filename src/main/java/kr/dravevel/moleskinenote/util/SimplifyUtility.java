/*
 * Reduces a pen stroke to fewer dots with the Ramer–Douglas–Peucker algorithm, measuring distance
 * in three dimensions: x, y and pen force. Simplify squares the tolerance and either runs
 * Douglas–Peucker directly or, when highestQuality is false, first thins the dots by radial
 * distance. Both passes mark kept indices in an Integer array, count them, and fill a stroke from
 * copyNNStroke with only the marked dots' coordinates, force and timestamps. The constructor also
 * normalizes a smoothing weight table held in weight.
 */
package kr.dravevel.moleskinenote.util;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.model.NNStroke;

public class SimplifyUtility {

    /**
     * Created lazily by getInstance. Because the field is public, it can also be replaced or
     * cleared from outside.
     */
    public static SimplifyUtility simplify = null;

    enum Filter {
        KERNEL_NONE,
        KERNEL_GAUSSIAN_5,
        KERNEL_GAUSSIAN_11,
        KERNEL_SAVITZKY_GOLAY_5,
        KERNEL_SAVITZKY_GOLAY_11,
        KERNEL_SIZE
    }

    /**
     * Each table lists a symmetric kernel from the center outward, so the full kernel has
     * 2*length-1 taps; the constructor's sum relies on this layout.
     */
    static float[] NONE_WEIGHT = {
            1
    };
    static float[] GAUSSIAN_5_WEIGHT = {
            0.5351392f, 0.19155316f, 0.035877228f
    };
    static float[] GAUSSIAN_11_WEIGHT = {
            0.19795297f, 0.1733138f, 0.11814154f, 0.064504854f, 0.02902761f, 0.011035718f
    };
    static float[] SAVITZKY_GOLAY_5_WEIGHT = {
            17.0f, 12.0f, -3.0f
    };
    static float[] SAVITZKY_GOLAY_11_WEIGHT = {
            89.0f, 84.0f, 69.0f, 44.0f, 9.0f, -36.0f
    };

    private boolean highestQuality = true;
    /**
     * Used in squared form: 0.3 becomes 0.09 in Simplify, so a dot is kept when its squared
     * x/y/force distance exceeds 0.09.
     */
    private float tolerance = 0.3f;

    Filter kernel = Filter.KERNEL_GAUSSIAN_5;
    int length = 3;
    float[] weight;

    /**
     * weight refers to the static SAVITZKY_GOLAY_5_WEIGHT array itself, so the scaling below
     * changes that shared table. The sum counts every tap except the center twice: 17 + 2*(12 - 3)
     * = 35. The values become 17/35, 12/35 and -3/35, and the full kernel sums to 1.
     */
    public SimplifyUtility() {
        kernel = Filter.KERNEL_GAUSSIAN_5;

        length = 3;
        weight = SAVITZKY_GOLAY_5_WEIGHT;
        // normalize
        float sum = weight[0];
        for (int i = 1; i < length; i++) {
            sum += weight[i] * 2;
        }
        float normalize_value = 1.0f / sum;
        for (int i = 0; i < length; i++) {
            weight[i] *= normalize_value;
        }

    }

    public static SimplifyUtility getInstance() {
        if (simplify == null) {
            simplify = new SimplifyUtility();
        }
        return simplify;
    }

    /**
     * Returns null for null input or fewer than two dots. It also returns null whenever only the
     * first and last dots survive, because both passes return null unless more than two dots are
     * kept; a two-dot stroke therefore always gives null.
     */
    public NNStroke Simplify(NNStroke dots) {
        NNStroke sampled = null;

        if (dots == null || dots.dot_count < 2) return sampled;

        float sqTolerance = this.tolerance * this.tolerance;

        if(this.highestQuality)
        {
            sampled = SimplifyDouglasPeucker(dots, sqTolerance);
        } else {
            // If the radial pass keeps two dots or fewer it returns null, and
            // SimplifyDouglasPeucker passes that null straight through.
            NNStroke tmpDots = SimplifyRadialDistance(dots, sqTolerance);
            sampled = SimplifyDouglasPeucker(tmpDots, sqTolerance);
        }

        return sampled;
    }

    /**
     * Iterative Douglas–Peucker: instead of recursion, index ranges are pushed onto the stack as
     * (first, last) pairs, and each loop pops last and then first. A null marker means the dot is
     * dropped; 1 means it is kept.
     */
    private NNStroke SimplifyDouglasPeucker(NNStroke dots, float sqTolerance)
    {
        if(dots == null) return null;

        Integer last = dots.dot_count - 1;
        Integer first = 0;
        int index = 0;
        ArrayList<Integer> stack = new ArrayList<Integer>();
        float maxSqDist, sqDist;
        NNStroke returnStroke = copyNNStroke(dots);

        Integer[] markers = new Integer[dots.dot_count];
        markers[first] = markers[last] = 1;

        while(last != null)
        {
            maxSqDist = 0;

            for(int i=first+1;i<last;i++)
            {
                sqDist = GetSquareSegmentDistance(dots, i, first, last);
                if(sqDist > maxSqDist)
                {
                    index = i;
                    maxSqDist = sqDist;
                }
            }

            // A dot farther than the tolerance is kept and both halves are queued. Otherwise the
            // whole range collapses to its endpoints, which are already marked.
            if(maxSqDist > sqTolerance)
            {
                markers[index] = 1;

                stack.add(first);
                stack.add(index);

                stack.add(index);
                stack.add(last);
            }

            // Pairs are pushed first-then-last, so popping last before first restores them. An
            // empty stack sets last to null, which ends the loop.
            if(stack.size() > 0)
            {
                last = stack.get(stack.size()-1);
                stack.remove(stack.size()-1);
            }
            else
                last = null;

            if(stack.size() > 0)
            {
                first = stack.get(stack.size()-1);
                stack.remove(stack.size()-1);
            }
            else
                first = null;
        }

        int count = 0;
        for(int i=0;i<dots.dot_count;i++)
        {
            if(markers[i] != null)
                count++;
        }

        if(count > 2)
        {
            returnStroke.dot_count = count;
            returnStroke.mX = new float[returnStroke.dot_count];
            returnStroke.mY = new float[returnStroke.dot_count];
            returnStroke.mForce = new short[returnStroke.dot_count];
            returnStroke.mTS = new long[returnStroke.dot_count];


            int new_index = 0;
            for(int i=0;i<dots.dot_count;i++)
            {
                if(markers[i] != null)
                {
                    returnStroke.mX[new_index] = dots.mX[i];
                    returnStroke.mY[new_index] = dots.mY[i];
                    returnStroke.mForce[new_index] = dots.mForce[i];
                    returnStroke.mTS[new_index] = dots.mTS[i];
                    new_index++;
                }
            }
        }
        else
        {
            return null;
        }



        return returnStroke;
    }

    /**
     * Returns the squared distance from dot point to the segment first–last in (x, y, force)
     * space. t is the projection of point onto the segment: above 1 uses last, between 0 and 1
     * uses the projected point, and 0 or below keeps first. Example: with first (0,0,0), last
     * (10,0,0) and point (5,3,0), t = 50/100 = 0.5, the projection is (5,0,0), and the result is
     * 9.
     */
    private float GetSquareSegmentDistance(NNStroke dots, int point, int first, int last)
    {
        float x, y;
        short force;
        x = dots.mX[first];
        y = dots.mY[first];
        force = dots.mForce[first];
        float dx = dots.mX[last] - x;
        float dy = dots.mY[last] - y;
        int df = dots.mForce[last] - force;
        float t;

        // Only x and y are tested, so when the endpoints share a position but differ in force, the
        // distance is measured to first.
        if(dx != 0 || dy != 0)
        {
            t = ((dots.mX[point] - x) * dx + (dots.mY[point] - y)*dy + (dots.mForce[point] - force)*df) / (dx*dx + dy*dy + df*df);

            if(t > 1)
            {
                x = dots.mX[last];
                y = dots.mY[last];
                force = dots.mForce[last];
            }
            else if(t > 0)
            {
                x += dx * t;
                y += dy * t;
                // The compound assignment narrows the float back to a short, dropping the
                // fractional part of the interpolated force.
                force += df * t;
            }
        }

        dx = dots.mX[point] - x;
        dy = dots.mY[point] - y;
        df = dots.mForce[point] - force;

        return dx*dx + dy*dy + df*df;
    }

    /**
     * Keeps a dot when its squared distance from the last kept dot exceeds sqTolerance; the first
     * and last dots are always marked. Example with sqTolerance 0.09 and dots at x = 0, 0.2, 0.4,
     * 0.5: 0.04 drops 0.2, 0.16 keeps 0.4, and 0.5 is kept as the last dot, leaving three dots.
     */
    private NNStroke SimplifyRadialDistance(NNStroke dots, float sqTolerance)
    {
        Integer prev = 0;

        NNStroke returnStroke = copyNNStroke(dots);
        Integer[] markers = new Integer[dots.dot_count];
        markers[0] = markers[dots.dot_count-1] = 1;
        for(int i=1;i<dots.dot_count;i++)
        {
            Integer now = i;
            if(GetSquareDistance(dots, now,prev)>sqTolerance)
            {
                markers[now] = 1;
                prev = now;
            }
        }

        int count = 0;
        for(int i=0;i<dots.dot_count;i++)
        {
            if(markers[i] != null)
                count++;
        }

        if(count > 2)
        {
            returnStroke.dot_count = count;
            returnStroke.mX = new float[returnStroke.dot_count];
            returnStroke.mY = new float[returnStroke.dot_count];
            returnStroke.mForce = new short[returnStroke.dot_count];
            returnStroke.mTS = new long[returnStroke.dot_count];


            int new_index = 0;
            for(int i=0;i<dots.dot_count;i++)
            {
                if(markers[i] != null)
                {
                    returnStroke.mX[new_index] = dots.mX[i];
                    returnStroke.mY[new_index] = dots.mY[i];
                    returnStroke.mForce[new_index] = dots.mForce[i];
                    returnStroke.mTS[new_index] = dots.mTS[i];
                    new_index++;
                }
            }
        }
        else
        {
            return null;
        }

        return returnStroke;
    }


    private float GetSquareDistance(NNStroke dots, int p1, int p2) {
        float dx = dots.mX[p1] - dots.mX[p2];
        float dy = dots.mY[p1] - dots.mY[p2];
        float df = dots.mForce[p1] - dots.mForce[p2];
        return dx * dx + dy * dy + df * df;
    }

    /**
     * Builds a stroke with the same id, thickness, color and type, then nulls its dot arrays so
     * the callers fill in fresh arrays sized to the kept count.
     */
    private NNStroke copyNNStroke(NNStroke nnStroke) {
        NNStroke copyNNStroke = new NNStroke(nnStroke._id, nnStroke.mThickness, nnStroke.mColor, nnStroke.mX, nnStroke.mY, nnStroke.mForce, nnStroke.mTS, 0, 0, nnStroke.type);
        copyNNStroke.mX = null;
        copyNNStroke.mY = null;
        copyNNStroke.mForce = null;
        copyNNStroke.mTS = null;
        return copyNNStroke;
    }


}
