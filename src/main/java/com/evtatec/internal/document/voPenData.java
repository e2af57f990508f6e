/*
 * Mirrors a native pen record for C code: brush and smoothing handles, a float stroke width and a
 * 32-bit color.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;

/**
 * Define a structure for C code use
 * 
 *
 */
public class voPenData extends Structure {

  public final OpaquePointer brush = new OpaquePointer();
  public final OpaquePointer smoothing = new OpaquePointer();
  public final Float32 width = new Float32();
  public final Int32 color = new Int32();
}
