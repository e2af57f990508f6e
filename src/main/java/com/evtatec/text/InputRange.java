package com.evtatec.text;

/**
 * The parts of the input that a recognized item, such as a word, comes from.
 */
public final class InputRange
{
  private final InputRangeElement[] elements;

  public InputRange(final InputRangeElement[] elements)
  {
    this.elements = elements;
  }

  /**
   * Returns the parts, in input order; the array is empty when the item covers no input.
   */
  public final InputRangeElement[] getElements()
  {
    return elements;
  }
}
