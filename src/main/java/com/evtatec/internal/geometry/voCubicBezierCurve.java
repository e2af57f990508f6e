/*
 * Holds a cubic curve as four voPoint structures, each wrapped by inner, with no copy or
 * conversion helpers.
 */
package com.evtatec.internal.geometry;

import com.evtatec.internal.engine.Structure;

/**
 * voCubicBezierCurve structure
 * 
 * @see voPoint
 */
public final class voCubicBezierCurve extends Structure {
  /**
   * Declared in the order p0, p3, p1, p2, not by index.
   */
  public final voPoint p0 = inner(new voPoint());
  public final voPoint p3 = inner(new voPoint());
  public final voPoint p1 = inner(new voPoint());
  public final voPoint p2 = inner(new voPoint());

}
