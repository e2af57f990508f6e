/*
 * Moves an Extent's four bounds into Float32 fields and back. fromExtent overwrites this structure
 * in place, while toExtent builds a fresh Extent on each call.
 */
package com.evtatec.internal.geometry;

import com.evtatec.geometry.Extent;
import com.evtatec.internal.engine.Structure;

/**
 * voExtent structure
 * 
 * @see Extent
 */
public final class voExtent extends Structure {
  public final Float32 /* float */xmin = new Float32();
  public final Float32 /* float */ymin = new Float32();
  public final Float32 /* float */xmax = new Float32();
  public final Float32 /* float */ymax = new Float32();
  
  public void fromExtent(Extent extent) {
    xmin.set(extent.xmin);
    ymin.set(extent.ymin);
    xmax.set(extent.xmax);
    ymax.set(extent.ymax);
  }

  /**
   * Returns a new object, so later changes to it do not reach these fields.
   */
  public final Extent toExtent() {
    return new Extent(xmin.get(), ymin.get(), xmax.get(), ymax.get());
  }

}
