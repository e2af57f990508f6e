package com.evtatec.geometry;

/**
 * The <code>LineSegment</code> class is a value type that encapsulates a
 * line segment given by its two end points.
 */
public final class LineSegment {

  /**
   * The <em>x</em> coordinate of the first end point.
   */
  public float x1;

  /**
   * The <em>y</em> coordinate of the first end point.
   */
  public float y1;

  /**
   * The <em>x</em> coordinate of the second end point.
   */
  public float x2;

  /**
   * The <em>y</em> coordinate of the second end point.
   */
  public float y2;

  /**
   * Constructs a new instance of <code>LineSegment</code> from
   * (<code>x1</code>, <code>y1</code>) to (<code>x2</code>, <code>y2</code>).
   *
   * @param x1 the <em>x</em> coordinate of the first end point
   * @param y1 the <em>y</em> coordinate of the first end point
   * @param x2 the <em>x</em> coordinate of the second end point
   * @param y2 the <em>y</em> coordinate of the second end point
   */
  public LineSegment(float x1, float y1, float x2, float y2) {
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
  }
}
