/*
 * A Structure with a single opaque pointer field named target.
 */
package com.evtatec.internal.gesture;

import com.evtatec.internal.engine.Structure;

public final class voInkSamplerInitializer extends Structure
{
  public final OpaquePointer target = new OpaquePointer();
}
