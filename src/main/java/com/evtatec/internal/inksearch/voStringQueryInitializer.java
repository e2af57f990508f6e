package com.evtatec.internal.inksearch;

import com.evtatec.internal.engine.Structure;

/**
 * Initializer of a string query: the charset of the string (0 for UTF-8), the address of its
 * voString, and three flags stored as one byte each.
 */
public final class voStringQueryInitializer extends Structure
{
  public final OpaquePointer charset = new OpaquePointer();
  public final Pointer string = new Pointer();
  public final UInt8 matchCase = new UInt8();
  public final UInt8 matchAccent = new UInt8();
  public final UInt8 interpretWilcards = new UInt8();
}
