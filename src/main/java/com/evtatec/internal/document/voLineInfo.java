/*
 * Mirrors a native per-line text record for C code: the line's character index range, its baseline
 * segment, and its x-height and shear angle as 32-bit floats.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.geometry.voLineSegment;

/**
 * Define a structure for C code use
 * 
 *
 */
public class voLineInfo extends Structure {

  public final Int32 charBeginIndex = new Int32();
  public final Int32 charEndIndex = new Int32();
  public final voLineSegment baseline = inner(new voLineSegment());
  public final Float32 xHeight = new Float32();
  public final Float32 shearAngle = new Float32();

}
