package com.evtatec.internal.ink;

import com.evtatec.internal.engine.TypeSafeEnum;

/** Enumeration of known interfaces */
public final class VO_INK_I extends TypeSafeEnum
{
    /**
     * Only this constant gets an explicit value. The rest use the no-argument constructor, and
     * those calls run in declaration order, so adding or reordering constants changes which call
     * each one gets.
     */
    public static final VO_INK_I VO_ISelectionChangeListener = new VO_INK_I(3120);
    /** interface id */
    public static final VO_INK_I VO_ISelection = new VO_INK_I();
    /** interface id */
    public static final VO_INK_I VO_IInkStrokeFormat = new VO_INK_I();
    /** interface id */
    public static final VO_INK_I VO_IInkStrokeFormatBuilder = new VO_INK_I();
    /** interface id */
    public static final VO_INK_I VO_IInkStroke = new VO_INK_I();
    /** interface id */
    public static final VO_INK_I VO_IInkStrokeBuilder = new VO_INK_I();
    /** interface id */
    public static final VO_INK_I VO_IInk = new VO_INK_I();
    /** interface id */
    public static final VO_INK_I VO_IInkIntervals = new VO_INK_I();
    /** interface id */
    public static final VO_INK_I VO_IInkStrokeSet = new VO_INK_I();
    /** interface id */
    public static final VO_INK_I VO_IInkSelection = new VO_INK_I();
    /** interface id */
    public static final VO_INK_I VO_IGeometry = new VO_INK_I();
    /** interface id */
    public static final VO_INK_I VO_IInkTagIterator = new VO_INK_I();
    /** interface id */
    public static final VO_INK_I VO_IInkUpdateListener = new VO_INK_I();
    /** interface id */
    public static final VO_INK_I VO_IGlyph = new VO_INK_I();
    /** interface id */
    public static final VO_INK_I VO_IPrimitive = new VO_INK_I();
    
    private VO_INK_I()
    {
        // hidden
    }

    /**
     * Used only by the first constant.
     */
    private VO_INK_I(int value)
    {
        super(value);
    }

    /**
     * Kept fixed so the serialized form stays compatible.
     */
    private static final long serialVersionUID = 1L;
}
