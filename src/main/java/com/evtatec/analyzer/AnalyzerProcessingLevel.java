package com.evtatec.analyzer;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * How far an analyzer takes its analysis of a document.
 */
public final class AnalyzerProcessingLevel extends TypeSafeEnum
{
  private static final long serialVersionUID = 1;

  /**
   * Classifies the strokes and groups the text strokes into lines.
   */
  public static final AnalyzerProcessingLevel TEXTLINE = new AnalyzerProcessingLevel();

  private AnalyzerProcessingLevel()
  {
  }
}
