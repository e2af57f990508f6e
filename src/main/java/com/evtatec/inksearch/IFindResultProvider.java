package com.evtatec.inksearch;

/**
 * An interface which helps to get the result of an inksearch engine object.
 * 
 * @see com.evtatec.engine.IRunnable
 */
public interface IFindResultProvider extends com.evtatec.engine.IEngineObject
{
  /**
   * @return An {@link com.evtatec.inksearch.FindResult} instance, or <code>null</code>.
   * @throws IllegalStateException
   *           The <code>IFindResultProvider</code> object is invalid.
   * @throws com.evtatec.engine.LimitExceededException
   *           No more object can be created because a licensed limit has been reached.
   */
  public com.evtatec.inksearch.FindResult getResult() throws IllegalStateException, com.evtatec.engine.LimitExceededException;
}
