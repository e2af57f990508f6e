package com.evtatec.analyzer;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.analyzer.IAnalyzerTextLineInvoker;
import com.evtatec.internal.analyzer.ServiceInitializer;
import com.evtatec.text.RecognitionResult;

/**
 * A line of text that an analyzer found in a document, with its recognition result.
 */
public final class AnalyzerTextLine extends EngineObject
{
  private static final IAnalyzerTextLineInvoker iAnalyzerTextLineInvoker = new IAnalyzerTextLineInvoker();

  static
  {
    ServiceInitializer.initialize();
  }

  AnalyzerTextLine(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Returns the recognition result of this line.
   */
  public final RecognitionResult getResult() throws IllegalStateException
  {
    return iAnalyzerTextLineInvoker.getResult(this);
  }
}
