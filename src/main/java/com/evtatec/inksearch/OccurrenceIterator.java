package com.evtatec.inksearch;

/**
 * An iterator visiting the match occurrences in a {@link com.evtatec.inksearch.FindResult} instance.
 * 
 * @see com.evtatec.inksearch.FindResult
 */
public final class OccurrenceIterator extends com.evtatec.engine.Iterator
{
  /**
   * One invoker is shared by all instances; each call passes the target iterator.
   */
  private static final com.evtatec.internal.inksearch.IOccurrenceIteratorInvoker iOccurrenceIteratorInvoker = new com.evtatec.internal.inksearch.IOccurrenceIteratorInvoker();

  /**
   * Package-private: instances come from FindResult.getOccurrences.
   */
  OccurrenceIterator(final com.evtatec.engine.Engine parent, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }

  /**
   * Returns an iterator visiting the characters of the match occurrence identified by this <code>OccurrenceIterator</code> instance.
   * 
   * @return The character {@link com.evtatec.inksearch.OccurrenceCharacterIterator} instance.
   * @throws IllegalStateException
   *           The <code>OccurrenceIterator</code> instance is invalid.
   * @throws com.evtatec.engine.LimitExceededException
   *           No more object can be created because a licensed limit has been reached.
   */
  public final com.evtatec.inksearch.OccurrenceCharacterIterator getCharacters() throws IllegalStateException, com.evtatec.engine.LimitExceededException
  {
    // Creates a new engine object, so it can throw LimitExceededException.
    return iOccurrenceIteratorInvoker.getCharacters(this);
  }

  /**
   * Returns the content of the match occurrence as a series of ranges in its input.
   * 
   * @return The match occurrence {@link com.evtatec.text.InputRange} instance.
   * @throws IllegalStateException
   *           The <code>OccurrenceIterator</code> instance is invalid.
   */
  public final com.evtatec.text.InputRange getInputRange() throws IllegalStateException
  {
    // The native elements are copied into public text types so callers never hold internal
    // structures.
    final com.evtatec.internal.text.voInputRangeElement[] nativeElements = iOccurrenceIteratorInvoker.getInputRange(this);
    // Same length as the native array; an empty result gives an InputRange with no elements.
    final com.evtatec.text.InputRangeElement[] elements = new com.evtatec.text.InputRangeElement[nativeElements.length];
    
    for (int i = 0; i < elements.length; ++i)
    {
      // Each locator copies unit, component and item indices; for example, first (1, 0, 0) with
      // last (1, 0, 4) covers items 0 through 4 of component 0 in unit 1.
      final com.evtatec.text.InputItemLocator firstItemLocator = new com.evtatec.text.InputItemLocator(nativeElements[i].first.unitIndex.get(), nativeElements[i].first.componentIndex.get(), nativeElements[i].first.itemIndex.get());
      final com.evtatec.text.InputItemLocator lastItemLocator = new com.evtatec.text.InputItemLocator(nativeElements[i].last.unitIndex.get(), nativeElements[i].last.componentIndex.get(), nativeElements[i].last.itemIndex.get());
      elements[i] = new com.evtatec.text.InputRangeElement(firstItemLocator, lastItemLocator);
    }
    
    return new com.evtatec.text.InputRange(elements);
  }

  /**
   * Returns the label of the match occurrence identified by this <code>OccurrenceIterator</code> instance.
   * 
   * @return The label of the match occurrence identified by this <code>OccurrenceIterator</code> instance.
   * @throws IllegalStateException
   *           The <code>OccurrenceIterator</code> instance is invalid.
   */
  public final String getLabel() throws IllegalStateException
  {
    // String form of the label; the charset overload returns it as encoded bytes.
    return iOccurrenceIteratorInvoker.getLabel(this);
  }

  /**
   * Returns the label of the match occurrence identified by this <code>OccurrenceIterator</code> instance.
   * <p>
   * The returned label is encoded in the input <code>charset</code>.
   * </p>
   * 
   * @param charset
   *          A character encoding of the label to be returned.
   * @return The label of the match occurrence identified by this <code>OccurrenceIterator</code> instance.
   * @throws NullPointerException
   *           The input <code>charset</code> is <code>null</code>.
   * @throws IllegalStateException
   *           The <code>OccurrenceIterator</code> instance is invalid.
   * @throws com.evtatec.engine.InvalidObjectException
   *           <code>charset</code> references an object which has not the same parent engine instance as this <code>OccurrenceIterator</code> instance, or their
   *           lifetimes do not overlap.
   */
  public final byte[] getLabel(com.evtatec.engine.Charset charset) throws NullPointerException, IllegalStateException, com.evtatec.engine.InvalidObjectException
  {
    // The invoker rejects a null charset or one from another engine, as documented above.
    return iOccurrenceIteratorInvoker.getLabel(this, charset);
  }

  /**
   * Returns the index of the query the match occurrence relates to.
   * 
   * @return The index of the query.
   * @throws IllegalStateException
   *           The <code>OccurrenceIterator</code> instance is invalid.
   */
  public final int getQueryIndex() throws IllegalStateException
  {
    // Reports which query matched this occurrence, so a caller can tell apart the operands of a
    // combined query.
    return iOccurrenceIteratorInvoker.getQueryIndex(this);
  }

  /**
   * Returns the score of the match occurrence.
   * 
   * @return The score of the match occurrence.
   * @throws IllegalStateException
   *           The <code>OccurrenceIterator</code> instance is invalid.
   */
  public final float getScore() throws IllegalStateException
  {
    // A per-occurrence score, separate from the global score of the FindResult.
    return iOccurrenceIteratorInvoker.getScore(this);
  }

  /**
   * Returns the search unit of the match occurrence.
   * 
   * @return The search unit of the match occurrence.
   * @throws IllegalStateException
   *           The <code>OccurrenceIterator</code> instance is invalid.
   */
  public final short getSearchUnit() throws IllegalStateException
  {
    // Returned as a short, which is the width the invoker provides.
    return iOccurrenceIteratorInvoker.getSearchUnit(this);
  }
}
