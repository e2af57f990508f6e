package com.evtatec.inksearch;

/**
 * An iterator visiting the characters of a match occurrence.
 * 
 * @see com.evtatec.inksearch.OccurrenceIterator
 */
public final class OccurrenceCharacterIterator extends com.evtatec.engine.Iterator
{
  /**
   * One invoker is shared by all instances; each call passes the target iterator.
   */
  private static final com.evtatec.internal.inksearch.IOccurrenceCharacterIteratorInvoker iOccurrenceCharacterIteratorInvoker = new com.evtatec.internal.inksearch.IOccurrenceCharacterIteratorInvoker();

  /**
   * Package-private: instances come from OccurrenceIterator.getCharacters, not from outside code.
   */
  OccurrenceCharacterIterator(final com.evtatec.engine.Engine parent, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }

  /**
   * Returns the content of the character as a series of ranges in its input.
   * 
   * @return The character {@link com.evtatec.text.InputRange} instance.
   * @throws IllegalStateException
   *           The <code>OccurrenceCharacterIterator</code> instance is invalid.
   */
  public final com.evtatec.text.InputRange getInputRange() throws IllegalStateException
  {
    // The native range elements are copied into public text types so callers never hold internal
    // structures.
    final com.evtatec.internal.text.voInputRangeElement[] nativeElements = iOccurrenceCharacterIteratorInvoker.getInputRange(this);
    // Same length as the native array; an empty native array gives an InputRange with zero
    // elements.
    final com.evtatec.text.InputRangeElement[] elements = new com.evtatec.text.InputRangeElement[nativeElements.length];
    
    for (int i = 0; i < elements.length; ++i)
    {
      // Unit, component and item indices are copied field by field; for example, first (0, 2, 5)
      // with last (0, 3, 1) spans from item 5 of component 2 to item 1 of component 3 in unit 0.
      final com.evtatec.text.InputItemLocator firstItemLocator = new com.evtatec.text.InputItemLocator(nativeElements[i].first.unitIndex.get(), nativeElements[i].first.componentIndex.get(), nativeElements[i].first.itemIndex.get());
      final com.evtatec.text.InputItemLocator lastItemLocator = new com.evtatec.text.InputItemLocator(nativeElements[i].last.unitIndex.get(), nativeElements[i].last.componentIndex.get(), nativeElements[i].last.itemIndex.get());
      elements[i] = new com.evtatec.text.InputRangeElement(firstItemLocator, lastItemLocator);
    }
    
    return new com.evtatec.text.InputRange(elements);
  }

  /**
   * Returns the character label of the character identified by this <code>OccurrenceCharacterIterator</code> instance.
   * 
   * @return The character label of the character identified by this <code>OccurrenceCharacterIterator</code> instance.
   * @throws IllegalStateException
   *           The <code>OccurrenceCharacterIterator</code> instance is invalid.
   */
  public final String getLabel() throws IllegalStateException
  {
    // String form of the label; use the charset overload to get the label as encoded bytes.
    return iOccurrenceCharacterIteratorInvoker.getLabel(this);
  }

  /**
   * Returns the character label of the character identified by this <code>OccurrenceCharacterIterator</code> instance.
   * <p>
   * The returned label is encoded in the input <code>charset</code>.
   * </p>
   * 
   * @param charset
   *          A character encoding of the label to be returned.
   * @return The character label of the character identified by this <code>OccurrenceCharacterIterator</code> instance.
   * @throws NullPointerException
   *           The input <code>charset</code> is <code>null</code>.
   * @throws IllegalStateException
   *           The <code>OccurrenceCharacterIterator</code> instance is invalid.
   * @throws com.evtatec.engine.InvalidObjectException
   *           <code>charset</code> references an object which has not the same parent engine instance as this <code>OccurrenceCharacterIterator</code> instance,
   *           or their lifetimes do not overlap.
   */
  public final byte[] getLabel(com.evtatec.engine.Charset charset) throws NullPointerException, IllegalStateException, com.evtatec.engine.InvalidObjectException
  {
    // The invoker rejects a null charset or one from another engine, as documented above.
    return iOccurrenceCharacterIteratorInvoker.getLabel(this, charset);
  }
}
