/*
 * Holds only an opaque native pointer, in its format field.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;

public final class voInkStrokeBuilderInitializer extends Structure {

    public final OpaquePointer format = new OpaquePointer();

}
