package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.internal.music.IMusicDecorationInvoker;

/**
 * Decoration element. Decoration element can be mainly articulations,
 * fermatas, ornaments, dynamic marks and so on.
 */
public final class MusicDecoration extends MusicElement
{
	/**
	 * A single invoker is shared by all decorations. Every call passes the element it acts on.
	 */
	private static final IMusicDecorationInvoker iMusicDecorationInvoker = new IMusicDecorationInvoker();
	
	MusicDecoration(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}
	
	/**
	 * Placement for a decoration element. For more details, see
	 * {@link com.evtatec.music.MusicPlacement MusicPlacement}.
	 * @return The placement type.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final MusicPlacement getPlacement() throws IllegalStateException
	{
		// The placement comes back as a MusicPlacement value.
		return iMusicDecorationInvoker.getPlacement(this);
	}
	
	/**
	 * The decoration symbol (articulation, fermata, ornament, dynamic mark).
	 * @return The symbol.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final MusicDecorationSymbol getSymbol() throws IllegalStateException
	{
		// Every decoration kind, whether articulation, fermata, ornament or dynamic mark, comes
		// back through this one symbol type.
		return iMusicDecorationInvoker.getSymbol(this);
	}
}
