/*
 * Abstract base shared by the binary query types; loading it runs the inksearch service
 * initialization before any query object is built.
 */
package com.evtatec.inksearch;

/**
 * A query engine object.
 * 
 * @see com.evtatec.inksearch.Finder
 * @see com.evtatec.inksearch.FindResult
 */
public abstract class Query extends com.evtatec.engine.EngineObject
{
  static
  {
    com.evtatec.internal.inksearch.ServiceInitializer.initialize();
  }

  /**
   * Package-private, so only classes in this package can subclass it.
   */
  Query(final com.evtatec.engine.Engine parent, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }
}
