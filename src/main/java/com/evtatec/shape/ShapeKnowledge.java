package com.evtatec.shape;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.shape.ServiceInitializer;

/**
 * The shapes a shape recognizer and a shape beautifier know, as a shape knowledge resource file holds them.
 */
public final class ShapeKnowledge extends EngineObject
{
  static
  {
    ServiceInitializer.initialize();
  }

  ShapeKnowledge(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
}
