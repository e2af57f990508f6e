package com.evtatec.math;

import com.evtatec.internal.engine.TypeSafeBitFlags;

/**
 * Flags of a columnar operation rule: the layout of the operation. The rule names of the parse tree, such as "columnar division french", tell the layouts apart.
 */
public final class MathOperationFlag extends TypeSafeBitFlags
{
  private static final long serialVersionUID = 1L;

  public static final MathOperationFlag DIVISION_ENGLISH = new MathOperationFlag(1);

  public static final MathOperationFlag DIVISION_FRENCH = new MathOperationFlag(2);

  public static final MathOperationFlag DIVISION_DUTCH = new MathOperationFlag(4);

  public static final MathOperationFlag DIVISION_INDIAN = new MathOperationFlag(8);

  public static final MathOperationFlag DIVISION_GERMAN = new MathOperationFlag(16);

  private MathOperationFlag(final int value)
  {
    super(value);
  }
}
