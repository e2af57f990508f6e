/*
 * Type-safe ids of the analyzer module's three native interfaces, which the invokers pass to
 * Library.getInterface.
 */
package com.evtatec.internal.analyzer;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Interfaces of the analyzer module.
 */
public final class VO_ANALYZER_I extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  /**
   * Only VO_IAnalyzer is given a value, 3650; the other two take theirs from TypeSafeEnum's
   * no-argument constructor.
   */
  public static final VO_ANALYZER_I VO_IAnalyzer = new VO_ANALYZER_I(3650);
  public static final VO_ANALYZER_I VO_IAnalyzerDocument = new VO_ANALYZER_I();
  public static final VO_ANALYZER_I VO_IAnalyzerTextLine = new VO_ANALYZER_I();

  private VO_ANALYZER_I()
  {
  }

  private VO_ANALYZER_I(int value)
  {
    super(value);
  }
}
