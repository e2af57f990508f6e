package com.evtatec.internal.geometry;

import com.evtatec.geometry.Transform;
import com.evtatec.internal.engine.Structure;

public final class voTransform extends Structure {

  /**
   * These are six coefficients, a to f; copyFrom, copyTo and toTransform all keep this a-to-f
   * order.
   */
  public final Float32 a = new Float32();
  public final Float32 b = new Float32();
  public final Float32 c = new Float32();
  public final Float32 d = new Float32();
  public final Float32 e = new Float32();
  public final Float32 f = new Float32();

  public voTransform() {
  }

  /**
   * Convenience constructor which instantiates a new voTransform and
   * copies the provided transform fields with this instance fields
   * 
   * @param t a transform
   */
  public voTransform(Transform t) {
    this();
    copyFrom(t);
  }

  public void copyFrom(Transform t) {
    a.set(t.a);
    b.set(t.b);
    c.set(t.c);
    d.set(t.d);
    e.set(t.e);
    f.set(t.f);
  }

  public void copyTo(Transform t) {
    t.a = a.get();
    t.b = b.get();
    t.c = c.get();
    t.d = d.get();
    t.e = e.get();
    t.f = f.get();
  }

  public final Transform toTransform() {
    // The argument order must match the Transform constructor; a swap still compiles because all
    // six are floats.
    return new Transform(a.get(), b.get(), c.get(), d.get(), e.get(), f.get());
  }

}
