/*
 * Stand-in for the smart pen SDK's stroke (the maker's own SDK, not available here): the dots of
 * one pen-down to pen-up on one page, with the members the app uses.
 */
package kr.dravevel.sdk.ink.structure;

import java.util.ArrayList;

public class Stroke {
    public int sectionId;
    public int ownerId;
    public int noteId;
    public int pageId;
    public int color;
    public long timeStampStart;
    public long timeStampEnd;
    public int thickness;
    public int type;

    private final ArrayList<Dot> dots = new ArrayList<Dot>();

    public Stroke(int sectionId, int ownerId, int noteId, int pageId) {
        this(sectionId, ownerId, noteId, pageId, 0);
    }

    public Stroke(int sectionId, int ownerId, int noteId, int pageId, int color) {
        this.sectionId = sectionId;
        this.ownerId = ownerId;
        this.noteId = noteId;
        this.pageId = pageId;
        this.color = color;
    }

    /** Adds a dot; the stroke's time range follows its first and last dots. */
    public void add(Dot dot) {
        if (dots.isEmpty()) {
            timeStampStart = dot.timestamp;
        }
        timeStampEnd = dot.timestamp;
        dots.add(dot);
    }

    public int size() {
        return dots.size();
    }

    public Dot get(int index) {
        return dots.get(index);
    }

    /** A new array of the x coordinates; changing it leaves the stroke as it is. */
    public float[] getXArray() {
        float[] xs = new float[dots.size()];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = dots.get(i).x;
        }
        return xs;
    }

    /** A new array of the y coordinates; changing it leaves the stroke as it is. */
    public float[] getYArray() {
        float[] ys = new float[dots.size()];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = dots.get(i).y;
        }
        return ys;
    }

    public short[] getPressureArray() {
        short[] ps = new short[dots.size()];
        for (int i = 0; i < ps.length; i++) {
            ps[i] = (short) dots.get(i).pressure;
        }
        return ps;
    }

    public long[] getTimestampArray() {
        long[] ts = new long[dots.size()];
        for (int i = 0; i < ts.length; i++) {
            ts[i] = dots.get(i).timestamp;
        }
        return ts;
    }
}
