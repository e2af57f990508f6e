package com.evtatec.geometry;

/**
 * The <code>Extent</code> class is a value type that encapsulates a
 * compact representation of an axis-aligned rectangular extent.
 */
public final class Extent {

  /**
   * The smallest <em>x</em> coordinate of the extent.
   */
  public float xmin;

  /**
   * The smallest <em>y</em> coordinate of the extent.
   */
  public float ymin;

  /**
   * The largest <em>x</em> coordinate of the extent.
   */
  public float xmax;

  /**
   * The largest <em>y</em> coordinate of the extent.
   */
  public float ymax;

  /**
   * Constructs a new instance of <code>Extent</code>.
   */
  public Extent() {
    // NOP
  }

  /**
   * Constructs a new instance of <code>Extent</code> with
   * the specified minimum and maximum coordinates (<code>xmin</code>,
   * <code>ymin</code>, <code>xmax</code>, and <code>ymax</code>).
   *
   * @param xmin the smallest <em>x</em> coordinate of the extent
   * @param ymin the smallest <em>y</em> coordinate of the extent
   * @param xmax the largest <em>x</em> coordinate of the extent
   * @param ymax the largest <em>y</em> coordinate of the extent
   */
  public Extent(float xmin, float ymin, float xmax, float ymax) {
    // No ordering check is made: xmin may exceed xmax, and ymin may exceed ymax.
    this.xmin = xmin;
    this.ymin = ymin;
    this.xmax = xmax;
    this.ymax = ymax;
  }

  /**
   * Indicates whether some other object is "equal to" this one.
   * The result is <code>true</code> if, and only if, the argument
   * is not <code>null</code> and is a <code>Extent</code> object
   * with <code>xmin</code>, <code>ymin</code>, <code>xmax</code>,
   * and <code>ymax</code> values equal to those of this
   * <code>Extent</code> object.
   *
   * @param object an object to be compared with this <code>Extent</code>
   * @return <code>true</code> if the given object represents a <code>Extent</code>
   *         that is equal to this one; <code>false</code> otherwise
   */
  @Override
  public boolean equals(Object object) {
    boolean result = false;
    if (object != null) {
      if (this == object) {
        result = true;
      } else {
        if (object.getClass() == getClass()) {
          Extent extent = (Extent) object;
          // Float == comparison: a NaN field never matches another extent, and 0.0 equals -0.0.
          result = (xmin == extent.xmin && ymin == extent.ymin && xmax == extent.xmax && ymax == extent.ymax);
        }
      }
    }
    return result;
  }

  /**
   * Returns a hash code for this <code>Extent</code>.
   *
   * @return a hash code for this <code>Extent</code>
   */
  @Override
  public int hashCode() {
    // The hash comes from mutable public fields, so an extent must not change while it sits in a
    // hash-based collection.
    return (Float.floatToIntBits(xmin + 0.0f) ^
        Float.floatToIntBits(ymin + 0.0f) ^
        Float.floatToIntBits(xmax + 0.0f) ^
        Float.floatToIntBits(ymax + 0.0f));
  }

  /**
   * Returns this <code>Extent</code> as an axis-aligned <code>Rectangle</code>.
   *
   * @return the bounding rectangle of this extent
   */
  public final Rectangle toRectangle() {
    // Passes xmin, ymin and the spans xmax − xmin and ymax − ymin, so Extent(1, 2, 4, 6) gives 1,
    // 2, 3, 4. An inverted extent yields negative spans.
    return new Rectangle(xmin, ymin, xmax - xmin, ymax - ymin);
  }

  /**
   * Returns a <code>String</code> that represents the value
   * of this <code>Extent</code> object.
   *
   * @return a string representation of this <code>Extent</code> object.
   */
  @Override
  public final String toString() {
    return new StringBuffer()
        .append("Extent(xmin=").append(xmin)
        .append(", ymin=").append(ymin)
        .append(", xmax=").append(xmax)
        .append(", ymax=").append(ymax)
        .append(")")
        .toString();
  }

}
