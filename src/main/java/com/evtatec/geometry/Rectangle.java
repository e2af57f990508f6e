package com.evtatec.geometry;

/**
 * The <code>Rectangle</code> class is a value type that encapsulates an
 * axis-aligned rectangle given by its top-left corner and its size.
 */
public final class Rectangle {

  /**
   * The <em>x</em> coordinate of the top-left corner.
   */
  public float x;

  /**
   * The <em>y</em> coordinate of the top-left corner.
   */
  public float y;

  /**
   * The width of the rectangle.
   */
  public float width;

  /**
   * The height of the rectangle.
   */
  public float height;

  /**
   * Constructs a new instance of <code>Rectangle</code> with
   * the specified corner and size. Negative sizes are not rejected.
   *
   * @param x      the <em>x</em> coordinate of the top-left corner
   * @param y      the <em>y</em> coordinate of the top-left corner
   * @param width  the width of the rectangle
   * @param height the height of the rectangle
   */
  public Rectangle(float x, float y, float width, float height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
