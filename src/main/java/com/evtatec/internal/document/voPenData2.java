/*
 * Holds the same pen record as voPenData, but brush and smoothing are Pointer rather than
 * OpaquePointer fields.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;

public class voPenData2 extends Structure {

  public final Pointer brush = new Pointer();
  public final Pointer smoothing = new Pointer();
  public final Float32 width = new Float32();
  public final Int32 color = new Int32();
}
