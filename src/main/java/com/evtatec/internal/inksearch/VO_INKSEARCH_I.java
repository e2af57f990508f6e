/*
 * Numbers the ink search module's interfaces from 850 up, in declaration order.
 * VO_IFindResultProvider is 851 and VO_IOccurrenceCharacterIterator is 854.
 */
package com.evtatec.internal.inksearch;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Interfaces of the ink search module.
 */
public final class VO_INKSEARCH_I extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  /**
   * Adding a constant before the last one shifts every constant after it.
   */
  public static final VO_INKSEARCH_I VO_IIndexingResultProvider = new VO_INKSEARCH_I(850);
  public static final VO_INKSEARCH_I VO_IFindResultProvider = new VO_INKSEARCH_I();
  public static final VO_INKSEARCH_I VO_IFindResult = new VO_INKSEARCH_I();
  public static final VO_INKSEARCH_I VO_IOccurrenceIterator = new VO_INKSEARCH_I();
  public static final VO_INKSEARCH_I VO_IOccurrenceCharacterIterator = new VO_INKSEARCH_I();

  private VO_INKSEARCH_I()
  {
  }

  private VO_INKSEARCH_I(int value)
  {
    super(value);
  }
}
