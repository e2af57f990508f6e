package com.evtatec.engine;

import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.VO_ENGINE_T;
import com.evtatec.internal.engine.voString;

/**
 * A character encoding known to the engine, used to read labels as bytes in that encoding.
 */
public final class Charset extends EngineObject
{
  Charset(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Creates the charset named name, for instance "UTF-32".
   *
   * @throws NullPointerException     if engine or name is null.
   * @throws IllegalStateException    if engine has been disposed of.
   * @throws IllegalArgumentException if the engine knows no charset of that name.
   */
  public static final Charset create(final Engine engine, final String name) throws NullPointerException, IllegalStateException, IllegalArgumentException
  {
    if (engine == null)
      throw new NullPointerException("invalid engine: null is not allowed");
    if (name == null)
      throw new NullPointerException("invalid name: null is not allowed");
    final long engineReference = engine.getNativeReference();
    final long reference = Library.createObject(engineReference, VO_ENGINE_T.VO_Charset.getValue(), new Pointer(voString.valueOf(name)));
    if (reference == 0)
      Library.getError(engineReference);
    return new Charset(engine, reference);
  }
}
