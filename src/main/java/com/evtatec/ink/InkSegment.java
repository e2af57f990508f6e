package com.evtatec.ink;

import com.evtatec.engine.Engine;

/**
 * <p>A segment is a set of intervals obtained through InkIntervals.toSegment().</p>
 * 
 */
public final class InkSegment extends InkIntervals
{
	/* package */ InkSegment(Engine parentEngine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		// Package-private, so outside code gets segments through InkIntervals.toSegment.
		super(parentEngine, nativeReference);
	}

}
