package com.evtatec.internal.geometry;

import com.evtatec.geometry.Circle;
import com.evtatec.internal.engine.Structure;

/**
 * voCircle structure
 * 
 * @see Circle
 */
public final class voCircle extends Structure {
  public final Float32 /* float */cx = new Float32();
  public final Float32 /* float */cy = new Float32();
  public final Float32 /* float */r = new Float32();

  public voCircle() {
  }

  /**
   * Convenience constructor which instantiates a new voCircle and sets all
   * fields to the ones of the provided circle.
   * 
   * @param circle the source circle
   */
  public voCircle(Circle circle) {
    // The fields are created at declaration, so they exist before this copy; a null circle throws
    // here.
    cx.set(circle.cx);
    cy.set(circle.cy);
    r.set(circle.r);
  }
}
