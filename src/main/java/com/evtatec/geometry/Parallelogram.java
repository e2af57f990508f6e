package com.evtatec.geometry;

/**
 * The <code>Parallelogram</code> class is a value type that encapsulates a
 * compact representation of a parallelogram.
 */
public final class Parallelogram {

  /**
   * The <em>x</em> coordinate of an endpoint of the parallelogram.
   */
  public float x;

  /**
   * The <em>y</em> coordinate of an endpoint of the parallelogram.
   */
  public float y;

  /**
   * The <em>x</em> component of one of the vectors parallel to two opposing sides of the parallelogram.
   */
  public float ux;

  /**
   * The <em>y</em> component of one of the vectors parallel to two opposing sides of the parallelogram.
   */
  public float uy;

  /**
   * The <em>x</em> component of one of the vectors parallel to two opposing sides of the parallelogram.
   */
  public float vx;

  /**
   * The <em>y</em> component of one of the vectors parallel to two opposing sides of the parallelogram.
   */
  public float vy;

  /**
   * Constructs a new instance of <code>Parallelogram</code>.
   */
  public Parallelogram() {
    // NOP
  }

  /**
   * Constructs a new instance of <code>Parallelogram</code> with the
   * specified endpoint coordinates and side vectors.
   *
   * @param x  the <em>x</em> coordinate of an endpoint of the parallelogram
   * @param y  the <em>y</em> coordinate of an endpoint of the parallelogram
   * @param ux the <em>x</em> component of one of the vectors parallel to two opposing sides of the parallelogram
   * @param uy the <em>y</em> component of one of the vectors parallel to two opposing sides of the parallelogram
   * @param vx the <em>x</em> component of one of the vectors parallel to two opposing sides of the parallelogram
   * @param vy the <em>y</em> component of one of the vectors parallel to two opposing sides of the parallelogram
   */
  public Parallelogram(float x, float y, float ux, float uy, float vx, float vy) {
    // The corners are (x, y), (x+ux, y+uy), (x+vx, y+vy) and (x+ux+vx, y+uy+vy). With (0, 0), u =
    // (2, 0) and v = (1, 1) they are (0, 0), (2, 0), (1, 1) and (3, 1). Parallel u and v are not
    // rejected and give a flat shape.
    this.x = x;
    this.y = y;
    this.ux = ux;
    this.uy = uy;
    this.vx = vx;
    this.vy = vy;
  }

  /**
   * Indicates whether some other object is "equal to" this one.
   * The result is <code>true</code> if, and only if, the argument
   * is not <code>null</code> and is a <code>Parallelogram</code> object
   * with <code>x</code>, <code>y</code>, <code>ux</code>, <code>uy</code>, <code>vx</code>,
   * and <code>vy</code> values equal to those of this
   * <code>Parallelogram</code> object.
   *
   * @param object an object to be compared with this <code>Parallelogram</code>
   * @return <code>true</code> if the given object represents a <code>Parallelogram</code>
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
          Parallelogram parallelogram = (Parallelogram) object;
          // Float == comparison: a NaN field never matches another parallelogram, and 0.0 equals
          // -0.0.
          result = (x == parallelogram.x && y == parallelogram.y && ux == parallelogram.ux && uy == parallelogram.uy && vx == parallelogram.vx && vy == parallelogram.vy);
        }
      }
    }
    return result;
  }

  /**
   * Returns a hash code for this <code>Parallelogram</code>.
   *
   * @return a hash code for this <code>Parallelogram</code>
   */
  @Override
  public int hashCode() {
    // The hash comes from mutable public fields, so a parallelogram must not change while it sits
    // in a hash-based collection.
    // Adding 0.0f turns -0.0 into 0.0, matching equals, which treats them as equal.
    return (Float.floatToIntBits(x + 0.0f) ^
        Float.floatToIntBits(y + 0.0f) ^
        Float.floatToIntBits(ux + 0.0f) ^
        Float.floatToIntBits(uy + 0.0f) ^
        Float.floatToIntBits(vx + 0.0f) ^
        Float.floatToIntBits(vy + 0.0f));
  }

  /**
   * Returns a <code>String</code> that represents the value
   * of this <code>Parallelogram</code> object.
   *
   * @return a string representation of this <code>Parallelogram</code> object.
   */
  @Override
  public final String toString() {
    return new StringBuffer()
        .append("Parallelogram(x=").append(x)
        .append(", y=").append(y)
        .append(", ux=").append(ux)
        .append(", uy=").append(uy)
        .append(", vx=").append(vx)
        .append(", vy=").append(vy)
        .append(")")
        .toString();
  }
}
