/*
 * Exposes a recognized note and what is attached to it: accidental, head, stem, dots, decorations,
 * ledger lines, and beams, slurs, ties and tuplets that start or stop at the note. It can also
 * report pitch, duration, line and time modification. Most getters forward to a shared invoker.
 * Pitch and time modification arrive as native structures and are converted into value objects.
 * That conversion maps raw step and type codes to enum constants through classes that are loaded
 * by name and cached in static fields on first use.
 */
package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.music.IMusicNoteInvoker;
import com.evtatec.internal.music.voMusicPitchData;
import com.evtatec.internal.music.voMusicTimeModificationData;

public final class MusicNote extends MusicElement {

	/**
	 * A single invoker serves every MusicNote, and each call passes the target note.
	 */
	private static final IMusicNoteInvoker iMusicNoteInvoker = new IMusicNoteInvoker();

	MusicNote(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
		super(engine, nativeReference);
	}

	public final MusicAccidental getAccidental() throws IllegalStateException, LimitExceededException {
		return iMusicNoteInvoker.getAccidental(this);
	}

	/**
	 * The beam-type getter and each pair of indexed slur, decoration and ledger-line getters have
	 * a matching count method that bounds the valid indices.
	 */
	public final MusicBeamType getBeamTypeAt(int index) throws IllegalStateException, IndexOutOfBoundsException {
		return iMusicNoteInvoker.getBeamTypeAt(this, index);
	}

	public final int getBeamTypeCount() throws IllegalStateException {
		return iMusicNoteInvoker.getBeamTypeCount(this);
	}

	public final MusicDecoration getDecorationAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException {
		return iMusicNoteInvoker.getDecorationAt(this, index);
	}

	public final int getDecorationCount() throws IllegalStateException {
		return iMusicNoteInvoker.getDecorationCount(this);
	}

	public final MusicDots getDots() throws IllegalStateException, LimitExceededException {
		return iMusicNoteInvoker.getDots(this);
	}

	/**
	 * The multiplier is passed straight through to the native duration query; this class does no
	 * scaling of its own.
	 */
	public final int getDuration(int multiplier) throws IllegalStateException {
		return iMusicNoteInvoker.getDuration(this, multiplier);
	}

	public final MusicHead getHead() throws IllegalStateException, LimitExceededException {
		return iMusicNoteInvoker.getHead(this);
	}

	public final MusicLedgerLine getLedgerLineAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException {
		return iMusicNoteInvoker.getLedgerLineAt(this, index);
	}

	public final int getLedgerLineCount() throws IllegalStateException {
		return iMusicNoteInvoker.getLedgerLineCount(this);
	}

	public final int getLine() throws IllegalStateException {
		return iMusicNoteInvoker.getLine(this);
	}

	public final MusicPitchData getPitch() throws IllegalStateException {
		voMusicPitchData queriedPitch = iMusicNoteInvoker.getPitch(this);
		// The step enum class is loaded on the first call only. Concurrent first calls may each
		// load it, but Class.forName returns the same Class for the same loader, so the cached
		// value is identical either way.
		if (pitchStepClass == null) {
			pitchStepClass = loadClass("com.evtatec.music.MusicPitchStep");
		}
		// TypeSafeEnum.valueOf returns an array of matches for the raw step code, and the first
		// entry is used. Octave and alteration are copied as plain numbers.
		return new MusicPitchData((MusicPitchStep)TypeSafeEnum.valueOf(pitchStepClass, queriedPitch.step.get())[0], queriedPitch.octave.get(), queriedPitch.alteration.get());
	}

	/**
	 * Beams, ties and tuplets come as start and stop getters that return a single object, while
	 * slurs use indexed start and stop getters with counts, since several can begin or end on one
	 * note.
	 */
	public final MusicBeam getStartBeam() throws IllegalStateException, LimitExceededException {
		return iMusicNoteInvoker.getStartBeam(this);
	}

	public final MusicSlur getStartSlurAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException {
		return iMusicNoteInvoker.getStartSlurAt(this, index);
	}

	public final int getStartSlurCount() throws IllegalStateException {
		return iMusicNoteInvoker.getStartSlurCount(this);
	}

	public final MusicTie getStartTie() throws IllegalStateException, LimitExceededException {
		return iMusicNoteInvoker.getStartTie(this);
	}

	public final MusicTuplet getStartTuplet() throws IllegalStateException, LimitExceededException {
		return iMusicNoteInvoker.getStartTuplet(this);
	}

	public final MusicStem getStem() throws IllegalStateException, LimitExceededException {
		return iMusicNoteInvoker.getStem(this);
	}

	public final MusicBeam getStopBeam() throws IllegalStateException, LimitExceededException {
		return iMusicNoteInvoker.getStopBeam(this);
	}

	public final MusicSlur getStopSlurAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException {
		return iMusicNoteInvoker.getStopSlurAt(this, index);
	}

	public final int getStopSlurCount() throws IllegalStateException {
		return iMusicNoteInvoker.getStopSlurCount(this);
	}

	public final MusicTie getStopTie() throws IllegalStateException, LimitExceededException {
		return iMusicNoteInvoker.getStopTie(this);
	}

	public final MusicTuplet getStopTuplet() throws IllegalStateException, LimitExceededException {
		return iMusicNoteInvoker.getStopTuplet(this);
	}

	public final MusicTimeModificationData getTimeModification() throws IllegalStateException {
		voMusicTimeModificationData queriedTimeModification = iMusicNoteInvoker.getTimeModification(this);
		// A null from the invoker is passed through as null before any enum lookup, so callers
		// must check the result.
		if (queriedTimeModification == null) {
			return null;
		}
		if (timeModificationTypeClass == null) {
			timeModificationTypeClass = loadClass("com.evtatec.music.MusicTimeModificationType");
		}
		// Converts the raw type code to a MusicTimeModificationType in the same way getPitch
		// converts the step, then copies the actual, normal and dots counts.
		return new MusicTimeModificationData((MusicTimeModificationType)TypeSafeEnum.valueOf(timeModificationTypeClass, queriedTimeModification.type.get())[0], queriedTimeModification
				.actual.get(), queriedTimeModification.normal.get(), queriedTimeModification.dots.get());
	}

	public final MusicNoteType getType() throws IllegalStateException {
		return iMusicNoteInvoker.getType(this);
	}

	/**
	 * Lazily filled caches of enum classes used by getPitch and getTimeModification; they are null
	 * until the first call that needs them.
	 */
	static Class pitchStepClass;
	static Class timeModificationTypeClass;

	/**
	 * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the cause, so
	 * the getters need not declare a checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException cnfe) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(cnfe);
			throw error;
		}
	}

}
