/*
 * Base class for every recognized music element that wraps a native object. It adds engine-wide
 * static controls over how many user music elements may exist: read the current count, read the
 * limit, set the limit, or reset it. Each instance can also report the input ranges it was built
 * from. The static methods read or write one type property of the element type through a holder
 * wrapped in a Pointer.
 */
package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.UInt32;
import com.evtatec.internal.music.IMusicElementInvoker;
import com.evtatec.internal.music.VO_MUSIC_ELEMENT_TPROP;
import com.evtatec.internal.music.VO_MUSIC_T;
import com.evtatec.internal.music.voMusicInputRange;

/**
 * A base object for music elements retrieved from a <code>MusicDocument</code>.<br />
 * Similarly to the {@link com.evtatec.engine.Engine Engine} and the {@link com.evtatec.music.MusicDocument MusicDocument}, a <code>MusicElement</code> has a particular sub-lifespan which depends on your provided
 * {@link com.evtatec.music.MusicDocument MusicDocument} reference.
 * @see com.evtatec.music.MusicElement#getInputRangeCount()
 * @see com.evtatec.music.MusicElement#getInputRangeAt(int)
 */
public abstract class MusicElement extends EngineObject {

	/**
	 * Shared by all subclasses, since every call receives the element it concerns.
	 */
	private static final IMusicElementInvoker iMusicElementInvoker = new IMusicElementInvoker();

	/**
	 * Package-private, so element types are defined and created only inside this package.
	 */
	MusicElement(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
		super(engine, nativeReference);
	}

	/**
	 * Declares a UInt32 holder, passes a Pointer to it so the native getTypeProperty fills it in,
	 * and then narrows the result to int.
	 */
	public final static int getUserCount(Engine engine) throws NullPointerException, IllegalStateException {
		if (engine == null)
			throw new NullPointerException("invalid engine: null is not allowed");
		final UInt32 count = new UInt32();
		Library.getTypeProperty(engine.getNativeReference(), VO_MUSIC_T.VO_MusicElement.getValue(), VO_MUSIC_ELEMENT_TPROP.VO_USER_MUSIC_ELEMENT_COUNT.getValue(), new Pointer(count));
		return (int)count.get();
	}

	/**
	 * Works like getUserCount but reads the limit property instead of the count property.
	 */
	public final static int getUserLimit(Engine engine) throws NullPointerException, IllegalStateException {
		if (engine == null)
			throw new NullPointerException("invalid engine: null is not allowed");
		final UInt32 count = new UInt32();
		Library.getTypeProperty(engine.getNativeReference(), VO_MUSIC_T.VO_MusicElement.getValue(), VO_MUSIC_ELEMENT_TPROP.VO_USER_MUSIC_ELEMENT_LIMIT.getValue(), new Pointer(count));
		return (int)count.get();
	}

	/**
	 * Passes Pointer.NULL in place of a value holder to clear the limit, which setUserLimit cannot
	 * do since it always sends a concrete value.
	 */
	public final static void resetUserLimit(Engine engine) throws NullPointerException, IllegalStateException {
		if (engine == null)
			throw new NullPointerException("invalid engine: null is not allowed");
		Library.setTypeProperty(engine.getNativeReference(), VO_MUSIC_T.VO_MusicElement.getValue(), VO_MUSIC_ELEMENT_TPROP.VO_USER_MUSIC_ELEMENT_LIMIT.getValue(), Pointer.NULL);
	}

	public final static void setUserLimit(Engine engine, int limit) throws NullPointerException, IllegalStateException, IllegalArgumentException {
		if (engine == null)
			throw new NullPointerException("invalid engine: null is not allowed");
		// Negative values are rejected before conversion, so 0 is the smallest limit that reaches
		// the native layer.
		if (limit < 0)
			throw new IllegalArgumentException("invalid limit: must be >= 0");
		UInt32 count = new UInt32();
		count.set(limit);
		Library.setTypeProperty(engine.getNativeReference(), VO_MUSIC_T.VO_MusicElement.getValue(), VO_MUSIC_ELEMENT_TPROP.VO_USER_MUSIC_ELEMENT_LIMIT.getValue(), new Pointer(count));
	}

	public final MusicInputRange getInputRangeAt(int index) throws IllegalStateException, IndexOutOfBoundsException {
		// The native structure holds component, firstItem and lastItem as holders. Their current
		// values are copied into a new MusicInputRange, so the returned object does not change if
		// the structure is reused.
		voMusicInputRange queriedInputRange = iMusicElementInvoker.getInputRangeAt(this, index);
		return new MusicInputRange(queriedInputRange.component.get(), queriedInputRange.firstItem.get(), queriedInputRange.lastItem.get());
	}

	/**
	 * Together with getInputRangeAt, this gives the valid index range for iteration.
	 */
	public final int getInputRangeCount() throws IllegalStateException {
		return iMusicElementInvoker.getInputRangeCount(this);
	}

}
