package com.evtatec.geometry;

/**
 * The <code>Circle</code> class is a value type that encapsulates a compact
 * representation of a circle.
 */
public final class Circle {

  /**
   * The <em>x</em> coordinate of the center of the circle.
   */
  public float cx;

  /**
   * The <em>y</em> coordinate of the center of the circle.
   */
  public float cy;

  /**
   * The radius of the circle.
   */
  public float r;

  /**
   * Constructs a new instance of <code>Circle</code>.
   */
  public Circle() {
    // NOP
  }

  /**
   * Constructs a new instance of <code>Circle</code> with
   * the specified <code>center</code> coordinates and <code>radius</code>.
   *
   * @param cx the <em>x</em> coordinate of the center of the circle.
   * @param cy the <em>y</em> coordinate of the center of the circle.
   * @param r  the radius of the circle
   */
  public Circle(float cx, float cy, float r) {
    // Stored as given. A zero or negative radius is not rejected.
    this.cx = cx;
    this.cy = cy;
    this.r = r;
  }

  /**
   * Indicates whether some other object is "equal to" this one.
   * The result is <code>true</code> if, and only if, the argument
   * is not <code>null</code> and is a <code>Circle</code> object
   * with <code>cx</code>, <code>cy</code>, and <code>r</code> values
   * equal to those of this <code>Circle</code> object.
   *
   * @param object an object to be compared with this <code>Circle</code>
   * @return <code>true</code> if the given object represents a <code>Circle</code>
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
          Circle circle = (Circle) object;
          // Float == comparison: a NaN field never matches another circle, and 0.0 equals -0.0.
          result = (cx == circle.cx && cy == circle.cy && r == circle.r);
        }
      }
    }
    return result;
  }

  /**
   * Returns a hash code for this <code>Circle</code>.
   *
   * @return a hash code for this <code>Circle</code>
   */
  @Override
  public int hashCode() {
    // The hash comes from mutable public fields, so a circle must not change while it sits in a
    // hash-based collection.
    return (Float.floatToIntBits(cx + 0.0f) ^
        Float.floatToIntBits(cy + 0.0f) ^
        Float.floatToIntBits(r + 0.0f));
  }

  /**
   * Returns a <code>String</code> that represents the value
   * of this <code>Circle</code> object.
   *
   * @return a string representation of this <code>Circle</code>.
   */
  @Override
  public final String toString() {
    return new StringBuffer()
        .append("Circle(cx=").append(cx)
        .append(", cy=").append(cy)
        .append(", r=").append(r)
        .append(")")
        .toString();
  }
}
