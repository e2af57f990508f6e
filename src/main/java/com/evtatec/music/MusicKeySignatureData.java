/*
 * Value pair of a fifths count and a cancel count describing a key signature, with field-based
 * equals, hashCode and toString.
 */
package com.evtatec.music;

public final class MusicKeySignatureData {

	/**
	 * Not declared final, but no method writes these fields after construction.
	 */
	private int fifths;
	private int cancel;

	public MusicKeySignatureData(int fifths, int cancel) {
		this.fifths = fifths;
		this.cancel = cancel;
	}

	@Override
	public final boolean equals(Object o) {
		boolean equals = true;
		if (o != this) {
			if ((o == null) || (o.getClass() != getClass())) {
				equals = false;
			} else {
				MusicKeySignatureData that = (MusicKeySignatureData)o;
				equals = ((fifths == that.fifths) && (cancel == that.cancel));
			}
		}
		return equals;
	}

	public final int getCancel() {
		return cancel;
	}

	public final int getFifths() {
		return fifths;
	}

	@Override
	public final int hashCode() {
		int hash = 17;
		// For fifths 2 and cancel 0, hash is 17*37+2 = 631, then 631*37+0 = 23347.
		hash = 37 * hash + fifths;
		hash = 37 * hash + cancel;
		return hash;
	}

	@Override
	public final String toString() {
		// Example output: "fifths: 2, cancel: 0".
		StringBuffer s = new StringBuffer();
		s.append("fifths: ");
		s.append(fifths);
		s.append(", cancel: ");
		s.append(cancel);
		return s.toString();
	}

}
