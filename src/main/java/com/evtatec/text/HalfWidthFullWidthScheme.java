package com.evtatec.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Represents half-width full-width symmetry schemes.
 */
public final class HalfWidthFullWidthScheme extends TypeSafeEnum
{
	/**
	 * Constants are created only here. Changing this value stops previously serialized schemes
	 * from deserializing.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * Uses the default language half-width full-width symmetry scheme.
	 */
	public static final HalfWidthFullWidthScheme VO_DEFAULT_HALF_WIDTH_FULL_WIDTH = 
		new HalfWidthFullWidthScheme();

	/**
	 * Automatically adjusts the half-width full-width symmetry scheme.
	 */
	public static final HalfWidthFullWidthScheme VO_AUTO_HALF_WIDTH_FULL_WIDTH = 
		new HalfWidthFullWidthScheme();

	/**
	 * Forces the half-width symmetry scheme.
	 */
	public static final HalfWidthFullWidthScheme VO_FORCE_HALF_WIDTH = 
		new HalfWidthFullWidthScheme();

	/**
	 * Forces the full-width symmetry scheme.
	 */
	public static final HalfWidthFullWidthScheme VO_FORCE_FULL_WIDTH = 
		new HalfWidthFullWidthScheme();

	
}
