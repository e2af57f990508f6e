/*
 * Fixed-field structure for an arc primitive built from a center-form elliptic arc, with first and
 * last decoration codes, a charset pointer and an embedded unit string.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.geometry.voCenterEllipticArc;

public final class voArcPrimitiveInitializer extends Structure {

    public final voCenterEllipticArc data = inner(new voCenterEllipticArc());
    public final Int32 firstDecoration = new Int32();
    public final Int32 lastDecoration = new Int32();
    public final OpaquePointer charset = new OpaquePointer();
    public final voString unit = inner(new voString());

}
