package com.evtatec.shape;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.shape.ServiceInitializer;

/**
 * A group of strokes of a shape document that is recognized as one shape.
 */
public final class ShapeSegment extends EngineObject
{
  static
  {
    ServiceInitializer.initialize();
  }

  ShapeSegment(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
}
