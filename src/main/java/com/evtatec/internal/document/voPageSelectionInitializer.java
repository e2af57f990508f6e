package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;

/**
 * Define a structure for C code use
 * 
 *
 */
public final class voPageSelectionInitializer extends Structure {
  
  /**
   * Page handle passed to native code as an opaque pointer.
   */
  public final OpaquePointer page = new OpaquePointer();
}
