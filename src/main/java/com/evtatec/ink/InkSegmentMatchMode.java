package com.evtatec.ink;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Match modes applying to intervals compared to an existing segment.<br/>
 * This object is a non-mutable object.
 * 
 * @see InkTagQuery
 */
public final class InkSegmentMatchMode extends TypeSafeEnum
{
	private static final long serialVersionUID = 1L;
	/**
	 * The search finds occurrences that include the queried segment.
	 */
	public static final InkSegmentMatchMode MATCH_INCLUDE = new InkSegmentMatchMode();
	/**
	 * The search finds occurrences that exactly match the queried segment.
	 */
	public static final InkSegmentMatchMode MATCH_EXACT = new InkSegmentMatchMode();
	/**
	 * The search finds occurrences that intersect the queried segment.
	 */
	public static final InkSegmentMatchMode MATCH_INTERSECT = new InkSegmentMatchMode();
	/**
	 * The search finds occurrences that are included by the queried segment.
	 */
	public static final InkSegmentMatchMode MATCH_INCLUDED_BY = new InkSegmentMatchMode();

	/**
	 * Private constructors, so no code outside this class can add constants.
	 */
	private InkSegmentMatchMode()
	{
	}

	private InkSegmentMatchMode(int value)
	{
		super(value);
	}
}
