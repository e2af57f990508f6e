/*
 * Exposes a recognized key signature as a MusicElement. Its accidentals can be read by index and
 * count. Its signature is copied out of a native structure into a MusicKeySignatureData value.
 */
package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.music.IMusicKeySignatureInvoker;
import com.evtatec.internal.music.voMusicKeySignatureData;

public final class MusicKeySignature extends MusicElement {

	private static final IMusicKeySignatureInvoker iMusicKeySignatureInvoker = new IMusicKeySignatureInvoker();

	MusicKeySignature(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
		super(engine, nativeReference);
	}

	/**
	 * Valid indices are bounded by getAccidentalCount. Each call may create a new native-backed
	 * object, which is why it can throw LimitExceededException.
	 */
	public final MusicAccidental getAccidentalAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException {
		return iMusicKeySignatureInvoker.getAccidentalAt(this, index);
	}

	public final int getAccidentalCount() throws IllegalStateException {
		return iMusicKeySignatureInvoker.getAccidentalCount(this);
	}

	public final MusicKeySignatureData getSignature() throws IllegalStateException {
		voMusicKeySignatureData queriedSignature = iMusicKeySignatureInvoker.getSignature(this);
		// Copies fifths and cancel into a new value object, so later changes on the native side do
		// not affect it.
		return new MusicKeySignatureData(queriedSignature.fifths.get(), queriedSignature.cancel.get());
	}

}
