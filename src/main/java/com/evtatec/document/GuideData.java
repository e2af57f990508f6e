package com.evtatec.document;

import com.evtatec.geometry.HorizontalLineSet;
import com.evtatec.geometry.VerticalLineSet;

/**
 * Guide data class.
 */
public class GuideData
{
	/**
	 * Decides which line-set getter returns the data. The other getter returns null.
	 */
	private final GuideType type;

	private final GuidePurpose purpose;
	/**
	 * Holds a HorizontalLineSet or a VerticalLineSet, set by the constructor. The getter casts
	 * rely on type always matching it.
	 */
	private final Object data;




	/**
	 * Generic data Constructor.
	 * @param	horizontalLineSet
	 * 	 Horizontal line set.
	 * @see	#getHorizontalLineSet
	 */
	public GuideData(HorizontalLineSet horizontalLineSet)
	{
		// The one-argument constructors default the purpose to NONE.
		this(horizontalLineSet,  GuidePurpose.NONE);
	}




	/**
	 * Generic data Constructor.
	 * @param	horizontalLineSet
	 * 	 Horizontal line set.
	 * @param	purpose
	 * 	 Purpose of the set.
	 * @see	#getHorizontalLineSet
	 * @see	#getPurpose
	 */
	public GuideData(HorizontalLineSet horizontalLineSet, GuidePurpose purpose)
	{
		this.type =  GuideType.HORIZONTAL_LINE_SET;
		// Neither purpose nor the line set is null-checked. Both are stored as given.
		this.purpose = purpose;
		this.data = horizontalLineSet;
	}




	/**
	 * Generic data Constructor.
	 * @param	verticalLineSet
	 * 	 Vertical line set.
	 * @see	#getVerticalLineSet
	 */
	public GuideData(VerticalLineSet verticalLineSet)
	{
		this(verticalLineSet,  GuidePurpose.NONE);
	}




	/**
	 * Generic data Constructor.
	 * @param	verticalLineSet
	 * 	 Vertical line set.
	 * @param	purpose
	 * 	 Purpose of the set.
	 * @see	#getPurpose
	 * @see	#getVerticalLineSet
	 */
	public GuideData(VerticalLineSet verticalLineSet, GuidePurpose purpose)
	{
		this.type =  GuideType.VERTICAL_LINE_SET;
		this.purpose = purpose;
		this.data = verticalLineSet;
	}




	/**
	 * Guide's horizontal line set.
	 *
	 * @return	This guide's horizontal line set, may be <code>null</code> if {@link #type} is not {@link GuideType#HORIZONTAL_LINE_SET}
	 */
	public HorizontalLineSet getHorizontalLineSet()
	{
		// The type test avoids a ClassCastException. A vertical guide yields null here rather than
		// throwing.
		return ((type) ==  GuideType.HORIZONTAL_LINE_SET)?  (HorizontalLineSet)(data) : (null);
	}




	/**
	 * Get guide's purpose.
	 *
	 * @return	Purpose of this guide
	 */
	public GuidePurpose getPurpose()
	{
		return this.purpose;
	}




	/**
	 * Get guide's type.
	 *
	 * @return	Type of this guide
	 */
	public GuideType getType()
	{
		return this.type;
	}




	/**
	 * Guide's vertical line set.
	 *
	 * @return	This guide's vertical line set, may be <code>null</code> if {@link #type} is not {@link GuideType#VERTICAL_LINE_SET}
	 */
	public VerticalLineSet getVerticalLineSet()
	{
		return ((type) ==  GuideType.VERTICAL_LINE_SET)?  (VerticalLineSet)(data) : (null);
	}










}
