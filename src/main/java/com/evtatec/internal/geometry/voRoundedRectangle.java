/*
 * Holds six Float32 values, x, y, width, height, rx and ry, with no copy or conversion helpers;
 * callers set and read each field directly.
 */
package com.evtatec.internal.geometry;

import com.evtatec.internal.engine.Structure;

/**
 * voRoundedRectangle structure
 */
public final class voRoundedRectangle extends Structure {
  public final Float32 /* float */x = new Float32();
  public final Float32 /* float */y = new Float32();
  public final Float32 /* float */width = new Float32();
  public final Float32 /* float */height = new Float32();
  public final Float32 /* float */rx = new Float32();
  public final Float32 /* float */ry = new Float32();

}
