/*
 * Single-field structure holding an opaque native pointer to a stroke format.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;

public final class voInkInitializer extends Structure {

    public final OpaquePointer strokeFormat = new OpaquePointer();

}
