package com.evtatec.engine;

/**
 * The history of the changes made to a versionable object, as its getHistoryManager method
 * returns it.
 */
public final class HistoryManager extends EngineObject
{
  HistoryManager(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
}
