package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Slope of a beam element. Predefined beam slopes are as follows:
 * <ul>
 * <li>Horizontal: <pre>{@code MusicBeamSlope.HORIZONTAL}</pre></li>
 * <li>Up: <pre>{@code MusicBeamSlope.UP}</pre></li>
 * <li>Down: <pre>{@code MusicBeamSlope.DOWN}</pre></li>
 * </ul>
 */
public final class MusicBeamSlope extends TypeSafeEnum
{
	/**
	 * Keeping this fixed keeps serialized constants compatible while the class stays unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public static final MusicBeamSlope
		HORIZONTAL = new MusicBeamSlope(),
		UP = new MusicBeamSlope(),
		DOWN = new MusicBeamSlope();
}
