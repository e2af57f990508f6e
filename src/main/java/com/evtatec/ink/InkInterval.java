package com.evtatec.ink;

import com.evtatec.internal.ink.voInkInterval;

/**
 * Defines an interval between two cursors.<br>
 * The mathematical interval corresponding to a pair of cursors
 * depends on the open or closed status of the two cursors.
 * 
 * @see Ink
 * @see InkCursor
 * @see InkIntervals
 */
public class InkInterval
{
	/**
	 * Initial cursor of the interval
	 */
	InkCursor from;
	
	/**
	 * Final cursor of the interval
	 */
	InkCursor to;
	
	/**
	 * Initializes all attributes of the interval, specifying the two cursors
	 * 
	 * @param from initial cursor
	 * @param to final cursor
	 */
	public InkInterval(InkCursor from, InkCursor to)
	{
		// Stores the given cursors themselves, not copies, so later changes to them show through
		// this interval.
		this.from = from;
		this.to = to;
	}
	
	/* package */ InkInterval(voInkInterval interval)
	{
		// Builds fresh cursors, so the result holds no reference to the native struct.
		this.from = new InkCursor(interval.from);
		this.to = new InkCursor(interval.to);
	}
	
	/**
	 * Gets the initial cursor of the interval.
	 * 
	 * @return initial cursor
	 */
	public InkCursor getFrom()
	{
		// Returns the stored cursor itself, so changing it changes this interval.
		return from;
	}
	
	/**
	 * Gets the final cursor of the interval.
	 * 
	 * @return final cursor
	 */
	public InkCursor getTo()
	{
		return to;
	}

	/**
	 * Sets the initial cursor of the interval
	 * 
	 * @param cursor initial cursor
	 */
	public void setFrom(InkCursor cursor)	
	{
		from = cursor;
	}
	
	/**
	 * Sets the final cursor of the interval
	 * 
	 * @param cursor final cursor
	 */
	public void setTo(InkCursor cursor)		
	{
		to = cursor;
	}
}
