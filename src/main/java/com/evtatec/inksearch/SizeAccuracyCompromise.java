package com.evtatec.inksearch;

/**
 * Size/accuracy compromise.
 * 
 * @see com.evtatec.inksearch.Indexer
 */
public final class SizeAccuracyCompromise extends com.evtatec.internal.engine.TypeSafeEnum
{
  /**
   * Fixed serial version; changing it stops previously serialized values from deserializing.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Minimize index size.
   */
  public static final SizeAccuracyCompromise MINIMIZE_SIZE = new SizeAccuracyCompromise(com.evtatec.internal.inksearch.VO_INDEX_SIZE_ACCURACY_COMPROMISE.VO_MINIMIZE_INDEX_SIZE.getValue());

  /**
   * Maximize indexing accuracy.
   */
  public static final SizeAccuracyCompromise MAXIMIZE_ACCURACY = new SizeAccuracyCompromise(com.evtatec.internal.inksearch.VO_INDEX_SIZE_ACCURACY_COMPROMISE.VO_MAXIMIZE_ACCURACY.getValue());
  
  /**
   * Private: new values come only from the constants or from make.
   */
  private SizeAccuracyCompromise(final int value)
  {
    super(value);
  }

  /**
   * Creates a &quot;custom&quot; <code>SizeAccuracyCompromise</code> instance, or returns the predefined one having the same value.
   * 
   * @param value
   *          A byte value in the <code>0 ... 255</code> range.
   * @return The matching <code>SizeAccuracyCompromise</code> instance.
   * @throws IllegalArgumentException
   *           <code>value</code> lies out of the <code>0 ... 255</code> range.
   */
  public static final SizeAccuracyCompromise make(int value) throws IllegalArgumentException
  {
    // The range matches the unsigned byte the Indexer uses to store this property.
    if ((value < 0) || (value > 0xFF))
      throw new IllegalArgumentException("invalid level: must lie in the 0 ... 255 range");

    // Known values return the shared constants, so make(MINIMIZE_SIZE.getValue()) ==
    // MINIMIZE_SIZE.
    if (value == MINIMIZE_SIZE.getValue()) return MINIMIZE_SIZE;
    if (value == MAXIMIZE_ACCURACY.getValue()) return MAXIMIZE_ACCURACY;

    // Any other value gets a new instance on every call, so two such results are not ==.
    return new SizeAccuracyCompromise(value);
  }
}
