package com.evtatec.internal.ink;

import com.evtatec.internal.engine.TypeSafeEnum;

/** Enumeration of known types */
public final class VO_INK_T extends TypeSafeEnum
{
    /**
     * Same scheme as VO_INK_I: an explicit value here, and the no-argument constructor for the
     * rest in declaration order. ServiceInitializer registers every one of these tags.
     */
    public static final VO_INK_T VO_InkStrokeFormat = new VO_INK_T(3100);
    /** object type */
    public static final VO_INK_T VO_InkStrokeFormatBuilder = new VO_INK_T();
    /** object type */
    public static final VO_INK_T VO_InkStroke = new VO_INK_T();
    /** object type */
    public static final VO_INK_T VO_InkStrokeBuilder = new VO_INK_T();
    /** object type */
    public static final VO_INK_T VO_Ink = new VO_INK_T();
    /** object type */
    public static final VO_INK_T VO_InkIntervals = new VO_INK_T();
    /** object type */
    public static final VO_INK_T VO_InkSegment = new VO_INK_T();
    /** object type */
    public static final VO_INK_T VO_InkSelection = new VO_INK_T();
    /** object type */
    public static final VO_INK_T VO_InkTagIterator = new VO_INK_T();
    /** object type */
    public static final VO_INK_T VO_Glyph = new VO_INK_T();
    /** object type */
    public static final VO_INK_T VO_ArcPrimitive = new VO_INK_T();
    /** object type */
    public static final VO_INK_T VO_LinePrimitive = new VO_INK_T();

    private VO_INK_T()
    {
        // hidden
    }

    private VO_INK_T(int value)
    {
        super(value);
    }

    /**
     * Kept fixed for serialization compatibility.
     */
    private static final long serialVersionUID = 1L;
}
