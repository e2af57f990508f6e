/*
 * Field-for-field identical to voGlyphInitializer2, with a character pointer, parallelogram, glyph
 * lines, charset pointer and unit string, so the two differ only in type.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.geometry.voParallelogram;

public final class voGlyphInitializer3 extends Structure {

    public final OpaquePointer character = new OpaquePointer();
    public final voParallelogram parallelogram = inner(new voParallelogram());
    public final voGlyphLines lines = inner(new voGlyphLines());
    public final OpaquePointer charset = new OpaquePointer();
    public final voString unit = inner(new voString());

}
