package com.evtatec.inksearch;

/**
 * The result of a finding operation by a {@link com.evtatec.inksearch.Finder} engine object.
 * 
 * @see com.evtatec.inksearch.Finder
 */
public final class FindResult extends com.evtatec.engine.EngineObject
{
  /**
   * One invoker is shared by every FindResult; each call passes the target result as its first
   * argument.
   */
  private static final com.evtatec.internal.inksearch.IFindResultInvoker iFindResultInvoker = new com.evtatec.internal.inksearch.IFindResultInvoker();

  /**
   * Package-private: a FindResult is not created directly but returned by a Finder after it runs.
   */
  FindResult(final com.evtatec.engine.Engine parent, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }

  /**
   * Returns the find score of the result globally.
   * 
   * @return The global score.
   * @throws IllegalStateException
   *           The <code>FindResult</code> instance is invalid.
   */
  public final float getGlobalScore() throws IllegalStateException
  {
    return iFindResultInvoker.getGlobalScore(this);
  }

  /**
   * Returns an iterator visiting the matching occurrences in the <code>FindResult</code>.
   * 
   * @return The result occurrence {@link com.evtatec.inksearch.OccurrenceIterator} instance.
   * @throws IllegalStateException
   *           The <code>FindResult</code> instance is invalid.
   * @throws com.evtatec.engine.LimitExceededException
   *           No more object can be created because a licensed limit has been reached.
   * @throws com.evtatec.engine.OutOfMemoryException
   *           There is not enough memory to create the result occurrence {@link com.evtatec.inksearch.OccurrenceIterator} instance.
   */
  public final com.evtatec.inksearch.OccurrenceIterator getOccurrences() throws IllegalStateException, com.evtatec.engine.LimitExceededException, com.evtatec.engine.OutOfMemoryException
  {
    // Creates an engine object, so it can hit the licensed object limit and throw
    // LimitExceededException.
    return iFindResultInvoker.getOccurrences(this);
  }
}
