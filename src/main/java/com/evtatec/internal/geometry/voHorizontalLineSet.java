/*
 * Mirrors a HorizontalLineSet in Float32 and Int32 fields. copyFrom fills this structure from the
 * set, and copyTo writes the same six values back into an existing set without allocating.
 */
package com.evtatec.internal.geometry;

import com.evtatec.geometry.HorizontalLineSet;
import com.evtatec.internal.engine.Structure;

public final class voHorizontalLineSet extends Structure {

  public final Float32 /* float */y0 = new Float32();
  public final Float32 /* float */dy = new Float32();
  public final Int32 /* int */count = new Int32();
  public final Int32 /* int */first = new Int32();
  public final Float32 /* float */x1 = new Float32();
  public final Float32 /* float */x2 = new Float32();

  /**
   * Overwrites all six fields one by one with no checks, so a zero or negative count passes
   * through unchanged.
   */
  public final void copyFrom(HorizontalLineSet lines) {
    y0.set(lines.y0);
    dy.set(lines.dy);
    count.set(lines.count);
    first.set(lines.first);
    x1.set(lines.x1);
    x2.set(lines.x2);
  }

  public final void copyTo(HorizontalLineSet lines) {
    lines.y0 = y0.get();
    lines.dy = dy.get();
    lines.count = count.get();
    lines.first = first.get();
    lines.x1 = x1.get();
    lines.x2 = x2.get();
  }

}
