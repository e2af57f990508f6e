package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Type of a beam. Predefined beam types are as follows:
 * <ul>
 * <li>Begin: <pre>{@code MusicBeamType.BEGIN}</pre></li>
 * <li>Continue: <pre>{@code MusicBeamType.CONTINUE}</pre></li>
 * <li>End: <pre>{@code MusicBeamType.END}</pre></li>
 * <li>Forward hook: <pre>{@code MusicBeamType.FORWARD_HOOK}</pre></li>
 * <li>Backward hook: <pre>{@code MusicBeamType.BACKWARD_HOOK}</pre></li>
 * </ul>
 */
public final class MusicBeamType extends TypeSafeEnum
{
	/**
	 * Keeping this fixed keeps serialized constants compatible while the class stays unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The two hook types mark beam segments whose direction is given by the name.
	 */
	public static final MusicBeamType
		BEGIN = new MusicBeamType(),
		CONTINUE = new MusicBeamType(),
		END = new MusicBeamType(),
		FORWARD_HOOK = new MusicBeamType(),
		BACKWARD_HOOK = new MusicBeamType();
}
