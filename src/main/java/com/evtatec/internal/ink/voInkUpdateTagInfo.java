/*
 * Tag id with action and flags values, which newArray allocates in arrays.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Structure;

public final class voInkUpdateTagInfo extends Structure {

    public final Int64 tagId = new Int64();
    public final Int32 action = new Int32();
    public final Int32 flags = new Int32();

    @SuppressWarnings("unchecked")
    public static final voInkUpdateTagInfo[] newArray(final int count) throws IllegalArgumentException {
        return (voInkUpdateTagInfo[]) Structure.newArray(((voInkUpdateTagInfoClass != null) ? voInkUpdateTagInfoClass : (voInkUpdateTagInfoClass = loadClass("com.evtatec.internal.ink.voInkUpdateTagInfo"))), count);
    }

    private static Class voInkUpdateTagInfoClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, keeping the original exception as its
     * cause.
     */
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
