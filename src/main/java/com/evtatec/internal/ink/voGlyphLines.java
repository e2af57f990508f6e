/*
 * Baseline and x-height as 32-bit floats, embedded in both parallelogram glyph initializers.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;

public final class voGlyphLines extends Structure {

    public final Float32 baseline = new Float32();
    public final Float32 x_height = new Float32();

}
