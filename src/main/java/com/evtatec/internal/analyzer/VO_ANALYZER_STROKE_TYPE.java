/*
 * The kinds of stroke the analyzer can report, given as type-safe int codes.
 * IAnalyzerDocumentInvoker.getStrokeTypeAt returns such a code for the stroke at an index.
 */
package com.evtatec.internal.analyzer;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * What the analyzer found a stroke to be.
 */
public final class VO_ANALYZER_STROKE_TYPE extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  /**
   * Only UNKNOWN is given an explicit value, 0. The seven constants after it use the no-argument
   * constructor, so their values come from TypeSafeEnum.
   */
  public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_UNKNOWN = new VO_ANALYZER_STROKE_TYPE(0);
  public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_TEXT = new VO_ANALYZER_STROKE_TYPE();
  public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_NON_TEXT = new VO_ANALYZER_STROKE_TYPE();
  public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_UNDERLINE = new VO_ANALYZER_STROKE_TYPE();
  public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_TABLE = new VO_ANALYZER_STROKE_TYPE();
  public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_SHAPE = new VO_ANALYZER_STROKE_TYPE();
  public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_CORRECTION = new VO_ANALYZER_STROKE_TYPE();
  public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_ERASED_TEXT = new VO_ANALYZER_STROKE_TYPE();

  private VO_ANALYZER_STROKE_TYPE()
  {
  }

  private VO_ANALYZER_STROKE_TYPE(int value)
  {
    super(value);
  }
}
