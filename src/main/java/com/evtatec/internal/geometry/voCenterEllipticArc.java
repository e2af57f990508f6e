package com.evtatec.internal.geometry;

import com.evtatec.geometry.CenterEllipticArc;
import com.evtatec.internal.engine.Structure;

/**
 * voCenterEllipticArc structure
 * 
 * @see CenterEllipticArc
 */
public final class voCenterEllipticArc extends Structure {
  /**
   * Each field is a final float wrapper, so copyFrom and copyTo change its value in place and
   * never replace it.
   */
  public final Float32 /* float */cx = new Float32();
  public final Float32 /* float */cy = new Float32();
  public final Float32 /* float */rx = new Float32();
  public final Float32 /* float */ry = new Float32();
  public final Float32 /* float */phi = new Float32();
  public final Float32 /* float */startAngle = new Float32();
  public final Float32 /* float */sweepAngle = new Float32();

  public voCenterEllipticArc() {
  }

  /**
   * Convenience copy provided voCenterEllipticArc instance fields values to a
   * {@link CenterEllipticArc}
   * 
   * @param ellipticArc target elliptic arc
   */
  public void copyTo(CenterEllipticArc ellipticArc) {
    // Writes into the caller's arc rather than allocating one; a null target throws before any
    // field is written.
    ellipticArc.cx = cx.get();
    ellipticArc.cy = cy.get();
    ellipticArc.rx = rx.get();
    ellipticArc.ry = ry.get();
    ellipticArc.phi = phi.get();
    ellipticArc.startAngle = startAngle.get();
    ellipticArc.sweepAngle = sweepAngle.get();
  }

  /**
   * Convenience constructor which instantiates a new voCenterEllipticArc and
   * copies values from provided elliptic arc fields.
   * 
   * @param ellipticArc source elliptic arc
   */
  public voCenterEllipticArc(CenterEllipticArc ellipticArc) {
    // Delegates to copyFrom so both paths set the same seven values.
    this();
    copyFrom(ellipticArc);
  }
  
  /**
   * Convenience method to copy provided elliptic arc field values to
   * voCenterEllipticArc instance fields.
   * 
   * @param ellipticArc source elliptic arc
   */
  public void copyFrom(CenterEllipticArc ellipticArc) {
    cx.set(ellipticArc.cx);
    cy.set(ellipticArc.cy);
    rx.set(ellipticArc.rx);
    ry.set(ellipticArc.ry);
    phi.set(ellipticArc.phi);
    startAngle.set(ellipticArc.startAngle);
    sweepAngle.set(ellipticArc.sweepAngle);
  }
}
