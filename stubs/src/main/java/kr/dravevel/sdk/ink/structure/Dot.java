/*
 * Stand-in for the smart pen SDK's dot (the maker's own SDK, not available here): one pen sample
 * with the fields and members the app uses. toByteArray gives the 16-byte big-endian record that
 * the app stores in its stroke blobs and NoteStore.Strokes decodes:
 * [type byte][x short][y short][x hundredths byte][y hundredths byte][force byte][timestamp long].
 */
package kr.dravevel.sdk.ink.structure;

import java.nio.ByteBuffer;

public class Dot {
    /** Size of one record written by toByteArray. */
    private static final int RECORD_SIZE = 16;

    public float x;
    public float y;
    public int pressure;
    public long timestamp;
    public int dotType;
    public int sectionId;
    public int ownerId;
    public int noteId;
    public int pageId;
    public int color;
    public int penTipType;
    public int tiltX;
    public int tiltY;
    public int twist;

    public Dot(Dot other) {
        this.x = other.x;
        this.y = other.y;
        this.pressure = other.pressure;
        this.timestamp = other.timestamp;
        this.dotType = other.dotType;
        this.sectionId = other.sectionId;
        this.ownerId = other.ownerId;
        this.noteId = other.noteId;
        this.pageId = other.pageId;
        this.color = other.color;
        this.penTipType = other.penTipType;
        this.tiltX = other.tiltX;
        this.tiltY = other.tiltY;
        this.twist = other.twist;
    }

    /**
     * x and y are given as whole units plus hundredths (fx, fy), as the pen reports them.
     */
    public Dot(int x, int y, int fx, int fy, int pressure, int dotType, long timestamp,
               int sectionId, int ownerId, int noteId, int pageId, int color,
               int penTipType, int tiltX, int tiltY, int twist) {
        this.x = x + fx / 100f;
        this.y = y + fy / 100f;
        this.pressure = pressure;
        this.dotType = dotType;
        this.timestamp = timestamp;
        this.sectionId = sectionId;
        this.ownerId = ownerId;
        this.noteId = noteId;
        this.pageId = pageId;
        this.color = color;
        this.penTipType = penTipType;
        this.tiltX = tiltX;
        this.tiltY = tiltY;
        this.twist = twist;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getPressure() {
        return pressure;
    }

    public int getDotType() {
        return dotType;
    }

    /** A copy of the dot as a pen-down. */
    public static Dot makeDownDot(Dot dot) {
        Dot d = new Dot(dot);
        d.dotType = DotType.PEN_ACTION_DOWN.getValue();
        return d;
    }

    /** A copy of the dot as a pen-up. */
    public static Dot makeUpDot(Dot dot) {
        Dot d = new Dot(dot);
        d.dotType = DotType.PEN_ACTION_UP.getValue();
        return d;
    }

    /**
     * The dot as one record of the given size (at least 16; bytes past the record stay 0).
     * Coordinates are split into whole units and hundredths; the force is kept in 0..255.
     */
    public byte[] toByteArray(int size) {
        if (size < RECORD_SIZE) {
            throw new IllegalArgumentException("record size " + size + " < " + RECORD_SIZE);
        }
        int[] xs = split(x);
        int[] ys = split(y);
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put((byte) dotType);
        buffer.putShort((short) xs[0]);
        buffer.putShort((short) ys[0]);
        buffer.put((byte) xs[1]);
        buffer.put((byte) ys[1]);
        buffer.put((byte) Math.max(0, Math.min(255, pressure)));
        buffer.putLong(timestamp);
        return buffer.array();
    }

    /** {whole, hundredths} with 0 <= hundredths < 100, so that whole + hundredths/100 == v. */
    private static int[] split(float v) {
        int whole = (int) Math.floor(v);
        int hundredths = Math.round((v - whole) * 100);
        if (hundredths >= 100) {
            whole++;
            hundredths -= 100;
        }
        return new int[]{whole, hundredths};
    }
}
