package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.internal.music.IMusicArpeggiateInvoker;

/**
 * Arpeggiate element.
 */
public final class MusicArpeggiate extends MusicElement
{
	/**
	 * A single invoker is shared by all arpeggiates. Every call passes the element it acts on.
	 */
	private static final IMusicArpeggiateInvoker iMusicArpeggiateInvoker = new IMusicArpeggiateInvoker();
	
	MusicArpeggiate(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}
	
	/**
	 * Type of the arpeggiate element.
	 * @return The type.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final MusicArpeggiateType getType() throws IllegalStateException
	{
		// The type is queried again on each call and nothing is cached here.
		return iMusicArpeggiateInvoker.getType(this);
	}
}
