/*
 * Builds the two lookup tables the music wrappers depend on, by mapping native music object type
 * codes to their Java classes in EngineObjectFactory and native music error codes to exception
 * classes in ExceptionFactory. All registration happens once, in the static initializer, the first
 * time this class is initialized. Calls such as IMusicTupletInvoker.getBracketAt rely on these
 * entries to turn a native handle into a MusicTupletBracket or MusicAnnotation, so registration
 * has to run before such objects are created.
 */
package com.evtatec.internal.music;

import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.ExceptionFactory;

public final class ServiceInitializer {
	static {
		int vo;
		vo = VO_MUSIC_T.VO_MusicDocument.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicDocument"));
		vo = VO_MUSIC_T.VO_MusicAlphabetKnowledge.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicAlphabetKnowledge"));
		vo = VO_MUSIC_T.VO_MusicGrammar.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicGrammar"));
		vo = VO_MUSIC_T.VO_MusicRecognizer.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicRecognizer"));
		vo = VO_MUSIC_T.VO_MusicScore.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicScore"));
		vo = VO_MUSIC_T.VO_MusicPart.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicPart"));
		vo = VO_MUSIC_T.VO_MusicElement.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicElement"));
		vo = VO_MUSIC_T.VO_MusicDecoration.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicDecoration"));
		vo = VO_MUSIC_T.VO_MusicBar.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicBar"));
		vo = VO_MUSIC_T.VO_MusicClef.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicClef"));
		vo = VO_MUSIC_T.VO_MusicAccidental.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicAccidental"));
		vo = VO_MUSIC_T.VO_MusicKeySignature.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicKeySignature"));
		vo = VO_MUSIC_T.VO_MusicAnnotation.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicAnnotation"));
		vo = VO_MUSIC_T.VO_MusicTimeSignature.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicTimeSignature"));
		vo = VO_MUSIC_T.VO_MusicNote.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicNote"));
		vo = VO_MUSIC_T.VO_MusicHead.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicHead"));
		vo = VO_MUSIC_T.VO_MusicStem.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicStem"));
		vo = VO_MUSIC_T.VO_MusicBeam.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicBeam"));
		vo = VO_MUSIC_T.VO_MusicDots.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicDots"));
		vo = VO_MUSIC_T.VO_MusicTie.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicTie"));
		vo = VO_MUSIC_T.VO_MusicSlur.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicSlur"));
		vo = VO_MUSIC_T.VO_MusicLedgerLine.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicLedgerLine"));
		vo = VO_MUSIC_T.VO_MusicRest.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicRest"));
		vo = VO_MUSIC_T.VO_MusicChord.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicChord"));
		vo = VO_MUSIC_T.VO_MusicScratchOut.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicScratchOut"));
		vo = VO_MUSIC_T.VO_MusicArpeggiate.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicArpeggiate"));
		vo = VO_MUSIC_T.VO_MusicTuplet.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicTuplet"));
		vo = VO_MUSIC_T.VO_MusicTupletBracket.getValue();
		EngineObjectFactory.register(vo, classForName("com.evtatec.music.MusicTupletBracket"));
		// Error codes come from VO_MUSIC_ERR and map to exception classes, so ExceptionFactory can
		// raise a specific exception for a missing alphabet knowledge, grammar or staff.
		vo = VO_MUSIC_ERR.VO_MISSING_MUSIC_ALPHABET_KNOWLEDGE.getValue();
		ExceptionFactory.register(vo, classForName("com.evtatec.music.MissingMusicAlphabetKnowledgeException"));
		vo = VO_MUSIC_ERR.VO_MISSING_MUSIC_GRAMMAR.getValue();
		ExceptionFactory.register(vo, classForName("com.evtatec.music.MissingMusicGrammarException"));
		vo = VO_MUSIC_ERR.VO_MISSING_MUSIC_STAFF.getValue();
		ExceptionFactory.register(vo, classForName("com.evtatec.music.MissingMusicStaffException"));
	}

	/**
	 * Intentionally empty: calling a static method forces class initialization, which runs the
	 * static block above exactly once per class loader; later calls do nothing.
	 */
	public static final void initialize() {
	}

	/**
	 * A NoClassDefFoundError thrown here during the static block propagates as is, because it is
	 * an Error, and leaves this class unusable afterwards.
	 */
	static Class classForName(String paramString)
	{
		try
		{
			return Class.forName(paramString);
		}
		catch (ClassNotFoundException localClassNotFoundException)
		{
			throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(localClassNotFoundException));
		}
	}
}
