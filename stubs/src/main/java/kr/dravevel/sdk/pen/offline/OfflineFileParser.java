/*
 * Stand-in for the smart pen SDK's offline file parser (the maker's own SDK, not available here):
 * reads an offline data file into strokes, with the pressure calibration applied.
 *
 * The file format of this stand-in (big-endian): the 4 bytes "PEN1", int sectionId, int ownerId,
 * int noteId, int strokeCount; then for each stroke int pageId, int color, int dotCount and
 * dotCount dot records of 16 bytes, as Dot.toByteArray(16) writes them (type, x, y, hundredths of
 * x and y, force, timestamp). A .zip file holds such a file as its first entry.
 */
package kr.dravevel.sdk.pen.offline;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.ZipInputStream;

import kr.dravevel.sdk.ink.structure.Dot;
import kr.dravevel.sdk.ink.structure.Stroke;

public class OfflineFileParser {
    private static final byte[] MAGIC = {'P', 'E', 'N', '1'};

    private final File file;
    private float[] calibrate;

    public OfflineFileParser(File file) {
        this.file = file;
    }

    /**
     * A pressure table: a dot's force f (0..255) becomes factor[f]. Null or empty leaves the
     * forces as stored.
     */
    public void setCalibrate(float[] factor) {
        this.calibrate = factor;
    }

    /** The strokes of the file; throws IOException when it is not a whole offline data file. */
    public Stroke[] parse() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            if (file.getName().endsWith(".zip")) {
                ZipInputStream zin = new ZipInputStream(in);
                in = zin;
                if (zin.getNextEntry() == null) throw new IOException("empty zip: " + file);
            }
            return read(new DataInputStream(in));
        } finally {
            in.close();
        }
    }

    private Stroke[] read(DataInputStream in) throws IOException {
        byte[] magic = new byte[MAGIC.length];
        in.readFully(magic);
        for (int i = 0; i < MAGIC.length; i++) {
            if (magic[i] != MAGIC[i]) throw new IOException("not an offline data file: " + file);
        }
        int sectionId = in.readInt();
        int ownerId = in.readInt();
        int noteId = in.readInt();
        int strokeCount = in.readInt();
        if (strokeCount < 0) throw new IOException("bad stroke count " + strokeCount);

        Stroke[] strokes = new Stroke[strokeCount];
        byte[] record = new byte[16];
        for (int s = 0; s < strokeCount; s++) {
            int pageId = in.readInt();
            int color = in.readInt();
            int dotCount = in.readInt();
            if (dotCount < 0) throw new IOException("bad dot count " + dotCount);
            Stroke stroke = new Stroke(sectionId, ownerId, noteId, pageId, color);
            for (int d = 0; d < dotCount; d++) {
                in.readFully(record);
                ByteBuffer r = ByteBuffer.wrap(record);
                int type = r.get();
                int x = r.getShort();
                int y = r.getShort();
                int fx = r.get() & 0xff;
                int fy = r.get() & 0xff;
                int force = calibrated(r.get() & 0xff);
                long timestamp = r.getLong();
                stroke.add(new Dot(x, y, fx, fy, force, type, timestamp,
                        sectionId, ownerId, noteId, pageId, color, 0, 0, 0, 0));
            }
            strokes[s] = stroke;
        }
        return strokes;
    }

    private int calibrated(int force) {
        if (calibrate == null || calibrate.length == 0) return force;
        return Math.round(calibrate[Math.min(force, calibrate.length - 1)]);
    }
}
