package com.evtatec.document;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Guide purpose type-safe enum class.
 * This is an opaque enum type that exposes a discrete list of constant instances.
 */
public class GuidePurpose extends TypeSafeEnum
{

	/**
	 * Guide purpose NONE constant value.
	 */
	public static final  GuidePurpose NONE = new  GuidePurpose();


	/**
	 * Guide purpose TEXT_BASELINE constant value.
	 */
	public static final  GuidePurpose TEXT_BASELINE = new  GuidePurpose();


	/**
	 * Guide purpose TEXT_MIDLINE constant value.
	 */
	public static final  GuidePurpose TEXT_MIDLINE = new  GuidePurpose();


	/**
	 * Guide purpose TEXT_ASCENDER constant value.
	 */
	public static final  GuidePurpose TEXT_ASCENDER = new  GuidePurpose();


	/**
	 * Guide purpose TEXT_DESCENDER constant value.
	 */
	public static final  GuidePurpose TEXT_DESCENDER = new  GuidePurpose();


	/**
	 * Guide purpose MUSIC_STAFF constant value.
	 */
	public static final  GuidePurpose MUSIC_STAFF = new  GuidePurpose();




	/**
	 * Private constructor.
	 */
	private GuidePurpose()
	{
		// Private, so the constants above are the only instances. This is why == comparison
		// between them is enough.
		super();
	}




	/**
	 * TypeSafeEnum internal constructor.
	 * @param	ordinal
	 */
	private GuidePurpose(int ordinal)
	{
		// Lets TypeSafeEnum build an instance with an explicit ordinal.
		super(ordinal);
	}




	/**
	 * Static ID to avoid slower deserialization.
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 1;
}
