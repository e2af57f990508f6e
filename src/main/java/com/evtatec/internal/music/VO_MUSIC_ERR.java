/*
 * Error codes specific to music recognition. The alphabet knowledge code combines the engine's
 * invalid state value with a fixed bit pattern, while the grammar and staff codes use
 * TypeSafeEnum's no-argument constructor.
 */
package com.evtatec.internal.music;

import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.engine.VO_ENGINE_ERR;

public final class VO_MUSIC_ERR extends TypeSafeEnum {
	private static final long serialVersionUID = 1L;
	public static final VO_MUSIC_ERR VO_MISSING_MUSIC_ALPHABET_KNOWLEDGE = new VO_MUSIC_ERR(VO_ENGINE_ERR.VO_INVALID_STATE.getValue() | 458752);
	public static final VO_MUSIC_ERR VO_MISSING_MUSIC_GRAMMAR = new VO_MUSIC_ERR();
	public static final VO_MUSIC_ERR VO_MISSING_MUSIC_STAFF = new VO_MUSIC_ERR();

	private VO_MUSIC_ERR() {
	}

	private VO_MUSIC_ERR(int value) {
		super(value);
	}
}
