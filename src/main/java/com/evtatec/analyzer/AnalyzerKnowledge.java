package com.evtatec.analyzer;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.analyzer.ServiceInitializer;

/**
 * What an analyzer knows about the layout of handwritten pages, as an analyzer knowledge
 * resource file holds it.
 */
public final class AnalyzerKnowledge extends EngineObject
{
  static
  {
    ServiceInitializer.initialize();
  }

  AnalyzerKnowledge(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
}
