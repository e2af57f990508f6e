/*
 * Immutable value that links one input component to the first and last item it covers. Instances
 * are created only inside this package, from data copied out of native structures. equals,
 * hashCode and toString use all three fields.
 */
package com.evtatec.music;

/**
 * <code>MusicInputRange</code> stores a mapping between a <code>MusicElement</code> and a range of inputs characters or strokes from which it was created. 
 */
public final class MusicInputRange {

	private final int component;
	private final float firstItem;
	private final float lastItem;

	MusicInputRange(int component, float firstItem, float lastItem) {
		this.component = component;
		this.firstItem = firstItem;
		this.lastItem = lastItem;
	}

	@Override
	public final boolean equals(Object o) {
		boolean equals = true;
		if (o != this) {
			// Requires the exact same class. Since the class is final, this is the same as an
			// instanceof test that also rejects null.
			if ((o == null) || (o.getClass() != getClass())) {
				equals = false;
			} else {
				MusicInputRange that = (MusicInputRange)o;
				// Compares floats with ==, so 0.0f equals -0.0f, and a NaN item makes two separate
				// instances unequal.
				equals = ((component == that.component) && (firstItem == that.firstItem) && (lastItem == that.lastItem));
			}
		}
		return equals;
	}

	public final int getComponent() {
		return component;
	}

	public final float getFirstItem() {
		return firstItem;
	}

	public final float getLastItem() {
		return lastItem;
	}

	@Override
	public final int hashCode() {
		int hash = 17;
		hash = 37 * hash + component;
		// Adding 0.0f turns -0.0f into 0.0f, so ranges that equals treats as equal also hash
		// equally. For component 2 with both items 0.0f: 17*37+2 = 631, then 631*37 = 23347, then
		// 23347*37 = 863839.
		hash = 37 * hash + Float.floatToIntBits(firstItem + 0.0f);
		hash = 37 * hash + Float.floatToIntBits(lastItem + 0.0f);
		return hash;
	}

	@Override
	public final String toString() {
		// Produces component:first-last; for example, component 0 with items 1 and 3 prints
		// "0:1.0-3.0".
		StringBuffer buffer = new StringBuffer();
		buffer.append(component);
		buffer.append(':');
		buffer.append(firstItem);
		buffer.append('-');
		buffer.append(lastItem);
		return buffer.toString();
	}

}
