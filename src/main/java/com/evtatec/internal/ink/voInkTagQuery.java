package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.engine.voString;

/**
 * Tag query fields: a 64-bit id, a name string paired with a charset pointer, an opaque intervals
 * pointer and a 32-bit mode.
 */
public final class voInkTagQuery extends Structure {

    public final Int64 id = new Int64();
    public final OpaquePointer charset = new OpaquePointer();
    public final voString name = inner(new voString());
    public final OpaquePointer intervals = new OpaquePointer();
    public final Int32 mode = new Int32();

}
