package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.internal.music.IMusicAccidentalInvoker;

/**
 * Accidental element.
 * <p><b>Remark:</b></p>
 * <ul>
 *   <li>An accidental is represented by a symbol.</li>
 * </ul>
 */
public final class MusicAccidental extends MusicElement
{
	/**
	 * A single invoker is shared by all accidentals. Every call passes the element it acts on.
	 */
	private static final IMusicAccidentalInvoker iMusicAccidentalInvoker = new IMusicAccidentalInvoker();
	
	/**
	 * Package-private, so instances are only built inside this package from a native reference.
	 */
	MusicAccidental(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}
	
	/**
	 * Type of the accidental element. For more details, see
	 * {@link com.evtatec.music.MusicAccidentalType MusicAccidentalType}.
	 * @return The type.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final MusicAccidentalType getType() throws IllegalStateException
	{
		// The type is queried again on each call and nothing is cached here.
		return iMusicAccidentalInvoker.getType(this);
	}
}
