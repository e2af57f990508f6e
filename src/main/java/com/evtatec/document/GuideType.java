package com.evtatec.document;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Guide type type-safe enum class.
 * This is an opaque enum type that exposes a discrete list of constant instances.
 */
public class GuideType extends TypeSafeEnum
{

	/**
	 * Guide type HORIZONTAL_LINE_SET constant value.
	 */
	public static final  GuideType HORIZONTAL_LINE_SET = new  GuideType();


	/**
	 * Guide type VERTICAL_LINE_SET constant value.
	 */
	public static final  GuideType VERTICAL_LINE_SET = new  GuideType();




	/**
	 * Private constructor.
	 */
	private GuideType()
	{
		// Private, so only the two constants exist. GuideData relies on this when it compares
		// types with ==.
		super();
	}




	/**
	 * TypeSafeEnum internal constructor.
	 * @param	ordinal
	 */
	private GuideType(int ordinal)
	{
		super(ordinal);
	}




	/**
	 * Static ID to avoid slower deserialization.
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 1;
}
