/*
 * Line primitive structure made of an embedded line segment, first and last decoration codes, a
 * charset pointer and a unit string, in the same order as the arc initializers.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.geometry.voLineSegment;

public final class voLinePrimitiveInitializer extends Structure {

    public final voLineSegment data = inner(new voLineSegment());
    public final Int32 firstDecoration = new Int32();
    public final Int32 lastDecoration = new Int32();
    public final OpaquePointer charset = new OpaquePointer();
    public final voString unit = inner(new voString());

}
