package com.evtatec.engine;

/**
 * A stroke given as a sequence of points with float coordinates.
 */
public interface IFloatStroke
{
  /**
   * Returns the number of points.
   */
  int getPointCount();

  /**
   * Returns the x coordinate of the point at index.
   */
  float getX(int index);

  /**
   * Returns the y coordinate of the point at index.
   */
  float getY(int index);
}
