/*
 * Glyph description pairing an opaque character pointer with an embedded extent for its placement,
 * followed by a charset pointer and a unit string.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.geometry.voExtent;

public final class voGlyphInitializer1 extends Structure {

    public final OpaquePointer character = new OpaquePointer();
    public final voExtent extent = inner(new voExtent());
    public final OpaquePointer charset = new OpaquePointer();
    public final voString unit = inner(new voString());

}
