package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;

/**
 * Define a structure for C code use
 * 
 *
 */
public class voWordInfo extends Structure {

  /**
   * Character range, then line range, covered by the word; keep this field order.
   */
  public final Int32 charBeginIndex = new Int32();
  public final Int32 charEndIndex = new Int32();
  public final Int32 lineBeginIndex = new Int32();
  public final Int32 lineEndIndex = new Int32();
}
