/*
 * Wraps a native grammar object owned by an Engine; it adds no methods of its own.
 */
package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;

public final class MusicGrammar extends EngineObject {

	MusicGrammar(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
		super(engine, nativeReference);
	}

}
