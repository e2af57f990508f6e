/*
 * Mirrors voFontData field for field, but holds family, style and variant as Structure.Pointer
 * instead of OpaquePointer. Weight, size and lineHeight stay 32-bit floats.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;

public class voFontData2 extends Structure
{
  public final Structure.Pointer family = new Structure.Pointer();
  
  public final Structure.Float32 weight = new Structure.Float32();
  
  public final Structure.Float32 size = new Structure.Float32();
  
  public final Structure.Float32 lineHeight = new Structure.Float32();
  
  public final Structure.Pointer style = new Structure.Pointer();
  
  public final Structure.Pointer variant = new Structure.Pointer();
  
  public voFontData2()
  {
    // structure base: does nothing
  }
}
