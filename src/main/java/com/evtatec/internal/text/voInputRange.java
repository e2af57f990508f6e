package com.evtatec.internal.text;

import com.evtatec.internal.engine.Structure;

/**
 * voInputRange structure: the number of elements and the address of the first one. A call made
 * with a count of 0 and no elements reports the count.
 */
public final class voInputRange extends Structure
{
  public final OpaquePointer /* size_t */count = new OpaquePointer();
  public final Pointer elements = new Pointer();
}
