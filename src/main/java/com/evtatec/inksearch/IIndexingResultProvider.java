package com.evtatec.inksearch;

/**
 * An interface which helps to get the result of an inksearch engine object capable of indexing.
 * 
 * @see com.evtatec.engine.IRunnable
 */
public interface IIndexingResultProvider extends com.evtatec.engine.IEngineObject
{
  /**
   * @return An {@link com.evtatec.inksearch.Index} instance, or <code>null</code>.
   * @throws IllegalStateException
   *           The <code>IIndexingResultProvider</code> object is invalid.
   * @throws com.evtatec.engine.LimitExceededException
   *           No more object can be created because a licensed limit has been reached.
   */
  public com.evtatec.inksearch.Index getResult() throws IllegalStateException, com.evtatec.engine.LimitExceededException;
}
