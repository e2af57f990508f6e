package com.evtatec.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;

/**
 * Base of the engine objects that work on handwriting with attached resources, such as
 * indexers.
 */
public abstract class HandwritingContext extends EngineObject
{
  protected HandwritingContext(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
}
