/*
 * Mutable pen sample holding a position, a pressure and a time. Integer coordinates can be
 * combined with hundredths fractions into float positions. Equality and hashing both use only
 * position and force, so two samples taken at different times count as equal.
 */
package kr.dravevel.moleskinenote.model;

public final class NNDot {
	public float x = 0;
	public float y = 0;
	public int force = 0;
	public long timestamp;

	/**
	 * Each fraction is read as hundredths, so x=12 and fx=34 give x=12.34.
	 */
	public NNDot(int x, int y, int fx, int fy, int force, long timestamp) {
		this.x = (float) x + (float) fx / 100;
		this.y = (float) y + (float) fy / 100;
		this.force = force;
		this.timestamp = timestamp;
	}

	public NNDot(long timestamp, float x, float y, int force) {
		this.x = x;
		this.y = y;
		this.force = force;
		this.timestamp = timestamp;
	}

	public NNDot() {
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getForce() {
		return force;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Uses the same hundredths rule as the first constructor and leaves force and timestamp
	 * unchanged.
	 */
	public void setrawCoords(int x, int y, int fx, int fy) {
		this.x = (float) x + ((float) fx / 100);
		this.y = (float) y + ((float) fy / 100);
	}
	
	public void setrawCoords(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public void setForce(int force) {
		this.force = force;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		// Multiplies 5 by the coordinate sum and by force, then truncates to an int. For example
		// x=1.5, y=2.5, force=3 gives 60, and any zero-force dot hashes to 0.
		return (int) (hash * (this.x + this.y) * force);
	}

	@Override
	public boolean equals(Object o) {

		if (o == null)
			return false;

		if (o == this)
			return true;

		if (o instanceof NNDot == false)
			return false;

		NNDot target = (NNDot) o;

		// The timestamp is ignored and floats are compared exactly, which matches the fields that
		// hashCode uses.
		if (target.x == this.x && target.y == this.y && target.force == this.force)
			return true;
		else
			return false;

	}
}
