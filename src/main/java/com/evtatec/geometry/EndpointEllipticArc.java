package com.evtatec.geometry;

/**
 * The <code>EndpointEllipticArc</code> class is a value type that encapsulates a
 * compact representation of an elliptic arc using the endpoint parameterization as defined by
 * the <a href="http://www.w3.org/TR/SVG/">Scalable Vector Graphics (SVG) v1.1</a> specification.
 *
 * @see CenterEllipticArc
 */
public final class EndpointEllipticArc {

  /**
   * The starting <em>x</em> coordinate of the arc.
   */
  public float x1;

  /**
   * The starting <em>y</em> coordinate of the arc.
   */
  public float y1;

  /**
   * The ending <em>x</em> coordinate of the arc.
   */
  public float x2;

  /**
   * The ending <em>y</em> coordinate of the arc.
   */
  public float y2;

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
   * The flag of the arc indicating which
   * arc should be chosen (0=small arc, 1=large arc).
   */
  public int fA;

  /**
   * The sweeping flag of the arc indicating which
   * sweeping direction should be considered
   * (0=anti-clockwise, 1=clockwise).
   */
  public int fS;

  /**
   * Constructs a new instance of <code>EndpointEllipticArc</code>.
   */
  public EndpointEllipticArc() {
    // NOP
  }

  /**
   * Constructs a new instance of <code>EndpointEllipticArc</code>
   * with the specified <code>x1</code> and <code>y1</code>
   * starting coordinates, <code>x2</code> and <code>y2</code>
   * ending coordinates, <code>rx</code> and <code>ry</code>
   * radii, <code>phi</code> angle, <code>fA</code> and
   * <code>fS</code> flags.
   *
   * @param x1  the starting <em>x</em> coordinate of the arc
   * @param y1  the starting <em>y</em> coordinate of the arc
   * @param x2  the ending <em>x</em> coordinate of the arc
   * @param y2  the ending <em>y</em> coordinate of the arc
   * @param rx  the radius of the ellipse along the <em>x</em>-axis
   * @param ry  the radius of the ellipse along the <em>y</em>-axis
   * @param phi the angle (in radians) of rotation around the center of the ellipse
   * @param fA  the flag of the arc indicating which
   *            arc should be chosen (0=small arc, 1=large arc).
   * @param fS  the sweeping flag of the arc indicating which
   *            sweeping direction should be considered (0=anti-clockwise, 1=clockwise).
   */
  public EndpointEllipticArc(float x1, float y1, float x2, float y2, float rx, float ry, float phi, int fA, int fS) {
    // fA and fS are stored as given and are not limited to 0 and 1. The radii and phi are not
    // checked either.
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
    this.rx = rx;
    this.ry = ry;
    this.phi = phi;
    this.fA = fA;
    this.fS = fS;
  }

  /**
   * Indicates whether some other object is "equal to" this one.
   * The result is <code>true</code> if, and only if, the argument
   * is not <code>null</code> and is a <code>EndpointEllipticArc</code> object
   * with <code>x1</code>, <code>y1</code>, <code>x2</code>, <code>y2</code>,
   * <code>rx</code>, <code>ry</code>, <code>phi</code>, <code>fA</code>,
   * and <code>fS</code> values equal to those of this
   * <code>EndpointEllipticArc</code> object.
   *
   * @param object an object to be compared with this <code>EndpointEllipticArc</code>
   * @return <code>true</code> if the given object represents a <code>EndpointEllipticArc</code>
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
          EndpointEllipticArc arc = (EndpointEllipticArc) object;
          // Floats compare with ==, so a NaN field never matches another arc and 0.0 equals -0.0.
          // The flags compare as plain ints.
          result = (x1 == arc.x1 && y1 == arc.y1 && x2 == arc.x2 && y2 == arc.y2 && rx == arc.rx && ry == arc.ry && phi == arc.phi && fA == arc.fA && fS == arc.fS);
        }
      }
    }
    return result;
  }

  /**
   * Returns a hash code for this <code>EndpointEllipticArc</code>.
   *
   * @return a hash code for this <code>EndpointEllipticArc</code>
   */
  @Override
  public int hashCode() {
    // The flags are mixed in as raw ints next to the float bit patterns. Since the fields are
    // public and mutable, an arc must not change while in a hash-based collection.
    return (Float.floatToIntBits(x1 + 0.0f) ^
        Float.floatToIntBits(y1 + 0.0f) ^
        Float.floatToIntBits(x2 + 0.0f) ^
        Float.floatToIntBits(y2 + 0.0f) ^
        Float.floatToIntBits(rx + 0.0f) ^
        Float.floatToIntBits(ry + 0.0f) ^
        Float.floatToIntBits(phi + 0.0f) ^
        fA ^
        fS);
  }

  /**
   * Returns a <code>String</code> that represents the value
   * of this <code>EndpointEllipticArc</code> object.
   *
   * @return a string representation of this <code>EndpointEllipticArc</code> object.
   */
  @Override
  public final String toString() {
    // phi prints in radians and the flags as their int values.
    return new StringBuffer()
        .append("EndpointEllipticArc(x1=").append(x1)
        .append(", y1=").append(y1)
        .append(", x2=").append(x2)
        .append(", y2=").append(y2)
        .append(", rx=").append(rx)
        .append(", ry=").append(ry)
        .append(", phi=").append(phi)
        .append(", fA=").append(fA)
        .append(", fS=").append(fS)
        .append(")")
        .toString();
  }

}
