package com.evtatec.internal.geometry;

import com.evtatec.internal.engine.Structure;

/**
 * voPoint structure
 */
public final class voPoint extends Structure {
  public final Float32 /* float */x = new Float32();
  public final Float32 /* float */y = new Float32();

  /**
   * Allocates an array of voPoint structures.
   * 
   * @param count number of elements
   * @return the new array
   */
  public static final voPoint[] newArray(int count) throws IllegalArgumentException {
    // There is no check on count here; the cast assumes Structure.newArray builds voPoint
    // elements.
    return (voPoint[]) Structure.newArray(voPoint.class, count);
  }

}
