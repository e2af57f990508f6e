package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * This type is managed in a type-safe enum with the following properties.
 */
public final class MusicHeadType extends TypeSafeEnum {
	/**
	 * Fixed serial version so serialized constants stay readable across builds.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * Constructed with no value, so keep the declaration order.
	 */
	public static final MusicHeadType BLACK = new MusicHeadType();

	public static final MusicHeadType WHITE = new MusicHeadType();

}
