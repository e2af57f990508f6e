package com.evtatec.shape;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.shape.ServiceInitializer;

/**
 * A geometric primitive of a recognized shape, such as a line or an arc.
 */
public final class ShapePrimitive extends EngineObject
{
  static
  {
    ServiceInitializer.initialize();
  }

  ShapePrimitive(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
}
