/*
 * Same fields as voArcPrimitiveInitializer except that the arc is held in endpoint form, so the
 * decorations, charset pointer and unit string sit in the same order.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.geometry.voEndpointEllipticArc;

public final class voArcPrimitiveInitializer2 extends Structure {

    public final voEndpointEllipticArc data = inner(new voEndpointEllipticArc());
    public final Int32 firstDecoration = new Int32();
    public final Int32 lastDecoration = new Int32();
    public final OpaquePointer charset = new OpaquePointer();
    public final voString unit = inner(new voString());

}
