package kr.dravevel.moleskinenote.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kr.dravevel.moleskinenote.model.NNStroke;

public class SimplifyUtilityTest {

    private static NNStroke stroke(float[] x, float[] y) {
        short[] force = new short[x.length];
        long[] ts = new long[x.length];
        for (int i = 0; i < x.length; i++) ts[i] = 1000 + i;
        return new NNStroke(1, 0, x, y, force, ts, 0, x.length);
    }

    @Test
    public void keepsCornersAndDropsDotsOnAStraightRun() {
        NNStroke s = stroke(new float[] {0, 1, 2, 3, 3, 3}, new float[] {0, 0, 0, 0, 1, 2});
        NNStroke out = SimplifyUtility.getInstance().Simplify(s);
        assertEquals(3, out.dot_count);
        assertArrayEquals(new float[] {0, 3, 3}, out.mX, 0f);
        assertArrayEquals(new float[] {0, 0, 2}, out.mY, 0f);
        assertArrayEquals(new long[] {1000, 1003, 1005}, out.mTS);
    }

    @Test
    public void aStraightLineOrTooFewDotsGiveNull() {
        assertNull(SimplifyUtility.getInstance().Simplify(stroke(new float[] {0, 1, 2}, new float[] {0, 0, 0})));
        assertNull(SimplifyUtility.getInstance().Simplify(stroke(new float[] {0}, new float[] {0})));
    }
}
