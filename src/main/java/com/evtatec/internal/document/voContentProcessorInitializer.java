/*
 * Carries a single field, cancelOnDestroy, stored as an unsigned 8-bit value rather than a Java
 * boolean.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;

public final class voContentProcessorInitializer extends Structure
{
  public final Structure.UInt8 cancelOnDestroy = new Structure.UInt8();
  
  public voContentProcessorInitializer()
  {
    // structure base: does nothing
  }
}
