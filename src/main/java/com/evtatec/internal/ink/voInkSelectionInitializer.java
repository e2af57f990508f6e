/*
 * Holds only an opaque native pointer, in its ink field.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;

public final class voInkSelectionInitializer extends Structure {

    public final OpaquePointer ink = new OpaquePointer();

}
