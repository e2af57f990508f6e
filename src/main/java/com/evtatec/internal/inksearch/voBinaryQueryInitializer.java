package com.evtatec.internal.inksearch;

import com.evtatec.internal.engine.Structure;

/**
 * Initializer of the queries combining two queries: And, Or, AndNot and Near.
 */
public final class voBinaryQueryInitializer extends Structure
{
  public final OpaquePointer query1 = new OpaquePointer();
  public final OpaquePointer query2 = new OpaquePointer();
}
