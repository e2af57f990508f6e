package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.internal.music.IMusicBeamInvoker;

/**
 * Beam element.
 */
public final class MusicBeam extends MusicElement
{
	/**
	 * A single invoker is shared by all beams. Every call passes the element it acts on.
	 */
	private static final IMusicBeamInvoker iMusicBeamInvoker = new IMusicBeamInvoker();
	
	MusicBeam(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}
	
	/**
	 * The number of beams on the left.
	 * @return The number of beams.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final int getLeftCount() throws IllegalStateException
	{
		// The left and right counts come from separate calls, so each side is read on its own.
		return iMusicBeamInvoker.getLeftCount(this);
	}
	
	/**
	 * Placement for a beam element. For more details, see
	 * {@link com.evtatec.music.MusicPlacement MusicPlacement}.
	 * @return The placement type.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final MusicPlacement getPlacement() throws IllegalStateException
	{
		// The placement comes back as a MusicPlacement value.
		return iMusicBeamInvoker.getPlacement(this);
	}
	
	/**
	 * The number of beams on the right.
	 * @return The number of beams.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final int getRightCount() throws IllegalStateException
	{
		// This is the right-hand counterpart of getLeftCount().
		return iMusicBeamInvoker.getRightCount(this);
	}
}
