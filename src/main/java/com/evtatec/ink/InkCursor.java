package com.evtatec.ink;

import com.evtatec.internal.ink.voInkCursor;

/**
 * Stores a position onto an Ink.<br>
 * A cursor is defined by a stroke number, a position on this stroke 
 * and a flag showing whether the cursor is included in the interval it
 * limits (open/closed interval).
 * 
 * @see Ink
 * @see InkInterval
 * @see InkIntervals
 * @see InkStroke
 */
public class InkCursor
{
	/**
	 * Number of the stroke targeted by this cursor.
	 */
	public int stroke;
	/**
	 * Position on the targeted stroke.
	 */
	public float point;
	/**
	 * Flag showing whether the cursor is included in the interval it limits.
	 */
	public boolean included;
	
	/**
	 * Initializes all attributes of the cursor, specifying a stroke number 
	 * and a position on this stroke.<br>
	 * The cursor is also specified as closed.
	 *  
	 * @param stroke number of the stroke
	 * @param point position on the stroke
	 */
	public InkCursor(int stroke, float point)
	{
		// No range checks are made: any stroke number or position is stored as given.
		this.stroke = stroke;
		this.point = point;
		// Defaults to a closed bound, so the cursor's own position belongs to the interval it
		// limits.
		included = true;
	}
	
	
	/**
	 * Initializes all attributes of the cursor, specifying a stroke number, 
	 * a position on this stroke and the type of bound.
	 * 
	 * @param stroke number of the stroke
	 * @param point position on the stroke 
	 * @param included Flag showing whether the cursor is included in the interval 
	 *                 it limits
	 */
	public InkCursor(int stroke, float point, boolean included)
	{
		this.stroke = stroke;
		this.point = point;
		this.included = included;
	}
	
	/* package */ InkCursor(voInkCursor cursor)
	{
		this.stroke = cursor.stroke.get();
		this.point = cursor.point.get();
		// The native flag is an integer, and any nonzero value means included.
		this.included = cursor.included.get() != 0;
	}
}
