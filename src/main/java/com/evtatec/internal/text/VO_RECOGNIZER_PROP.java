/*
 * Defines the recognizer property identifiers as type-safe enum constants, built in a fixed order
 * in the static block.
 */
package com.evtatec.internal.text;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_RECOGNIZER_PROP extends TypeSafeEnum
{
  public static final VO_RECOGNIZER_PROP VO_CHAR_CANDIDATE_LIST_SIZE;
  public static final VO_RECOGNIZER_PROP VO_DISCARD_ACCENTUATION_VARIATIONS;
  public static final VO_RECOGNIZER_PROP VO_DISCARD_CASE_VARIATIONS;
  public static final VO_RECOGNIZER_PROP VO_ENABLE_ALIEN_CHARACTERS;
  public static final VO_RECOGNIZER_PROP VO_ENABLE_OUT_OF_LEXICON;
  public static final VO_RECOGNIZER_PROP VO_ENABLE_ROTATED_TEXT;
  public static final VO_RECOGNIZER_PROP VO_ENABLE_TRANSLITERATION;
  public static final VO_RECOGNIZER_PROP VO_GLYPH_DISTORTION;
  public static final VO_RECOGNIZER_PROP VO_HALF_WIDTH_FULL_WIDTH_SCHEME;
  public static final VO_RECOGNIZER_PROP VO_OVERRIDE_ACCENTUATION_SCHEME;
  public static final VO_RECOGNIZER_PROP VO_OVERRIDE_CASING_SCHEME;
  public static final VO_RECOGNIZER_PROP VO_SPELLING_DISTORTION;
  public static final VO_RECOGNIZER_PROP VO_TEXT_CANDIDATE_LIST_SIZE;
  public static final VO_RECOGNIZER_PROP VO_WORD_CANDIDATE_LIST_SIZE;
  private static final long serialVersionUID = 1L;

  // construction order determines the values of the implicitly numbered entries
  static
  {
	  // The first identifier packs the recognizer type value into the upper 16 bits and 1 into the
	  // lower bits. For example, a type value of 2 would give (2 << 16) + 1 = 131073.
	  VO_CHAR_CANDIDATE_LIST_SIZE = new VO_RECOGNIZER_PROP((VO_TEXT_T.VO_Recognizer.getValue() << 16) + 1);
	  VO_WORD_CANDIDATE_LIST_SIZE = new VO_RECOGNIZER_PROP();
	  VO_TEXT_CANDIDATE_LIST_SIZE = new VO_RECOGNIZER_PROP();
	  VO_DISCARD_CASE_VARIATIONS = new VO_RECOGNIZER_PROP();
	  // This entry takes an explicit value instead of the implicit numbering, so the entries after
	  // it are numbered from it rather than from the entry before it. Inserting or reordering
	  // lines changes their values.
	  VO_OVERRIDE_CASING_SCHEME = new VO_RECOGNIZER_PROP(19726342);
	  VO_OVERRIDE_ACCENTUATION_SCHEME = new VO_RECOGNIZER_PROP();
	  VO_DISCARD_ACCENTUATION_VARIATIONS = new VO_RECOGNIZER_PROP();
	  VO_GLYPH_DISTORTION = new VO_RECOGNIZER_PROP();
	  VO_SPELLING_DISTORTION = new VO_RECOGNIZER_PROP();
	  VO_ENABLE_OUT_OF_LEXICON = new VO_RECOGNIZER_PROP();
	  VO_ENABLE_ROTATED_TEXT = new VO_RECOGNIZER_PROP();
	  VO_ENABLE_TRANSLITERATION = new VO_RECOGNIZER_PROP();
	  VO_HALF_WIDTH_FULL_WIDTH_SCHEME = new VO_RECOGNIZER_PROP();
	  VO_ENABLE_ALIEN_CHARACTERS = new VO_RECOGNIZER_PROP();
  }

  /**
   * The no-argument constructor leaves the value to the implicit numbering in TypeSafeEnum.
   */
  private VO_RECOGNIZER_PROP()
  {
  }

  private VO_RECOGNIZER_PROP(int value)
  {
    super(value);
  }
}
