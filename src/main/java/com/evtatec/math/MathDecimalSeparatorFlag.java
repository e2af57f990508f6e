package com.evtatec.math;

import com.evtatec.internal.engine.TypeSafeBitFlags;

/**
 * Flags of a columnar operation rule telling which decimal separators it accepts.
 */
public final class MathDecimalSeparatorFlag extends TypeSafeBitFlags
{
  private static final long serialVersionUID = 1L;

  private MathDecimalSeparatorFlag(final int value)
  {
    super(value);
  }
}
