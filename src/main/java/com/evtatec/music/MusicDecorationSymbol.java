/*
 * Defines the closed set of decoration symbols as type-safe enum constants: three fermata shapes,
 * articulation marks, ornaments such as mordents, trills and turns, and bowing marks. Each
 * constant is a separate instance created once, when the class initializes. Callers pass one of
 * them to MusicDocument.addDecoration to describe a decoration they have placed in the document.
 */
package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * This type is managed in a type-safe enum with the following properties.
 */
public final class MusicDecorationSymbol extends TypeSafeEnum {
	/**
	 * Serialization version for this class; changing it makes previously serialized constants
	 * incompatible with this class.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * The constants are created in declaration order during class initialization, so they all
	 * exist before any caller can read them.
	 */
	public static final MusicDecorationSymbol NORMAL_FERMATA = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol ANGLED_FERMATA = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol SQUARE_FERMATA = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol ACCENT = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol STACCATO = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol TENUTO = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol STACCATISSIMO = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol STRONG_ACCENT_UP = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol MORDENT = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol TRILL_MARK = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol INVERTED_MORDENT = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol INVERTED_TURN = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol TURN = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol UP_BOW = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol STOPPED = new MusicDecorationSymbol();

	public static final MusicDecorationSymbol DOWN_BOW = new MusicDecorationSymbol();

}
