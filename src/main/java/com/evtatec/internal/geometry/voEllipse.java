/*
 * Holds four Float32 values, cx, cy, rx and ry, with no copy or conversion helpers to other types.
 */
package com.evtatec.internal.geometry;

import com.evtatec.internal.engine.Structure;

/**
 * voEllipse structure
 */
public final class voEllipse extends Structure {
  public final Float32 /* float */cx = new Float32();
  public final Float32 /* float */cy = new Float32();
  public final Float32 /* float */rx = new Float32();
  public final Float32 /* float */ry = new Float32();

}
