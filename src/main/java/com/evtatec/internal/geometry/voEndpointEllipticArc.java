package com.evtatec.internal.geometry;

import com.evtatec.geometry.EndpointEllipticArc;
import com.evtatec.internal.engine.Structure;

/**
 * voEndpointEllipticArc structure
 * 
 * @see EndpointEllipticArc
 */
public final class voEndpointEllipticArc extends Structure {
  public final voPoint p1 = inner(new voPoint());
  public final voPoint p2 = inner(new voPoint());
  public final Float32 /* float */rx = new Float32();
  public final Float32 /* float */ry = new Float32();
  public final Float32 /* float */phi = new Float32();
  /**
   * fA and fS are stored as ints and copied unchanged, with no range check or conversion.
   */
  public final Int32 /* int */fA = new Int32();
  public final Int32 /* int */fS = new Int32();

  public voEndpointEllipticArc() {
  }

  /**
   * Convenience copy provided voEndpointEllipticArc instance fields values to a
   * {@link EndpointEllipticArc}
   * 
   * @param ellipticArc target elliptic arc
   */
  public void copyTo(EndpointEllipticArc ellipticArc) {
    // The target's flat x1, y1, x2, y2 are filled from the two nested points p1 and p2.
    ellipticArc.x1 = p1.x.get();
    ellipticArc.y1 = p1.y.get();
    ellipticArc.x2 = p2.x.get();
    ellipticArc.y2 = p2.y.get();
    ellipticArc.rx = rx.get();
    ellipticArc.ry = ry.get();
    ellipticArc.phi = phi.get();
    ellipticArc.fA = fA.get();
    ellipticArc.fS = fS.get();
  }

  /**
   * Convenience constructor which instantiates a new voEndpointEllipticArc and
   * copies values from provided elliptic arc fields.
   * 
   * @param ellipticArc source elliptic arc
   */
  public voEndpointEllipticArc(EndpointEllipticArc ellipticArc) {
    // Delegates to copyFrom so the constructor and later copies fill every field the same way.
    this();
    copyFrom(ellipticArc);
  }

  /**
   * Convenience method to copy provided elliptic arc field values to
   * voEndpointEllipticArc instance fields.
   * 
   * @param ellipticArc source elliptic arc
   */
  public void copyFrom(EndpointEllipticArc ellipticArc) {
    // Overwrites all nine values; a null source throws before any field is set.
    this.p1.x.set(ellipticArc.x1);
    this.p1.y.set(ellipticArc.y1);
    this.p2.x.set(ellipticArc.x2);
    this.p2.y.set(ellipticArc.y2);
    this.rx.set(ellipticArc.rx);
    this.ry.set(ellipticArc.ry);
    this.phi.set(ellipticArc.phi);
    this.fA.set(ellipticArc.fA);
    this.fS.set(ellipticArc.fS);
  }
}
