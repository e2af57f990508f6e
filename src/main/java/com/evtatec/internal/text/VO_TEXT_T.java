/*
 * Type codes of the text module as TypeSafeEnum values, starting from the explicit 300 of
 * VO_Resource. The text ServiceInitializer registers seven of them with their Java classes, the
 * invokers use two of them to fix the wrapper type, and VO_Resource shifted left 16 bits gives the
 * first resource property id.
 */
package com.evtatec.internal.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Native types of the text module. VO_Recognizer must stay 301: the recognizer property ids are built from it.
 */
public final class VO_TEXT_T extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final VO_TEXT_T VO_Resource = new VO_TEXT_T(300);
  /**
   * The later entries take their codes from their position, so new entries go only at the end.
   */
  public static final VO_TEXT_T VO_Recognizer = new VO_TEXT_T();
  public static final VO_TEXT_T VO_AlphabetKnowledge = new VO_TEXT_T();
  public static final VO_TEXT_T VO_LinguisticKnowledge = new VO_TEXT_T();
  public static final VO_TEXT_T VO_Vocabulary = new VO_TEXT_T();
  public static final VO_TEXT_T VO_StructuredInputRecognizer = new VO_TEXT_T();
  public static final VO_TEXT_T VO_RecognitionResult = new VO_TEXT_T();
  public static final VO_TEXT_T VO_CandidateIterator = new VO_TEXT_T();
  public static final VO_TEXT_T VO_SegmentIterator = new VO_TEXT_T();

  private VO_TEXT_T()
  {
  }

  private VO_TEXT_T(int value)
  {
    super(value);
  }
}
