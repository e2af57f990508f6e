/*
 * Range of ink bounded by two embedded voInkCursor values, from and to.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;

public final class voInkInterval extends Structure {

    public final voInkCursor from = inner(new voInkCursor());
    public final voInkCursor to = inner(new voInkCursor());

}
