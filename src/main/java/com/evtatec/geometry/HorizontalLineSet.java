package com.evtatec.geometry;

/**
 * The <code>HorizontalLineSet</code> class is a value type to
 * efficiently represent a set of horizontal lines.
 *
 * @see VerticalLineSet
 */
public final class HorizontalLineSet {

  /**
   * The location of the first line along the <em>y</em>-axis.
   */
  public float y0;

  /**
   * The step between two consecutive lines or <code>0</code>
   * for a single line.
   */
  public float dy;

  /**
   * The number of lines in the set.
   */
  public int count;

  /**
   * The index of the first line within the superset.
   */
  public int first;

  /**
   * The starting <em>x</em> coordinate of the lines.
   */
  public float x1;

  /**
   * The ending <em>x</em> coordinate of the lines.
   */
  public float x2;

  /**
   * Constructs a single horizontal line.
   *
   * @param y0 the location (<em>y</em> coordinate) of the line.
   */
  public HorizontalLineSet(float y0) {
    // One line spanning the whole float range: dy is 0, count is 1, first is 0, and x runs from
    // -Float.MAX_VALUE to +Float.MAX_VALUE.
    this(y0, 0.F, 1, 0, -Float.MAX_VALUE, +Float.MAX_VALUE);
  }

  /**
   * Constructs a single horizontal line.
   *
   * @param y0 the location (<em>y</em> coordinate) of the line.
   * @param x1 the starting <em>x</em> coordinate of the line.
   * @param x2 the ending <em>x</em> coordinate of the line.
   */
  public HorizontalLineSet(float y0, float x1, float x2) {
    this(y0, 0.F, 1, 0, x1, x2);
  }

  /**
   * Constructs a set of horizontal lines.
   *
   * @param y0    the location (<em>y</em> coordinate) of the first line.
   * @param dy    the step between two consecutive lines.
   * @param count the number of lines in the set.
   */
  public HorizontalLineSet(float y0, float dy, int count) {
    // Lines span the whole float range along x and first is 0.
    this(y0, dy, count, 0, -Float.MAX_VALUE, +Float.MAX_VALUE);
  }

  /**
   * Constructs a set of horizontal lines.
   *
   * @param y0    the location (<em>y</em> coordinate) of the first line.
   * @param dy    the step between two consecutive lines.
   * @param count the number of lines in the set.
   * @param x1    the starting <em>x</em> coordinate of the lines.
   * @param x2    the ending <em>x</em> coordinate of the lines.
   */
  public HorizontalLineSet(float y0, float dy, int count, float x1, float x2) {
    this(y0, dy, count, 0, x1, x2);
  }

  /**
   * Constructs a set of horizontal lines.
   *
   * @param y0    the location (<em>y</em> coordinate) of the first line.
   * @param dy    the step between two consecutive lines.
   * @param count the number of lines in the set.
   * @param first the index of the first line within the superset.
   */
  public HorizontalLineSet(float y0, float dy, int count, int first) {
    this(y0, dy, count, first, -Float.MAX_VALUE, +Float.MAX_VALUE);
  }

  /**
   * Constructs a set of horizontal lines.
   *
   * @param y0    the location (<em>y</em> coordinate) of the first line.
   * @param dy    the step between two consecutive lines.
   * @param count the number of lines in the set.
   * @param first the index of the first line within the superset.
   * @param x1    the starting <em>x</em> coordinate of the lines.
   * @param x2    the ending <em>x</em> coordinate of the lines.
   */
  public HorizontalLineSet(float y0, float dy, int count, int first, float x1, float x2) {
    // Nothing is checked: count may be zero or negative, and x1 may exceed x2. With y0 10, dy 5
    // and count 3, the lines sit at 10, 15 and 20. The class defines no equals or hashCode, so two
    // sets with the same fields compare unequal.
    this.y0 = y0;
    this.dy = dy;
    this.count = count;
    this.first = first;
    this.x1 = x1;
    this.x2 = x2;
  }

}
