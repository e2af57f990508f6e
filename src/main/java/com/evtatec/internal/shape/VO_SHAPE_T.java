/*
 * Type codes of the shape module as TypeSafeEnum values, starting from the explicit 3000 of
 * VO_ShapeKnowledge. The shape ServiceInitializer registers all five of them with their Java
 * classes, so the factory can wrap native objects of each type.
 */
package com.evtatec.internal.shape;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Native types of the shape module.
 */
public final class VO_SHAPE_T extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final VO_SHAPE_T VO_ShapeKnowledge = new VO_SHAPE_T(3000);
  /**
   * These four have no explicit code, so their values depend on their place after
   * VO_ShapeKnowledge; keep the order.
   */
  public static final VO_SHAPE_T VO_ShapeRecognizer = new VO_SHAPE_T();
  public static final VO_SHAPE_T VO_ShapeBeautifier = new VO_SHAPE_T();
  public static final VO_SHAPE_T VO_ShapeSegment = new VO_SHAPE_T();
  public static final VO_SHAPE_T VO_ShapePrimitive = new VO_SHAPE_T();

  private VO_SHAPE_T()
  {
  }

  private VO_SHAPE_T(int value)
  {
    super(value);
  }
}
