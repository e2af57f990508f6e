package com.evtatec.internal.text;

import com.evtatec.internal.engine.Structure;

/**
 * voInputRangeElement structure
 *
 * @see com.evtatec.text.InputRangeElement
 */
public final class voInputRangeElement extends Structure
{
  public final voInputItemLocator first = inner(new voInputItemLocator());
  public final voInputItemLocator last = inner(new voInputItemLocator());

  /**
   * Allocates an array of voInputRangeElement structures.
   *
   * @param count number of elements
   * @return the new array
   */
  public static final voInputRangeElement[] newArray(int count) throws IllegalArgumentException
  {
    return (voInputRangeElement[]) Structure.newArray(voInputRangeElement.class, count);
  }
}
