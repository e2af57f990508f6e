package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Clef symbol.
 * <p>
 * Predefined clef symbols are as follows:
 * {@link com.evtatec.music.MusicClefSymbol#F F (Bass clef)},
 * {@link com.evtatec.music.MusicClefSymbol#C C (Alto/Tenor clef)}, 
 * {@link com.evtatec.music.MusicClefSymbol#G G (Treble clef)}.
 * </p>
 */
public final class MusicClefSymbol extends TypeSafeEnum
{
	/**
	 * Keeping this fixed keeps serialized constants compatible while the class stays unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These are declared in the order G, F, C, which differs from the order in the class comment,
	 * so refer to them by name.
	 */
	public static final MusicClefSymbol
		G = new MusicClefSymbol(),
		F = new MusicClefSymbol(),
		C = new MusicClefSymbol();
}
