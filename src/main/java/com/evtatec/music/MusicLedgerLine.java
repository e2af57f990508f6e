/*
 * Recognized ledger line element that adds nothing to MusicElement.
 */
package com.evtatec.music;

import com.evtatec.engine.Engine;

public final class MusicLedgerLine extends MusicElement {
	MusicLedgerLine(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
		super(engine, nativeReference);
	}

}
