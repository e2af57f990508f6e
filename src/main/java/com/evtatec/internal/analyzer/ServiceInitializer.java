package com.evtatec.internal.analyzer;

import com.evtatec.analyzer.Analyzer;
import com.evtatec.analyzer.AnalyzerDocument;
import com.evtatec.analyzer.AnalyzerKnowledge;
import com.evtatec.analyzer.AnalyzerTextLine;
import com.evtatec.internal.engine.EngineObjectFactory;

/**
 * Binds the analyzer module's types to their Java classes, once, when this class is
 * initialized.
 */
public final class ServiceInitializer
{
  private ServiceInitializer()
  {
    // hidden
  }

  /**
   * Has no body: calling it is enough to run the static block below once.
   */
  public static final void initialize()
  {
    // nothing to do
  }

  static
  {
    EngineObjectFactory.register(VO_ANALYZER_T.VO_AnalyzerKnowledge.getValue(), AnalyzerKnowledge.class);
    EngineObjectFactory.register(VO_ANALYZER_T.VO_Analyzer.getValue(), Analyzer.class);
    EngineObjectFactory.register(VO_ANALYZER_T.VO_AnalyzerDocument.getValue(), AnalyzerDocument.class);
    EngineObjectFactory.register(VO_ANALYZER_T.VO_AnalyzerTextLine.getValue(), AnalyzerTextLine.class);
  }
}
