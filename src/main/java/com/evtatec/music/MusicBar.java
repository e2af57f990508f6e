package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.music.IMusicBarInvoker;

/**
 * Bar element.
 */
public final class MusicBar extends MusicElement
{
	/**
	 * A single invoker is shared by all bars. Every call passes the element it acts on.
	 */
	private static final IMusicBarInvoker iMusicBarInvoker = new IMusicBarInvoker();
	
	MusicBar(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}
	
	/**
	 * A decoration associated to the bar.
	 * @param index The index in the collection of element.
	 * @return A decoration element. For more details, see {@link com.evtatec.music.MusicDecoration MusicDecoration}.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws IndexOutOfBoundsException When an element cannot be found at the
	 * specified position in the collection.
	 * @throws LimitExceededException When the limit has been reached.
	 */
	public final MusicDecoration getDecorationAt(int index) throws IllegalStateException,
		IndexOutOfBoundsException, LimitExceededException {
		// The index is forwarded unchecked. Bounds are enforced by the invoker, which is
		// documented to throw IndexOutOfBoundsException, so iterate from zero up to
		// getDecorationCount() minus one.
		return iMusicBarInvoker.getDecorationAt(this, index);
	}
	
	/**
	 * The number of decorations.
	 * @return The number of decorations. For more details, see {@link com.evtatec.music.MusicBar#getDecorationAt(int) MusicBar.getDecorationAt(int)}.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final int getDecorationCount() throws IllegalStateException
	{
		// The count is queried again on each call and nothing is cached here, so read it once
		// before a loop.
		return iMusicBarInvoker.getDecorationCount(this);
	}
	
	/**
	 * Repetition direction of the bar element.
	 * @return The repetition direction.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final MusicBarRepeatDirection getRepeatDirection() throws IllegalStateException
	{
		// NONE is a direction value of its own, used for a bar that does not repeat.
		return iMusicBarInvoker.getRepeatDirection(this);
	}
	
	/**
	 * Style of the bar element.
	 * @return The style.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final MusicBarStyle getStyle() throws IllegalStateException
	{
		return iMusicBarInvoker.getStyle(this);
	}
}
