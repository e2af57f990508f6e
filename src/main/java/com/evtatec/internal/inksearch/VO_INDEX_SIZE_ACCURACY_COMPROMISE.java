/*
 * Two fixed type-safe values, 0 and 255, which are the ends of the unsigned byte range; the only
 * constructor is private and takes the value.
 */
package com.evtatec.internal.inksearch;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_INDEX_SIZE_ACCURACY_COMPROMISE extends TypeSafeEnum
{
  public static final VO_INDEX_SIZE_ACCURACY_COMPROMISE VO_MINIMIZE_INDEX_SIZE = new VO_INDEX_SIZE_ACCURACY_COMPROMISE(0);

  public static final VO_INDEX_SIZE_ACCURACY_COMPROMISE VO_MAXIMIZE_ACCURACY = new VO_INDEX_SIZE_ACCURACY_COMPROMISE(255);
  private static final long serialVersionUID = 1L;

  private VO_INDEX_SIZE_ACCURACY_COMPROMISE(int value)
  {
    super(value);
  }
}
