/*
 * Holds a quadratic curve as three voPoint structures wrapped by inner, with no copy helpers.
 */
package com.evtatec.internal.geometry;

import com.evtatec.internal.engine.Structure;

/**
 * voQuadraticBezierCurve structure
 * 
 * @see voPoint
 */
public final class voQuadraticBezierCurve extends Structure {
  /**
   * Declared in the order p0, p2, p1, not by index.
   */
  public final voPoint p0 = inner(new voPoint());
  public final voPoint p2 = inner(new voPoint());
  public final voPoint p1 = inner(new voPoint());

}
