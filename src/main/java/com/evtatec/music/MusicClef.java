package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.internal.music.IMusicClefInvoker;

/**
 * Clef element.
 */
public final class MusicClef extends MusicElement
{
	/**
	 * A single invoker is shared by all clefs. Every call passes the element it acts on.
	 */
	private static final IMusicClefInvoker iMusicClefInvoker = new IMusicClefInvoker();
	
	MusicClef(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}
	
	/**
	 * The position of the clef, on the line of the staff.
	 * @return The position on the line.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final int getLine() throws IllegalStateException
	{
		// The line comes back as a plain int, with no local range check.
		return iMusicClefInvoker.getLine(this);
	}
	
	/**
	 * The number of octave of shift.
	 * @return The number of octave of shift.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final int getOctave() throws IllegalStateException
	{
		// The octave shift comes back as a plain int, with no local range check.
		return iMusicClefInvoker.getOctave(this);
	}
	
	/**
	 * Symbol of the clef.<p>
	 * Predefined clef symbols are as follows:
	 * {@link com.evtatec.music.MusicClefSymbol#F F},
	 * {@link com.evtatec.music.MusicClefSymbol#C C}, 
	 * {@link com.evtatec.music.MusicClefSymbol#G G}.
	 * @return The symbol.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final MusicClefSymbol getSymbol() throws IllegalStateException
	{
		return iMusicClefInvoker.getSymbol(this);
	}
}
