package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Represents music tuplet bracket types enumeration.
 */
public final class MusicTupletBracketType extends TypeSafeEnum
{
	/**
	 * The constants are the only instances, each built without an argument. Changing this value
	 * stops previously serialized bracket types from deserializing.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * Start above
	 */
	public static final MusicTupletBracketType START_ABOVE = new MusicTupletBracketType();

	/**
	 * Stop above
	 */
	public static final MusicTupletBracketType STOP_ABOVE = new MusicTupletBracketType();

	/**
	 * Start below
	 */
	public static final MusicTupletBracketType START_BELOW = new MusicTupletBracketType();

	/**
	 * Stop below
	 */
	public static final MusicTupletBracketType STOP_BELOW = new MusicTupletBracketType();
}
