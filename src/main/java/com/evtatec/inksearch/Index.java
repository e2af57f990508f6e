package com.evtatec.inksearch;

/**
 * An index engine object.
 * <p>
 * An <code>Index</code> is the result of an indexing process by an {@link com.evtatec.inksearch.Indexer} engine object.
 * </p>
 * 
 * @see com.evtatec.inksearch.Indexer
 */
public final class Index extends com.evtatec.engine.EngineObject
{
  /**
   * No public factory exists here; Index instances come back from Indexer.getResult after an
   * indexing run.
   */
  Index(final com.evtatec.engine.Engine parent, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }
}
