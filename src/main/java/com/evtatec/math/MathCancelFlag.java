package com.evtatec.math;

import com.evtatec.internal.engine.TypeSafeBitFlags;

/**
 * Flags of a columnar operation rule telling which cancel marks it accepts.
 */
public final class MathCancelFlag extends TypeSafeBitFlags
{
  private static final long serialVersionUID = 1L;

  private MathCancelFlag(final int value)
  {
    super(value);
  }
}
