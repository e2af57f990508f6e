package com.evtatec.geometry;

/**
 * The <code>CenterEllipticArc</code> class is a value type that encapsulates a
 * compact representation of an elliptic arc using the center parameterization as defined by
 * the <a href="http://www.w3.org/TR/SVG/">Scalable Vector Graphics (SVG) v1.1</a> specification.
 *
 * @see EndpointEllipticArc
 */
public final class CenterEllipticArc {

  /**
   * The <em>x</em> coordinate of the center of the ellipse.
   */
  public float cx;

  /**
   * The <em>y</em> coordinate of the center of the ellipse.
   */
  public float cy;

  /**
   * The radius of the ellipse along the <em>x</em>-axis as if it were a
   * canonical ellipse whose vertex is located at (cx+rx, cy).
   */
  public float rx;

  /**
   * The radius of the ellipse along the <em>y</em>-axis as if it were a
   * canonical ellipse whose co-vertex is located at (cx, cy+ry).
   */
  public float ry;

  /**
   * The angle of rotation in the trigonometric direction (anticlockwise)
   * around the center of the ellipse.
   */
  public float phi;

  /**
   * The starting angle of the arc in the trigonometric direction
   * (anticlockwise) around the center of the ellipse.
   * The starting angle is relative to the starting point (<em>Pi</em>,0) of
   * the canonical ellipse.
   */
  public float startAngle;

  /**
   * The sweeping angle of the arc in the trigonometric direction
   * (anticlockwise) around the center of the ellipse.
   * The starting angle is relative to the starting point (<em>Pi</em>,0) of
   * the canonical ellipse but does not take rotation into account.
   */
  public float sweepAngle;

  /**
   * Constructs a new instance of <code>CenterEllipticArc</code>.
   */
  public CenterEllipticArc() {
    // NOP
  }

  /**
   * Constructs a new instance of <code>CenterEllipticArc</code>
   * with the specified <code>cx</code> and <code>cy</code>
   * coordinates, <code>rx</code> and <code>ry</code>
   * radii, and angles (<code>phi</code>, <code>startAngle</code>,
   * and <code>sweepAngle</code>).
   *
   * @param cx         the <em>x</em> coordinate of the center
   *                   of the ellipse
   * @param cy         the <em>y</em> coordinate of the center
   *                   of the ellipse
   * @param rx         the radius of the ellipse along the <em>x</em>-axis
   * @param ry         the radius of the ellipse along the <em>y</em>-axis
   * @param phi        the angle (in radians) of rotation around the
   *                   center of the ellipse
   * @param startAngle the starting angle (in radians) relative to the
   *                   starting point (<em>Pi</em>,0) of the canonical ellipse
   * @param sweepAngle the sweeping angle (in radians) of the arc relative
   *                   to the starting point (<em>Pi</em>,0) of the canonical
   *                   ellipse
   */
  public CenterEllipticArc(float cx, float cy, float rx, float ry, float phi, float startAngle, float sweepAngle) {
    // Values are stored as given. Neither the radii nor the angles are checked or normalised.
    this.cx = cx;
    this.cy = cy;
    this.rx = rx;
    this.ry = ry;
    this.phi = phi;
    this.startAngle = startAngle;
    this.sweepAngle = sweepAngle;
  }

  /**
   * Indicates whether some other object is "equal to" this one.
   * The result is <code>true</code> if, and only if, the argument
   * is not <code>null</code> and is a <code>CenterEllipticArc</code> object
   * with <code>cx</code>, <code>cy</code>, <code>rx</code>,
   * <code>ry</code>, <code>phi</code>, <code>startAngle</code>,
   * and <code>sweepAngle</code> values equal to those of this
   * <code>CenterEllipticArc</code> object.
   *
   * @param object an object to be compared with this <code>CenterEllipticArc</code>
   * @return <code>true</code> if the given object represents a <code>CenterEllipticArc</code>
   *         that is equal to this one;
   *         <code>false</code> otherwise
   */
  @Override
  public boolean equals(Object object) {
    boolean result = false;
    if (object != null) {
      if (this == object) {
        result = true;
      } else {
        // Exact class comparison. The class is final, so for a non-null argument this matches
        // instanceof.
        if (object.getClass() == getClass()) {
          CenterEllipticArc arc = (CenterEllipticArc) object;
          // Fields are compared with float ==. An arc holding NaN equals only itself, through the
          // identity check above, and 0.0 equals -0.0.
          result = (cx == arc.cx && cy == arc.cy && rx == arc.rx && ry == arc.ry && phi == arc.phi && startAngle == arc.startAngle && sweepAngle == arc.sweepAngle);
        }
      }
    }
    return result;
  }

  /**
   * Returns a hash code for this <code>CenterEllipticArc</code>.
   *
   * @return a hash code for this <code>CenterEllipticArc</code>
   */
  @Override
  public int hashCode() {
    // The fields are public and mutable. Changing one while the arc sits in a hash-based
    // collection leaves it filed under its old hash.
    return (Float.floatToIntBits(cx + 0.0f) ^
        Float.floatToIntBits(cy + 0.0f) ^
        Float.floatToIntBits(rx + 0.0f) ^
        Float.floatToIntBits(ry + 0.0f) ^
        Float.floatToIntBits(phi + 0.0f) ^
        Float.floatToIntBits(startAngle + 0.0f) ^
        Float.floatToIntBits(sweepAngle + 0.0f));
  }

  /**
   * Returns a <code>String</code> that represents the value
   * of this <code>CenterEllipticArc</code> object.
   *
   * @return a string representation of this <code>CenterEllipticArc</code> object.
   */
  @Override
  public final String toString() {
    // Angles print as stored, in radians.
    return new StringBuffer()
        .append("CenterEllipticArc(cx=").append(cx)
        .append(", cy=").append(cy)
        .append(", rx=").append(rx)
        .append(", ry=").append(ry)
        .append(", phi=").append(phi)
        .append(", startAngle=").append(startAngle)
        .append(", sweepAngle=").append(sweepAngle)
        .append(")")
        .toString();
  }

}
