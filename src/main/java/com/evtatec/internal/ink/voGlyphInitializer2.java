/*
 * Glyph description placed by an embedded parallelogram plus the baseline and x-height values of
 * voGlyphLines, alongside character and charset pointers and a unit string.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.geometry.voParallelogram;

public final class voGlyphInitializer2 extends Structure {

    public final OpaquePointer character = new OpaquePointer();
    public final voParallelogram parallelogram = inner(new voParallelogram());
    public final voGlyphLines lines = inner(new voGlyphLines());
    public final OpaquePointer charset = new OpaquePointer();
    public final voString unit = inner(new voString());

}
