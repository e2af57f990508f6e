package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Type of an arpeggiate element. Predefined arpeggiate types are as follows:
 * <ul>
 * <li>Normal: <pre>{@code MusicArpeggiateType.NORMAL}</pre></li>
 * <li>Up (&#8593;): <pre>{@code MusicArpeggiateType.UP}</pre></li>
 * <li>Down (&#8595;): <pre>{@code MusicArpeggiateType.DOWN}</pre></li>
 * <li>Non Arpeggiate: <pre>{@code MusicArpeggiateType.NON_ARPEGGIATE}</pre></li>
 * </ul>
 */
public final class MusicArpeggiateType extends TypeSafeEnum
{
	/**
	 * Keeping this fixed keeps serialized constants compatible while the class stays unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * NON_ARPEGGIATE is a value of this type in its own right, not the absence of an arpeggiate.
	 */
	public static final MusicArpeggiateType
		NORMAL = new MusicArpeggiateType(),
		UP = new MusicArpeggiateType(),
		DOWN = new MusicArpeggiateType(),
		NON_ARPEGGIATE = new MusicArpeggiateType();
}
