/*
 * Interface ids of the text module as TypeSafeEnum values. Only VO_IStructuredInputRecognizer has
 * an explicit code, 350. The invokers read VO_IStructuredInputRecognizer and VO_IRecognitionResult
 * to find interface tables.
 */
package com.evtatec.internal.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Interfaces of the text module.
 */
public final class VO_TEXT_I extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final VO_TEXT_I VO_IStructuredInputRecognizer = new VO_TEXT_I(350);
  /**
   * These entries have no explicit code, so their values depend on their place in this list.
   */
  public static final VO_TEXT_I VO_IRecognitionResult = new VO_TEXT_I();
  public static final VO_TEXT_I VO_ICandidateIterator = new VO_TEXT_I();
  public static final VO_TEXT_I VO_ISegmentIterator = new VO_TEXT_I();
  public static final VO_TEXT_I VO_IWordIterator = new VO_TEXT_I();
  public static final VO_TEXT_I VO_ITagIterator = new VO_TEXT_I();

  private VO_TEXT_I()
  {
  }

  private VO_TEXT_I(int value)
  {
    super(value);
  }
}
