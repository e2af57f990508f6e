package com.evtatec.geometry;

/**
 * The <code>VerticalLineSet</code> class is a value type to
 * efficiently represent a set of vertical lines.
 *
 * @see HorizontalLineSet
 */
public final class VerticalLineSet {

  /**
   * The location of the first line along the <em>x</em>-axis.
   */
  public float x0;

  /**
   * The step between two consecutive lines or <code>0</code>
   * for a single line.
   */
  public float dx;

  /**
   * The number of lines in the set.
   */
  public int count;

  /**
   * The index of the first line within the superset.
   */
  public int first;

  /**
   * The starting <em>y</em> coordinate of the lines.
   */
  public float y1;

  /**
   * The ending <em>y</em> coordinate of the lines.
   */
  public float y2;

  /**
   * Constructs a single vertical line.
   *
   * @param x0 the location (<em>x</em> coordinate) of the line.
   */
  public VerticalLineSet(float x0) {
    // One line spanning the whole float range: dx is 0, count is 1, first is 0, and y runs from
    // -Float.MAX_VALUE to +Float.MAX_VALUE.
    this(x0, 0.F, 1, 0, -Float.MAX_VALUE, +Float.MAX_VALUE);
  }

  /**
   * Constructs a single vertical line.
   *
   * @param x0 the location (<em>x</em> coordinate) of the line.
   * @param y1 the starting <em>y</em> coordinate of the line.
   * @param y2 the ending <em>y</em> coordinate of the line.
   */
  public VerticalLineSet(float x0, float y1, float y2) {
    this(x0, 0.F, 1, 0, y1, y2);
  }

  /**
   * Constructs a set of vertical lines.
   *
   * @param x0    the location (<em>x</em> coordinate) of the first line.
   * @param dx    the step between two consecutive lines.
   * @param count the number of lines in the set.
   */
  public VerticalLineSet(float x0, float dx, int count) {
    // Lines span the whole float range along y and first is 0.
    this(x0, dx, count, 0, -Float.MAX_VALUE, +Float.MAX_VALUE);
  }

  /**
   * Constructs a set of vertical lines.
   *
   * @param x0    the location (<em>x</em> coordinate) of the first line.
   * @param dx    the step between two consecutive lines.
   * @param count the number of lines in the set.
   * @param y1    the starting <em>y</em> coordinate of the line.
   * @param y2    the ending <em>y</em> coordinate of the line.
   */
  public VerticalLineSet(float x0, float dx, int count, float y1, float y2) {
    this(x0, dx, count, 0, y1, y2);
  }

  /**
   * Constructs a set of vertical lines.
   *
   * @param x0    the location (<em>x</em> coordinate) of the first line.
   * @param dx    the step between two consecutive lines.
   * @param count the number of lines in the set.
   * @param first the index of the first line within the superset.
   */
  public VerticalLineSet(float x0, float dx, int count, int first) {
    this(x0, dx, count, first, -Float.MAX_VALUE, +Float.MAX_VALUE);
  }

  /**
   * Constructs a set of vertical lines.
   *
   * @param x0    the location (<em>x</em> coordinate) of the first line.
   * @param dx    the step between two consecutive lines.
   * @param count the number of lines in the set.
   * @param first the index of the first line within the superset.
   * @param y1    the starting <em>y</em> coordinate of the lines.
   * @param y2    the ending <em>y</em> coordinate of the lines.
   */
  public VerticalLineSet(float x0, float dx, int count, int first, float y1, float y2) {
    // Nothing is checked: count may be zero or negative, and y1 may exceed y2. With x0 10, dx 5
    // and count 3, the lines sit at 10, 15 and 20. The class defines no equals or hashCode, so two
    // sets with the same fields compare unequal.
    this.x0 = x0;
    this.dx = dx;
    this.count = count;
    this.first = first;
    this.y1 = y1;
    this.y2 = y2;
  }

}
