/*
 * Stroke, point and a one-byte included flag; voInkInterval embeds two of these as its ends.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;

public final class voInkCursor extends Structure {

    public final Int32 stroke = new Int32();
    public final Float32 point = new Float32();
    public final UInt8 included = new UInt8();

}
