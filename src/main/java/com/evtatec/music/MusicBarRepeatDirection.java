package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Direction of a bar element. Predefined bar repeat directions are as follows:
 * <ul>
 * <li>None: <pre>{@code MusicBarRepeatDirection.NONE}</pre></li>
 * <li>Forward: <pre>{@code MusicBarRepeatDirection.FORWARD}</pre></li>
 * <li>Backward: <pre>{@code MusicBarRepeatDirection.BACKWARD}</pre></li>
 * </ul>
 */
public final class MusicBarRepeatDirection extends TypeSafeEnum
{
	/**
	 * Keeping this fixed keeps serialized constants compatible while the class stays unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public static final MusicBarRepeatDirection
		NONE = new MusicBarRepeatDirection(),
		FORWARD = new MusicBarRepeatDirection(),
		BACKWARD = new MusicBarRepeatDirection();
}
