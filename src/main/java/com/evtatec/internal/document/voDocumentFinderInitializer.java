/*
 * Groups three opaque pointers, document, callback and userParam, into one Structure with no other
 * fields or logic.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;

public final class voDocumentFinderInitializer extends Structure
{
  public final Structure.OpaquePointer document = new Structure.OpaquePointer();
  
  public final Structure.OpaquePointer callback = new Structure.OpaquePointer();
  
  public final Structure.OpaquePointer userParam = new Structure.OpaquePointer();
  
  public voDocumentFinderInitializer()
  {
    // structure base: does nothing
  }
}
