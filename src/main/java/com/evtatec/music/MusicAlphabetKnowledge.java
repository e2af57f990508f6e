/*
 * Holds an engine and a native reference through its base class, and adds no members of its own.
 */
package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;

/**
 * Song alphabet.
 */
public final class MusicAlphabetKnowledge extends EngineObject
{
	/**
	 * Package-private, so only code in this package can wrap a native reference in this type.
	 */
	MusicAlphabetKnowledge(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}
}
