/*
 * Wraps a native music document owned by an Engine and exposes it as a Java object. The static
 * create method asks the native library for a new, empty document. The add methods then feed it,
 * either as raw strokes and characters or as already-identified symbols with a bounding box given
 * by centre, width and height. Results are read back through getScore and the scratch-out
 * accessors. Deleting and undeleting components works by index. Every instance method forwards to
 * one shared invoker and passes this document, so all native calls for documents go through the
 * same object.
 */
package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IFloatStroke;
import com.evtatec.engine.InputCharacter;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.music.IMusicDocumentInvoker;
import com.evtatec.internal.music.ServiceInitializer;
import com.evtatec.internal.music.VO_MUSIC_T;

/**
 * A <code>MusicDocument</code> stores music results according to the music interactive text recognition behavior of your app. It is initially created empty.<br />
 * As a part of your embedded <em>MyScript</em> SDK, <code>MusicDocument</code> has a particular sub-lifespan which depends on your provided
 * {@link com.evtatec.engine.Engine Engine} reference.
 */
public final class MusicDocument extends EngineObject {

	/**
	 * Shared by every MusicDocument and kept stateless from this class's side; each call passes
	 * the target document explicitly, so one invoker can serve all instances.
	 */
	private static final IMusicDocumentInvoker iMusicDocumentInvoker = new IMusicDocumentInvoker();

	static {
		// Runs once, when the class is first initialized. This guarantees the music service is
		// initialized before create or any invoker call can run.
		ServiceInitializer.initialize();
	}

	/**
	 * Package-private so that only this package can wrap an existing native reference; outside
	 * callers get documents only through create.
	 */
	MusicDocument(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
		super(engine, nativeReference);
	}

	/**
	 * @param engine A reference to a previously created {@link com.evtatec.engine.Engine Engine}.
	 * @return A reference to the created document.
	 * @throws NullPointerException if engine is null.
	 * @throws IllegalStateException if this {@link com.evtatec.engine.Engine Engine} is in an invalid state for this operation.
	 * @throws LimitExceededException if this {@link com.evtatec.engine.Engine Engine} has reached the authorized limit of music documents.
	 * @throws OutOfMemoryException if this {@link com.evtatec.engine.Engine Engine} has reached the authorized memory limit.
	 */
	public static final MusicDocument create(Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException {
		// Checked here because engine.getNativeReference below would otherwise fail with a less
		// descriptive NullPointerException.
		if (engine == null)
			throw new NullPointerException("invalid parent engine: null is not allowed");
		// Library.createObject allocates the native object of the document type for this engine,
		// and the returned handle is wrapped here. The declared LimitExceededException and
		// OutOfMemoryException come from this native allocation.
		return new MusicDocument(engine, Library.createObject(engine.getNativeReference(), VO_MUSIC_T.VO_MusicDocument.getValue()));
	}

	public final void addAccidental(MusicAccidentalType accidentalType, float centerX, float centerY, float width, float height) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addAccidental(this, accidentalType, centerX, centerY, width, height);
	}

	public final void addArpeggiate(MusicArpeggiateType arpeggiateType, float centerX, float centerY, float width, float height) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addArpeggiate(this, arpeggiateType, centerX, centerY, width, height);
	}

	/**
	 * A bar needs both a style and a repeat direction in addition to the usual centre, width and
	 * height box.
	 */
	public final void addBar(MusicBarStyle barStyle, MusicBarRepeatDirection barRepeatDirection, float centerX, float centerY, float width, float height) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addBar(this, barStyle, barRepeatDirection, centerX, centerY, width, height);
	}

	/**
	 * Unlike the other symbol adders, a beam also carries a staff line, a staff index, a slope and
	 * a thickness, so it is tied to a particular staff position.
	 */
	public final void addBeam(MusicPlacement placement, int line, int staffIndex, MusicBeamSlope slope, float centerX, float centerY, float width, float height, float thickness) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addBeam(this, placement, line, staffIndex, slope, centerX, centerY, width, height, thickness);
	}

	/**
	 * This is the only adder that declares InvalidObjectException, which applies to the supplied
	 * InputCharacter.
	 */
	public final void addCharacter(InputCharacter character, float centerX, float centerY, float width, float height) throws NullPointerException, InvalidObjectException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addCharacter(this, character, centerX, centerY, width, height);
	}

	/**
	 * Besides the box, a clef takes an octave shift and a scale.
	 */
	public final void addClef(MusicClefSymbol clefSymbol, int octaveShift, float centerX, float centerY, float width, float height, float scale) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addClef(this, clefSymbol, octaveShift, centerX, centerY, width, height, scale);
	}

	public final void addDecoration(MusicDecorationSymbol decorationSymbol, MusicPlacement placement, float centerX, float centerY, float width, float height) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addDecoration(this, decorationSymbol, placement, centerX, centerY, width, height);
	}

	/**
	 * Takes a plain count instead of an enum, so it declares no NullPointerException.
	 */
	public final void addDots(int count, float centerX, float centerY, float width, float height) throws IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addDots(this, count, centerX, centerY, width, height);
	}

	public final void addHead(MusicHeadType headType, float centerX, float centerY, float width, float height) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addHead(this, headType, centerX, centerY, width, height);
	}

	/**
	 * Needs only a box, because a ledger line has no type to choose.
	 */
	public final void addLedgerLine(float centerX, float centerY, float width, float height) throws IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addLedgerLine(this, centerX, centerY, width, height);
	}

	public final void addRest(MusicRestType restType, float centerX, float centerY, float width, float height) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addRest(this, restType, centerX, centerY, width, height);
	}

	/**
	 * Describes the staff by its line count, top coordinate and line spacing, not by a bounding
	 * box.
	 */
	public final void addStaff(int lineCount, float top, float lineSpacing) throws IllegalStateException, IllegalArgumentException {
		iMusicDocumentInvoker.addStaff(this, lineCount, top, lineSpacing);
	}

	public final void addStem(MusicStemType stemType, float centerX, float centerY, float width, float height) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addStem(this, stemType, centerX, centerY, width, height);
	}

	/**
	 * Four overloads accept the same stroke in different forms: as an IFloatStroke, or as parallel
	 * x and y arrays with optional offsets.
	 */
	public final void addStroke(IFloatStroke stroke) throws IllegalStateException, NullPointerException {
		iMusicDocumentInvoker.addStroke(this, stroke);
	}

	/**
	 * This form gives x and y separate offsets and lengths, as well as a shared point count.
	 */
	public final void addStroke(final float[] xPoints, int xOffset, int xLength, final float[] yPoints, int yOffset, int yLength, int length) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addStroke(this, xPoints, xOffset, xLength, yPoints, yOffset, yLength, length);
	}

	/**
	 * Shares a single point count between x and y, each read from its own offset.
	 */
	public final void addStroke(final float[] xPoints, int xOffset, final float[] yPoints, int yOffset, int length) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addStroke(this, xPoints, xOffset, yPoints, yOffset, length);
	}

	/**
	 * Passes the whole arrays without offsets.
	 */
	public final void addStroke(final float[] xPoints, final float[] yPoints) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addStroke(this, xPoints, yPoints);
	}

	public final void addTieOrSlur(MusicPlacement placement, float centerX, float centerY, float width, float height) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addTieOrSlur(this, placement, centerX, centerY, width, height);
	}

	public final void addTimeSignature(MusicTimeSignatureType timeSignatureType, float centerX, float centerY, float width, float height) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addTimeSignature(this, timeSignatureType, centerX, centerY, width, height);
	}

	public final void addTupletBracket(MusicTupletBracketType tupletBracketType, float centerX, float centerY, float width, float height) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		iMusicDocumentInvoker.addTupletBracket(this, tupletBracketType, centerX, centerY, width, height);
	}

	/**
	 * Clears the document through the invoker; no state on the Java side needs resetting.
	 */
	public final void clear() throws IllegalStateException {
		iMusicDocumentInvoker.clear(this);
	}

	/**
	 * Identifies a component by index and is paired with undeleteComponentAt, which takes the same
	 * kind of index. An index out of range is declared to throw IndexOutOfBoundsException.
	 */
	public final void deleteComponentAt(int index) throws IllegalStateException, IndexOutOfBoundsException {
		iMusicDocumentInvoker.deleteComponentAt(this, index);
	}

	/**
	 * Reading the result may create a new native object, which is why this call can throw
	 * LimitExceededException.
	 */
	public final MusicScore getScore() throws IllegalStateException, LimitExceededException {
		return iMusicDocumentInvoker.getScore(this);
	}

	/**
	 * Use getScratchOutCount to bound the index when iterating. Each call returns a
	 * MusicScratchOut and can hit the element limit.
	 */
	public final MusicScratchOut getScratchOutAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException {
		return iMusicDocumentInvoker.getScratchOutAt(this, index);
	}

	public final int getScratchOutCount() throws IllegalStateException {
		return iMusicDocumentInvoker.getScratchOutCount(this);
	}

	public final void undeleteComponentAt(int index) throws IllegalStateException, IndexOutOfBoundsException {
		iMusicDocumentInvoker.undeleteComponentAt(this, index);
	}

}
