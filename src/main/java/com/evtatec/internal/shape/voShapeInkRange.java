package com.evtatec.internal.shape;

import com.evtatec.internal.engine.Structure;

/**
 * voShapeInkRange structure
 *
 * @see com.evtatec.shape.ShapeInkRange
 */
public final class voShapeInkRange extends Structure
{
  public final Int32 stroke = new Int32();
  public final Float32 firstPoint = new Float32();
  public final Float32 lastPoint = new Float32();

  /**
   * Allocates an array of voShapeInkRange structures.
   *
   * @param count number of elements
   * @return the new array
   */
  public static final voShapeInkRange[] newArray(int count) throws IllegalArgumentException
  {
    return (voShapeInkRange[]) Structure.newArray(voShapeInkRange.class, count);
  }
}
