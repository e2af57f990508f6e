package com.evtatec.document;

import com.evtatec.geometry.LineSegment;

/**
 * This class gives information about a line.
 */
public class LineInfo
{
	/**
	 * The index corresponding to the start of the line.
	 */
	private final int charBeginIndex;
	/**
	 * The index corresponding to the end of the line.
	 */
	private final int charEndIndex;
	/**
	 * Estimate of the line's baseline.
	 */
	private final LineSegment baseline;
	/**
	 * Estimate of the line's x height.
	 */
	private final float xHeight;
	/**
	 * Estimate of the line's shear angle.
	 */
	private final float shearAngle;

	/**
	 * Package-private. baseline must be non-null, because equals and hashCode call methods on it.
	 */
	LineInfo(int charBeginIndex, int charEndIndex, LineSegment baseline, float xHeight, float shearAngle) {
		this.charBeginIndex = charBeginIndex;
		this.charEndIndex = charEndIndex;
		this.baseline = baseline;
		this.xHeight = xHeight;
		this.shearAngle = shearAngle;
	}

	/*
	 * Used to check whether two line information instances report the same characteristics.
	 */
	@Override
	public final boolean equals(Object object) {
		if (object == this)
			return true;
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain
		// LineInfo.
		if ((object == null) || (object.getClass() != getClass()))
			return false;

		LineInfo o = (LineInfo)object;

		// Floats are compared with ==. A LineInfo holding NaN therefore equals only itself,
		// through the identity check above.
		return
			(charBeginIndex == o.charBeginIndex) &&
			(charEndIndex == o.charEndIndex) &&
			(baseline.equals(o.baseline)) &&
			(xHeight == o.xHeight) &&
			(shearAngle == o.shearAngle);
	}

	/**
	 * Get the index corresponding to the start of the line.
	 *
	 * @return The index corresponding to the start of the line.
	 */
	public final int getCharBeginIndex()
	{
		return charBeginIndex;
	}

	/**
	 * Get the index corresponding to the end of the line.
	 *
	 * @return The index corresponding to the end of the line.
	 */
	public final int getCharEndIndex()
	{
		return charEndIndex;
	}

	/**
	 * Get the estimate of the line's baseline.
	 *
	 * @return The estimate of the line's baseline.
	 */
	public final LineSegment getBaseline()
	{
		return baseline;
	}

	/**
	 * Get the estimate of the line's x height.
	 *
	 * @return The estimate of the line's x height.
	 */
	public final float getXHeight()
	{
		return xHeight;
	}

	/**
	 * Get the estimate of the line's shear angle.
	 *
	 * @return The estimate of the line's shear angle.
	 */
	public final float getShearAngle()
	{
		return shearAngle;
	}

	/*
	 * Override method for hash function (used by collections).
	 */
	@Override
	public final int hashCode()
	{
		// Uses the 17/37 multiply-and-add scheme, and int overflow wraps silently. For example,
		// begin 2 and end 5 give 17*37+2 = 631, then 631*37+5 = 23352, before baseline and the
		// floats are added.
		int hash = 17;

		hash = hash * 37 + charBeginIndex;
		hash = hash * 37 + charEndIndex;
		hash = hash * 37 + baseline.hashCode();
		// Hashes the float's bit pattern. floatToIntBits maps every NaN to a single value.
		hash = hash * 37 + Float.floatToIntBits(xHeight + 0.0f);
		hash = hash * 37 + Float.floatToIntBits(shearAngle + 0.0f);

		return hash;
	}

	/**
	 * Get a human readable string form of this object.
	 *
     * @return A human readable string form.
	 */
	@Override
	public final String toString()
	{
        // Produces text like "LineInfo(0, 4, <baseline>, 12.5, 0.0)", with baseline printed via
        // its own toString.
        StringBuffer output = new StringBuffer();
        output.append("LineInfo(");
        output.append(charBeginIndex);
        output.append(", ");
        output.append(charEndIndex);
        output.append(", ");
        output.append(baseline);
        output.append(", ");
        output.append(xHeight);
        output.append(", ");
        output.append(shearAngle);
        output.append(")");
        return output.toString();
	}
}
