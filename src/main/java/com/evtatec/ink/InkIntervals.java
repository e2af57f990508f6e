package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Int32;
import com.evtatec.internal.engine.UInt8;
import com.evtatec.internal.ink.IInkIntervalsInvoker;
import com.evtatec.internal.ink.IInkStrokeSetInvoker;
import com.evtatec.internal.ink.ServiceInitializer;
import com.evtatec.internal.ink.voInkCursor;
import com.evtatec.internal.ink.voInkInterval;

/**
 * <p>
 * The InkIntervals class represents a set of sequential intervals, each matching
 * a part of a stroke, contained in an Ink.
 * <p>
 * Intervals are defined in terms of cursors, stored in instances of the
 * InkCursor class. An interval has one cursor at each end. 
 * Intervals are described as InkInterval objects: they store one cursor 
 * in the "from" field and another cursor in the "to" field.
 * 
 * @see Ink
 */
public class InkIntervals extends EngineObject implements IInkStrokeSet
{
	private static final IInkStrokeSetInvoker iInkStrokeSetInvoker = new IInkStrokeSetInvoker();
	private static final IInkIntervalsInvoker iInkIntervalsInvoker = new IInkIntervalsInvoker();

	static
	{
		// Runs once at class load, after the invoker fields are built and before any instance
		// exists.
		ServiceInitializer.initialize();
	}

	InkIntervals(Engine parentEngine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(parentEngine, nativeReference);
	}

	/**
	 * Compares the specified object with this set of intervals for equality.<br/>
	 * Returns true if and only if the specified object is of the same class and
	 * the intersection check with this set of intervals succeeds with a result of 1.<br/>
	 * (cf. intersects() method)
	 *  
	 * @param obj object to be compared for equality with this set of intervals
	 * @return true if the specified object is equal to this set of intervals
	 * @see #intersects(InkIntervals)
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean isEqual = false;
		
		if (obj != null)
		{
			if (this == obj)
			{
				isEqual = true;
			}
			else if (this.getClass() == obj.getClass())
			{
				InkIntervals intervals = (InkIntervals)obj;
				UInt8 result = new UInt8();
				final boolean success = iInkIntervalsInvoker.intersects(this, intervals, result);
				// Equal only when the native check succeeds and reports 1. A failed check counts
				// as not equal.
				isEqual = (success && result.get() == 1) ? true : false;
			}
		}
		
		return isEqual;
	}

	/**
	 * Gets an interval at a given index.
	 * 
	 * @param index the index
	 * @return the interval
	 */
	public InkInterval getIntervalAt(int index) throws IndexOutOfBoundsException
	{
		final voInkInterval vInterval = new voInkInterval();

		iInkIntervalsInvoker.getIntervalAt(this, index, vInterval);

		return new InkInterval(vInterval);
	}

	/**
	 * Gets the number of intervals contained in the InkIntervals.
	 * 
	 * @return the number of intervals
	 */
	public int getIntervalCount()
	{
		return iInkIntervalsInvoker.getIntervalCount(this);
	}
	

	/**
	 * Gets a stroke at a given position (as specified by the InkIntervals).
	 * 
	 * @param index index to look up this stroke at 
	 * @return the stroke at the given index
	 * @throws IndexOutOfBoundsException if index is out of bounds.
	 */
	@Override
	public InkStroke getStrokeAt(int index) throws IndexOutOfBoundsException
	{
		// The valid range is 0 to getStrokeCount() - 1, with the count read from the native side
		// on every call.
		if ((index < 0) || (index >= getStrokeCount()))
		{
			throw new IndexOutOfBoundsException();
		}

		final long nativeRef = iInkStrokeSetInvoker.getStrokeAt(this, index);

		return (InkStroke)EngineObjectFactory.create(this.getEngine(), nativeRef);
	}

	/**
	 * Gets the number of strokes attached to this InkIntervals.
	 * 
	 * @return number of strokes attached to this InkIntervals.
	 */
	@Override
	public int getStrokeCount()
	{
		return iInkStrokeSetInvoker.getStrokeCount(this);
	}

	/**
	 * Checks if two sets of intervals have a common overlap.
	 * 
	 * @param intervals the set of intervals to compare with.
	 * @return the success status of the intersection check.
	 */
	public boolean intersects(InkIntervals intervals)
	{
		final UInt8 vResult = new UInt8();
		final boolean success = iInkIntervalsInvoker.intersects(this, intervals, vResult);

		return success;
	}

	/**
	 * Checks if a position is inside a part of the InkIntervals and then
	 * returns the corresponding region's identifier.
	 * 
	 * @param cursor location to seek within this set of intervals
	 * @return an integer that identifies the corresponding region among the different
	 * parts of the intervals, -1 if no region was hit by the location
	 */
	public int lookup(InkCursor cursor)
	{
		final voInkCursor vCursor = new voInkCursor();
		// The cursor is copied field by field into a native struct, with included sent as 1 or 0.
		vCursor.stroke.set(cursor.stroke);
		vCursor.point.set(cursor.point);
		vCursor.included.set(cursor.included ? 1 : 0);

		final Int32 vResult = new Int32();
		// When the lookup call returns false, the result is -1.
		if (iInkIntervalsInvoker.lookup(this, vCursor, vResult))
		{
			return vResult.get();
		}

		return -1;
	}

	/**
	 * Converts the intervals into a segment.
	 * 
	 * @return an InkSegment
	 */
	public InkSegment toSegment()
	{
		// Each call wraps the returned reference in a new InkSegment.
		return new InkSegment(this.getEngine(), iInkIntervalsInvoker.toSegment(this));
	}
}
