package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Style of a bar element. Predefined bar styles are as follows:
 * <ul>
 * <li>Regular: <pre>{@code MusicBarStyle.REGULAR}</pre></li>
 * <li>Dotted: <pre>{@code MusicBarStyle.DOTTED}</pre></li>
 * <li>Light-Light: <pre>{@code MusicBarStyle.LIGHT_LIGHT}</pre></li>
 * <li>Light-Heavy: <pre>{@code MusicBarStyle.LIGHT_HEAVY}</pre></li>
 * <li>Heavy-Light: <pre>{@code MusicBarStyle.HEAVY_LIGHT}</pre></li>
 * </ul>
 */
public final class MusicBarStyle extends TypeSafeEnum
{
	/**
	 * Keeping this fixed keeps serialized constants compatible while the class stays unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant is one instance created at class load. The names give the line weights from
	 * left to right.
	 */
	public static final MusicBarStyle
		REGULAR = new MusicBarStyle(),
		DOTTED = new MusicBarStyle(),
		LIGHT_LIGHT = new MusicBarStyle(),
		LIGHT_HEAVY = new MusicBarStyle(),
		HEAVY_LIGHT = new MusicBarStyle();
}
