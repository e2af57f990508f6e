/*
 * Describes a font as a Structure. Family, style and variant are opaque pointers; weight, size and
 * line height are 32-bit floats.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;

public class voFontData extends Structure
{
  /**
   * This struct has the same fields as voFontData2, except that its three pointer members are
   * OpaquePointer rather than Pointer.
   */
  public final Structure.OpaquePointer family = new Structure.OpaquePointer();
  
  public final Structure.Float32 weight = new Structure.Float32();
  
  public final Structure.Float32 size = new Structure.Float32();
  
  public final Structure.Float32 lineHeight = new Structure.Float32();
  
  public final Structure.OpaquePointer style = new Structure.OpaquePointer();
  
  public final Structure.OpaquePointer variant = new Structure.OpaquePointer();
  
  public voFontData()
  {
    // structure base: does nothing
  }
}
