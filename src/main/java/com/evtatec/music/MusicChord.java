package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.music.IMusicChordInvoker;

/**
 * Chord element.
 */
public final class MusicChord extends MusicElement
{
	/**
	 * A single invoker is shared by all chords. Every call passes the element it acts on.
	 */
	private static final IMusicChordInvoker iMusicChordInvoker = new IMusicChordInvoker();
	
	MusicChord(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}
	
	/**
	 * An arpeggiate associated to the chord.
	 * @return The arpeggiate.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws LimitExceededException When the limit has been reached.
	 */
	public final MusicArpeggiate getArpeggiate() throws IllegalStateException, LimitExceededException
	{
		// Each call goes back through the invoker. It is declared to throw LimitExceededException
		// when another element object cannot be produced.
		return iMusicChordInvoker.getArpeggiate(this);
	}
	
	/**
	 * A beam type associated to the chord.
	 * @param index The index in the collection of element.
	 * @return A {@link com.evtatec.music.MusicBeamType beam type}.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws IndexOutOfBoundsException When an element cannot be found at the
	 * specified position in the collection.
	 */
	public final MusicBeamType getBeamTypeAt(int index)
		throws IllegalStateException, IndexOutOfBoundsException
	{
		// The index is forwarded unchecked, and out-of-range values surface as
		// IndexOutOfBoundsException from the invoker. Unlike the other indexed getters, this one
		// returns a constant type, not an element, so it declares no LimitExceededException.
		return iMusicChordInvoker.getBeamTypeAt(this, index);
	}
	
	/**
	 * The number of beam type.
	 * @return The number of beam type.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final int getBeamTypeCount() throws IllegalStateException
	{
		// This count bounds the index accepted by getBeamTypeAt(int), from 0 up to count minus
		// one.
		return iMusicChordInvoker.getBeamTypeCount(this);
	}
	
	/**
	 * A decoration associated to the chord.
	 * @param index The index in the collection of element.
	 * @return A decoration element (articulation, fermata, ornament, etc). For more details, see
	 * {@link com.evtatec.music.MusicDecoration MusicDecoration}.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws IndexOutOfBoundsException When an element cannot be found at the
	 * specified position in the collection.
	 * @throws LimitExceededException When the limit has been reached.
	 */
	public final MusicDecoration getDecorationAt(int index) throws IllegalStateException,
		IndexOutOfBoundsException, LimitExceededException {
		// The index is forwarded unchecked, and bounds come from getDecorationCount(). Element
		// getters may also hit LimitExceededException.
		return iMusicChordInvoker.getDecorationAt(this, index);
	}
	
	/**
	 * The number of decoration.
	 * @return The number of decoration.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final int getDecorationCount() throws IllegalStateException
	{
		// The count is queried again on each call, so read it once before looping over
		// decorations.
		return iMusicChordInvoker.getDecorationCount(this);
	}
	
	/**
	 * Play duration of the chord element.
	 * @param mag Magnification factor.
	 * @return Duration.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final int getDuration(int mag) throws IllegalStateException
	{
		// The mag factor is forwarded as given, with no range check here. The returned duration
		// depends on it.
		return iMusicChordInvoker.getDuration(this, mag);
	}
	
	/**
	 * A ledger line associated to the chord.
	 * @param index The index in the collection of element.
	 * @return A ledger line.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws IndexOutOfBoundsException When an element cannot be found at the
	 * specified position in the collection.
	 * @throws LimitExceededException When the limit has been reached.
	 */
	public final MusicLedgerLine getLedgerLineAt(int index)
		throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
	{
		// The index is forwarded unchecked, and bounds come from getLedgerLineCount(). This call
		// may hit LimitExceededException.
		return iMusicChordInvoker.getLedgerLineAt(this, index);
	}
	
	/**
	 * Number of ledger lines.
	 * @return The number of ledger lines.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final int getLedgerLineCount() throws IllegalStateException
	{
		// The count is queried again on each call and nothing is cached here.
		return iMusicChordInvoker.getLedgerLineCount(this);
	}
	
	/**
	 * A note associated to the chord.
	 * @param index The index in the collection of element.
	 * @return A note.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws IndexOutOfBoundsException When an element cannot be found at the
	 * specified position in the collection.
	 * @throws LimitExceededException When the limit has been reached.
	 */
	public final MusicNote getNoteAt(int index)
		throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
	{
		// The index is forwarded unchecked, and bounds come from getNoteCount(). This call may hit
		// LimitExceededException.
		return iMusicChordInvoker.getNoteAt(this, index);
	}
	
	/**
	 * Number of note elements.
	 * @return The number of note elements.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final int getNoteCount() throws IllegalStateException
	{
		// The count is queried again on each call and nothing is cached here.
		return iMusicChordInvoker.getNoteCount(this);
	}
	
	/**
	 * A beam element that starts at this chord.
	 * @return The beam.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws LimitExceededException When the limit has been reached.
	 */
	public final MusicBeam getStartBeam() throws IllegalStateException, LimitExceededException
	{
		// Start and stop beams are read through separate calls, getStartBeam() and getStopBeam().
		return iMusicChordInvoker.getStartBeam(this);
	}
	
	/**
	 * A slur that starts at this chord.
	 * @param index The index in the collection of element.
	 * @return The slur.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws IndexOutOfBoundsException When an element cannot be found at the
	 * specified position in the collection.
	 * @throws LimitExceededException When the limit has been reached.
	 */
	public final MusicSlur getStartSlurAt(int index)
		throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
	{
		// Start slurs are indexed separately from stop slurs. Use getStartSlurCount() for the
		// bound here, not getStopSlurCount().
		return iMusicChordInvoker.getStartSlurAt(this, index);
	}
	
	/**
	 * The number of start slur elements.
	 * @return The number of start slur elements.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final int getStartSlurCount() throws IllegalStateException
	{
		// This count bounds the index accepted by getStartSlurAt(int).
		return iMusicChordInvoker.getStartSlurCount(this);
	}
	
	/**
	 * A tuplet element that starts at this chord.
	 * @return The tuplet.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws LimitExceededException When the limit has been reached.
	 */
	public final MusicTuplet getStartTuplet() throws IllegalStateException, LimitExceededException
	{
		// Start and stop tuplets are read through separate calls, getStartTuplet() and
		// getStopTuplet().
		return iMusicChordInvoker.getStartTuplet(this);
	}
	
	/**
	 * The stem of the chord.
	 * @return A stem element.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws LimitExceededException When the limit has been reached.
	 */
	public final MusicStem getStem() throws IllegalStateException, LimitExceededException
	{
		// Each call goes back through the invoker and may hit LimitExceededException.
		return iMusicChordInvoker.getStem(this);
	}
	
	/**
	 * A beam element that ends at this chord.
	 * @return The beam.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws LimitExceededException When the limit has been reached.
	 */
	public final MusicBeam getStopBeam() throws IllegalStateException, LimitExceededException
	{
		// This is the counterpart of getStartBeam() for the chord where a beam ends.
		return iMusicChordInvoker.getStopBeam(this);
	}
	
	/**
	 * A slur that ends at this chord.
	 * @param index The index in the collection of element.
	 * @return The slur.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws IndexOutOfBoundsException When an element cannot be found at the
	 * specified position in the collection.
	 * @throws LimitExceededException When the limit has been reached.
	 */
	public final MusicSlur getStopSlurAt(int index)
		throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
	{
		// Stop slurs are indexed separately from start slurs. Use getStopSlurCount() for the
		// bound.
		return iMusicChordInvoker.getStopSlurAt(this, index);
	}
	
	/**
	 * The number of stop slur elements.
	 * @return The number of stop slur elements.
	 * @throws IllegalStateException When the instance is already released.
	 */
	public final int getStopSlurCount() throws IllegalStateException
	{
		// This count bounds the index accepted by getStopSlurAt(int).
		return iMusicChordInvoker.getStopSlurCount(this);
	}
	
	/**
	 * A tuplet element that ends at this chord.
	 * @return The tuplet.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws LimitExceededException When the limit has been reached.
	 */
	public final MusicTuplet getStopTuplet() throws IllegalStateException, LimitExceededException
	{
		// This is the counterpart of getStartTuplet() for the chord where a tuplet ends.
		return iMusicChordInvoker.getStopTuplet(this);
	}
}
