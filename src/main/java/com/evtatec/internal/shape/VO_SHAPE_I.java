/*
 * Interface ids of the shape module as TypeSafeEnum values; its one entry passes the fixed code
 * 3050 to its constructor.
 */
package com.evtatec.internal.shape;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Interfaces of the shape module.
 */
public final class VO_SHAPE_I extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final VO_SHAPE_I VO_IShapeDocument = new VO_SHAPE_I(3050);

  private VO_SHAPE_I()
  {
  }

  private VO_SHAPE_I(int value)
  {
    super(value);
  }
}
