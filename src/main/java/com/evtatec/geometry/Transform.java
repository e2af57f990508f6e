package com.evtatec.geometry;

/**
 * The <code>Transform</code> class is a value type that encapsulates a
 * compact representation of a 2D affine transformation matrix.
 */
public final class Transform {

  /**
   * The <em>m11</em> component of the transformation matrix.
   */
  public float a;

  /**
   * The <em>m21</em> component of the transformation matrix.
   */
  public float b;

  /**
   * The <em>m31</em> component of the transformation matrix.
   */
  public float c;

  /**
   * The <em>m12</em> component of the transformation matrix.
   */
  public float d;

  /**
   * The <em>m22</em> component of the transformation matrix.
   */
  public float e;

  /**
   * The <em>m32</em> component of the transformation matrix.
   */
  public float f;

  /**
   * Constructs the identity matrix.
   */
  public Transform() {
    // Identity: a and e are 1, and all other components are 0.
    a = 1.F;
    b = 0.F;
    c = 0.F;
    d = 0.F;
    e = 1.F;
    f = 0.F;
  }

  /**
   * Constructs the specified transformation matrix.
   *
   * @param a the <em>m11</em> component of the matrix
   * @param b the <em>m21</em> component of the matrix
   * @param c the <em>m31</em> component of the matrix
   * @param d the <em>m12</em> component of the matrix
   * @param e the <em>m22</em> component of the matrix
   * @param f the <em>m32</em> component of the matrix
   */
  public Transform(float a, float b, float c, float d, float e, float f) {
    this.a = a;
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
    this.f = f;
  }

  /**
   * Constructs a new transformation matrix by using the same values
   * as the specified transformation matrix.
   *
   * @param transform the transformation matrix to copy
   * @throws NullPointerException if the <code>transform</code> is <code>null</code>
   */
  public Transform(Transform transform) {
    if (transform == null) {
      throw new NullPointerException("invalid transform: null is not allowed");
    }
    this.a = transform.a;
    this.b = transform.b;
    this.c = transform.c;
    this.d = transform.d;
    this.e = transform.e;
    this.f = transform.f;
  }

  /**
   * Constructs a new transformation matrix by using the specified
   * array.
   *
   * @param m the transformation matrix to copy
   * @throws NullPointerException     if the <code>m</code> is <code>null</code>
   * @throws IllegalArgumentException if the <code>m</code> is not a 6-element array
   */
  public Transform(float m[]) {
    if (m == null) {
      throw new NullPointerException("invalid m: null is not allowed");
    }
    if (m.length != 6) {
      throw new IllegalArgumentException("invalid m: must have 6 elements");
    }
    // The array order is a, b, c, d, e, f, the same as the six-argument constructor.
    this.a = m[0];
    this.b = m[1];
    this.c = m[2];
    this.d = m[3];
    this.e = m[4];
    this.f = m[5];
  }

  /**
   * Treats the matrix as rows (a b c), (d e f), (0 0 1), mapping x' = a·x + b·y + c and y' = d·x +
   * e·y + f, and sets this = this × n. The new step therefore applies to points before the
   * existing ones. For example, starting from identity, translate(10, 0) then scale(2, 2) maps (1,
   * 0) to (12, 0): scaled first, then moved.
   */
  private final void multiply_(double na, double nb, double nc, double nd, double ne, double nf) {
    // Old values are copied first because each new component reads several of them. The sums run
    // in double and are rounded to float only when stored.
    double oa = this.a;
    double ob = this.b;
    double oc = this.c;
    double od = this.d;
    double oe = this.e;
    double of = this.f;

    this.a = (float) (oa * na + ob * nd);
    this.b = (float) (oa * nb + ob * ne);
    this.c = (float) (oa * nc + ob * nf + oc);
    this.d = (float) (od * na + oe * nd);
    this.e = (float) (od * nb + oe * ne);
    this.f = (float) (od * nc + oe * nf + of);
  }

  private final void rotate_(double sa, double ca, double cx, double cy) {
    // Rotation about (cx, cy), which stays fixed. Since x' = cos·x − sin·y about that point, a
    // positive angle turns the x-axis toward the y-axis.
    multiply_(ca, -sa, -ca * cx + sa * cy + cx, sa, ca, -sa * cx - ca * cy + cy);
  }

  private final void shearX_(double ta, double cx) {
    // Gives x' = x + ta·(y − cx), with y unchanged.
    multiply_(1., ta, -cx * ta, 0., 1., 0.);
  }

  private final void shearY_(double ta, double cy) {
    // Gives y' = y + ta·(x − cy), with x unchanged.
    multiply_(1., 0., 0., ta, 1., -cy * ta);
  }

  /**
   * Modify this transformation matrix to be the inverse of itself.
   */
  public void invert() throws IllegalStateException {
    double oa = this.a;
    double ob = this.b;
    double oc = this.c;
    double od = this.d;
    double oe = this.e;
    double of = this.f;

    double x = oa * oe;
    double y = ob * od;
    double det = x - y;

    // Relative test: the matrix counts as singular when det is zero or |det| is below 2^-23 of |a·e| + |b·d|,
    // about one float step. For example, a = b = d = e = 1 gives det 0 and throws. Nothing is
    // written before the throw, so a failed invert leaves the matrix unchanged.
    if (det == 0 || Math.abs(det) * (1 << 23) < Math.abs(x) + Math.abs(y)) {
      throw new IllegalStateException("this transform is not invertible");
    }

    // For a pure translation by (10, 0), the new c is (0·0 − 1·10) / 1 = −10.
    this.a = (float) (+oe / det);
    this.b = (float) (-ob / det);
    this.c = (float) ((ob * of - oe * oc) / det);
    this.d = (float) (-od / det);
    this.e = (float) (+oa / det);
    this.f = (float) (-(oa * of - oc * od) / det);
  }

  /**
   * Multiply this transformation matrix by the specified transformation
   * matrix.
   *
   * @throws NullPointerException if the <code>transform</code> is <code>null</code>
   */
  public final void multiply(Transform transform) {
    if (transform == null) {
      throw new NullPointerException("invalid transform: null is not allowed");
    }
    // Computes this × transform, so the argument applies to points first.
    multiply_(transform.a, transform.b, transform.c, transform.d, transform.e, transform.f);
  }

  /**
   * Apply this rotation transformation matrix to the current
   * transformation matrix.
   */
  public final void rotate(double angle, double cx, double cy) {
    // Angle in radians.
    rotate_(Math.sin(angle), Math.cos(angle), cx, cy);
  }

  /**
   * Apply this rotation transformation matrix to the current
   * transformation matrix.
   */
  public final void rotate(float angle, float cx, float cy) {
    rotate_(Math.sin(angle), Math.cos(angle), cx, cy);
  }

  /**
   * Apply this scaling transformation matrix to the current
   * transformation matrix.
   */
  public final void scale(double sx, double sy) {
    // Scales about the origin. A zero factor makes the matrix non-invertible.
    multiply_(sx, 0., 0., 0., sy, 0.);
  }

  /**
   * Apply this scaling transformation matrix to the current
   * transformation matrix.
   */
  public final void scale(float sx, float sy) {
    multiply_(sx, 0., 0., 0., sy, 0.);
  }

  /**
   * Set this transformation matrix to identity.
   */
  public void setIdentity() {
    this.a = 1.F;
    this.b = 0.F;
    this.c = 0.F;
    this.d = 0.F;
    this.e = 1.F;
    this.f = 0.F;
  }

  /**
   * Apply this shearing transformation matrix to the current
   * transformation matrix.
   */
  public final void shearX(double angle, double cx) {
    // Angle in radians. Near ±π/2 the tangent grows without bound.
    shearX_(Math.tan(angle), cx);
  }

  /**
   * Apply this shearing transformation matrix to the current
   * transformation matrix.
   */
  public final void shearX(float angle, float cx) {
    shearX_(Math.tan(angle), cx);
  }

  /**
   * Apply this shearing transformation matrix to the current
   * transformation matrix.
   */
  public final void shearY(double angle, double cy) {
    shearY_(Math.tan(angle), cy);
  }

  /**
   * Apply this shearing transformation matrix to the current
   * transformation matrix.
   */
  public final void shearY(float angle, float cy) {
    shearY_(Math.tan(angle), cy);
  }

  /**
   * Apply this translation matrix to the current transformation
   * matrix.
   */
  public final void translate(double tx, double ty) {
    multiply_(1., 0., tx, 0., 1., ty);
  }

  /**
   * Apply this translation matrix to the current transformation
   * matrix.
   */
  public final void translate(float tx, float ty) {
    multiply_(1., 0., tx, 0., 1., ty);
  }

}
