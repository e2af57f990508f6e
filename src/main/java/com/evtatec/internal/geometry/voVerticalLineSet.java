/*
 * Mirrors a VerticalLineSet in Float32 and Int32 fields, laid out like voHorizontalLineSet with
 * the x and y names swapped. copyFrom loads this structure from the set, and copyTo writes the
 * values back.
 */
package com.evtatec.internal.geometry;

import com.evtatec.geometry.VerticalLineSet;
import com.evtatec.internal.engine.Structure;

public final class voVerticalLineSet extends Structure {
  public final Float32 /* float */x0 = new Float32();
  public final Float32 /* float */dx = new Float32();
  public final Int32 /* int */count = new Int32();
  public final Int32 /* int */first = new Int32();
  public final Float32 /* float */y1 = new Float32();
  public final Float32 /* float */y2 = new Float32();

  /**
   * Copies each value unchanged, including count and first as ints.
   */
  public final void copyFrom(VerticalLineSet lines) {
    x0.set(lines.x0);
    dx.set(lines.dx);
    count.set(lines.count);
    first.set(lines.first);
    y1.set(lines.y1);
    y2.set(lines.y2);
  }

  /**
   * Writes into the caller's existing object rather than allocating a new one.
   */
  public final void copyTo(VerticalLineSet lines) {
    lines.x0 = x0.get();
    lines.dx = dx.get();
    lines.count = count.get();
    lines.first = first.get();
    lines.y1 = y1.get();
    lines.y2 = y2.get();
  }

}
