/*
 * A pen stroke stored as parallel x, y, force and timestamp arrays, copied from a range of larger
 * caller arrays. Every constructor leads into the full one, which sets the dot count, copies the
 * range and takes the start and end times from the first and last dots. clone rebuilds the stroke
 * through that same constructor, so the copy gets fresh arrays.
 */
package kr.dravevel.moleskinenote.model;

import java.util.Arrays;

public final class NNStroke {

	public static final int STROKE_TYPE_NOMAL = 0;
	public static final int STROKE_TYPE_PEN = 1;
	public static final int STROKE_TYPE_HIGHLIGHT = 2;
	public static final int STROKE_TYPE_DELIMITER = 100;

	public boolean isDelete = false;
	public boolean isSoftwareCalibration = false;

	public long _id;
	public long page_id;
	public int page_number;
	public int notebook_type;

	public int mThickness;
	public int mColor;
	public long ts_dot_start;
	public long ts_dot_end;

	public int dot_count;
	public float[] mX;
	public float[] mY;
	public short[] mForce;
	public long[] mTS;

	public int type;
	
	public NNStroke(int thickness, int color, float[] x, float[] y, short[] force, long[] ts, int start, int end,
			int type) {
		// An id of -1 marks a stroke that has no stored id yet.
		this(-1, thickness, color, x, y, force, ts, start, end, type);
	}
	
	public NNStroke(long id, int thickness, int color, float[] x, float[] y, short[] force, long[] ts, int start, int end,
			int type) {
		this._id = id;
		this.mThickness = thickness;
		this.mColor = color;

		// The end index is exclusive: start=2, end=5 gives 3 dots taken from indices 2, 3 and 4.
		this.dot_count = end - start;

		// Arrays.copyOfRange throws if start is past end or out of bounds, and pads with zeros if
		// end runs past the source length.
		this.mX = Arrays.copyOfRange(x, start, end);
		this.mY = Arrays.copyOfRange(y, start, end);
		this.mForce = Arrays.copyOfRange(force, start, end);
		this.mTS = Arrays.copyOfRange(ts, start, end);

		// An empty range leaves both timestamps at 0, which also avoids reading mTS[-1].
		if (dot_count > 0) {
			this.ts_dot_start = mTS[0];
			this.ts_dot_end = mTS[dot_count - 1];
		}

		this.isDelete = false;

		this.type = type;
	}

	public NNStroke(int thickness, int color, float[] x, float[] y, short[] force, long[] ts, int start, int end) {
		// Without a type argument, the stroke gets type STROKE_TYPE_NOMAL.
		this(-1, thickness, color, x, y, force, ts, start, end, STROKE_TYPE_NOMAL);
	}

	@Override
	public NNStroke clone() {

		// Copying from 0 to dot_count duplicates the arrays. page_id, page_number and isDelete are
		// not carried over, so they return to their defaults.
		final NNStroke ret = new NNStroke(this._id, this.mThickness, this.mColor, this.mX, this.mY, this.mForce,
				this.mTS, 0, this.dot_count, this.type);

		ret.isSoftwareCalibration = this.isSoftwareCalibration;
		ret.notebook_type = this.notebook_type;

		return ret;
	}
}
