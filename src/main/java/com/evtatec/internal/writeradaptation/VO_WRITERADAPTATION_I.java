/*
 * Holds the interface identifier of the writer adaptation collector, fixed at 7005, which its
 * invoker uses to look up the native interface.
 */
package com.evtatec.internal.writeradaptation;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_WRITERADAPTATION_I extends TypeSafeEnum
{
  public static final VO_WRITERADAPTATION_I VO_IWriterAdaptationCollector;
  private static final long serialVersionUID = 1L;

  static
  {
    VO_IWriterAdaptationCollector = new VO_WRITERADAPTATION_I(7005);
  }

  private VO_WRITERADAPTATION_I()
  {
  }

  private VO_WRITERADAPTATION_I(int value)
  {
    super(value);
  }
}
