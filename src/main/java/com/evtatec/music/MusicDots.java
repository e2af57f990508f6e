/*
 * Exposes a recognized dot group as a MusicElement whose only specific query, the dot count, is
 * answered by a shared invoker.
 */
package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.internal.music.IMusicDotsInvoker;

public final class MusicDots extends MusicElement {

	/**
	 * A single invoker serves every instance, and each call passes the target element.
	 */
	private static final IMusicDotsInvoker iMusicDotsInvoker = new IMusicDotsInvoker();

	MusicDots(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
		super(engine, nativeReference);
	}

	public final int getCount() throws IllegalStateException {
		return iMusicDotsInvoker.getCount(this);
	}

}
