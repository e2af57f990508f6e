package com.evtatec.engine;

import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.VO_ENGINE_T;

/**
 * An engine object implemented in Java: a listener or handler whose methods the engine calls
 * back. A subclass builds its native callbacks after calling {@link #init()}, then registers
 * them as the functions of the interface it implements.
 */
public class UserObject extends EngineObject
{
  /**
   * @throws NullPointerException if engine is null.
   */
  protected UserObject(final Engine engine) throws NullPointerException
  {
    super(engine);
  }

  /**
   * Creates the native user object standing for this one.
   *
   * @throws IllegalStateException  if the engine has been disposed of.
   * @throws LimitExceededException if no more user object can be created.
   */
  protected final void init() throws IllegalStateException, LimitExceededException
  {
    final long engineReference = getEngine().getNativeReference();
    final long reference = Library.createObject(engineReference, VO_ENGINE_T.VO_UserObject.getValue(), Pointer.NULL);
    if (reference == 0)
      Library.getError(engineReference);
    setNativeReference(reference);
  }

  @Override
  protected void finalize()
  {
    super.finalize();
  }
}
