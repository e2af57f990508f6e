package com.evtatec.text;

/**
 * A contiguous part of the input, from its first item to its last item.
 */
public final class InputRangeElement
{
  private final InputItemLocator first;

  private final InputItemLocator last;

  public InputRangeElement(final InputItemLocator first, final InputItemLocator last)
  {
    this.first = first;
    this.last = last;
  }

  /**
   * Returns the first item of this part.
   */
  public final InputItemLocator getFirst()
  {
    return first;
  }
}
