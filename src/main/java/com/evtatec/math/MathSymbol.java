package com.evtatec.math;

/**
 * A symbol of a math grammar, as its create methods return it: the rules of the grammar refer to
 * symbols by their value.
 */
public final class MathSymbol
{
  private final int value;

  MathSymbol(final int value)
  {
    this.value = value;
  }

  /**
   * Returns the id of this symbol in its grammar.
   */
  public final int getValue()
  {
    return value;
  }
}
