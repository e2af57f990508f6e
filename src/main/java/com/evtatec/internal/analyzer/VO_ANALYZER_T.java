/*
 * Native type ids of the analyzer module's four object kinds. ServiceInitializer registers each of
 * them with EngineObjectFactory, and getTextLineAt passes VO_AnalyzerTextLine when it wraps a text
 * line.
 */
package com.evtatec.internal.analyzer;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Native types of the analyzer module.
 */
public final class VO_ANALYZER_T extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  /**
   * Only VO_AnalyzerKnowledge is given a value, 3600; the other three use the no-argument
   * constructor.
   */
  public static final VO_ANALYZER_T VO_AnalyzerKnowledge = new VO_ANALYZER_T(3600);
  public static final VO_ANALYZER_T VO_Analyzer = new VO_ANALYZER_T();
  public static final VO_ANALYZER_T VO_AnalyzerDocument = new VO_ANALYZER_T();
  public static final VO_ANALYZER_T VO_AnalyzerTextLine = new VO_ANALYZER_T();

  private VO_ANALYZER_T()
  {
  }

  private VO_ANALYZER_T(int value)
  {
    super(value);
  }
}
