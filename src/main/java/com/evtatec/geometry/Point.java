package com.evtatec.geometry;

/**
 * The <code>Point</code> class is a value type that encapsulates a
 * point with float coordinates.
 */
public final class Point {

  /**
   * The <em>x</em> coordinate of the point.
   */
  public float x;

  /**
   * The <em>y</em> coordinate of the point.
   */
  public float y;

  /**
   * Constructs a new instance of <code>Point</code> at the origin.
   */
  public Point() {
    // NOP
  }

  /**
   * Constructs a new instance of <code>Point</code> with
   * the specified coordinates.
   *
   * @param x the <em>x</em> coordinate of the point
   * @param y the <em>y</em> coordinate of the point
   */
  public Point(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
