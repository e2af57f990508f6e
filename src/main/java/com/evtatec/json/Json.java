package com.evtatec.json;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;

/**
 * A JSON value held by the engine, such as the metadata of a document.
 */
public final class Json extends EngineObject
{
  Json(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
}
