package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Type of an accidental element. Predefined accidental elements are as follows:
 * <ul>
 * <li>Natural (&#9838;) <pre>{@code MusicAccidentalType.NATURAL}</pre></li>
 * <li>Sharp (&#9839;) <pre>{@code MusicAccidentalType.SHARP}</pre></li>
 * <li>Double Sharp (&#119082;) <pre>{@code MusicAccidentalType.DOUBLE_SHARP}</pre></li>
 * <li>Flat (&#9837;) <pre>{@code MusicAccidentalType.FLAT}</pre></li>
 * <li>Double Flat (&#119083;) <pre>{@code MusicAccidentalType.FLAT_FLAT}</pre></li>
 * </ul>
 */
public final class MusicAccidentalType extends TypeSafeEnum
{
	/**
	 * Keeping this fixed keeps serialized constants compatible while the class stays unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant is one instance created at class load. FLAT_FLAT is the constant the class
	 * comment calls Double Flat.
	 */
	public static final MusicAccidentalType
		NATURAL = new MusicAccidentalType(),
		SHARP = new MusicAccidentalType(),
		DOUBLE_SHARP = new MusicAccidentalType(),
		FLAT = new MusicAccidentalType(),
		FLAT_FLAT = new MusicAccidentalType();
}
