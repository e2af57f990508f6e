package com.evtatec.shape;

/**
 * A part of one stroke of a shape document, from one point to another; the points may lie
 * between samples.
 */
public final class ShapeInkRange
{
  private final int stroke;

  private final float firstPoint;

  private final float lastPoint;

  public ShapeInkRange(final int stroke, final float firstPoint, final float lastPoint)
  {
    this.stroke = stroke;
    this.firstPoint = firstPoint;
    this.lastPoint = lastPoint;
  }

  /**
   * Returns the index of the stroke.
   */
  public final int getStroke()
  {
    return stroke;
  }

  /**
   * Returns the position of the first point within the stroke.
   */
  public final float getFirstPoint()
  {
    return firstPoint;
  }

  /**
   * Returns the position of the last point within the stroke.
   */
  public final float getLastPoint()
  {
    return lastPoint;
  }
}
