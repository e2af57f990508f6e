/*
 * Exposes a recognized note head as a MusicElement whose specific query, the head type, is
 * answered by a shared invoker.
 */
package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.internal.music.IMusicHeadInvoker;

public final class MusicHead extends MusicElement {

	/**
	 * A single invoker serves every MusicHead, and each call passes the target head.
	 */
	private static final IMusicHeadInvoker iMusicHeadInvoker = new IMusicHeadInvoker();

	MusicHead(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
		super(engine, nativeReference);
	}

	public final MusicHeadType getType() throws IllegalStateException {
		return iMusicHeadInvoker.getType(this);
	}

}
