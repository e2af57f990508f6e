package com.evtatec.gesture;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The type of a gesture.
 * 
 * 
 */
public final class GestureType extends TypeSafeEnum
{

    /**
     * Undefined gesture type.
     */
    public static final GestureType NONE = new GestureType();

    /**
     * <code>CROSS_OUT</code> and <code>PIGTAIL_OUT</code> gestures have the same intent.
     */
    public static final GestureType SCRATCH_OUT = new GestureType();

    /**
     * "-" gesture to select one or more objects.
     */
    public static final GestureType STRIKE_THROUGH = new GestureType();

    /**
     * Two "-" gestures to select one or more objects.
     */
    public static final GestureType DOUBLE_STRIKE_THROUGH = new GestureType();

    /**
     * "X" gesture to remove one or more objects.
     */
    public static final GestureType CROSS_OUT = new GestureType();

    /**
     * "C" with "-" tail to remove one or more objects.
     */
    public static final GestureType PIGTAIL_OUT = new GestureType();

    /**
     * "O" gesture to lasso select one or more objects.
     */
    public static final GestureType ELLIPSE = new GestureType();

    /**
     * "S" gesture to free form select one or more objects.
     */
    public static final GestureType FREE_FORM = new GestureType();

    /**
     * "_" gesture used to decorate a word.
     */
    public static final GestureType UNDERLINE = new GestureType();

    /**
     * Two "_" gestures used to decorate a word.
     */
    public static final GestureType DOUBLE_UNDERLINE = new GestureType();

    /**
     * "I" gesture used to decorate a word.
     */
    public static final GestureType I_BEAM = new GestureType();

    /**
     * "v" gesture to join characters.
     */
    public static final GestureType V_INSERT = new GestureType();

    /**
     * "7Ï†" gesture to return to the beginning of the next line.
     */
    public static final GestureType RETURN = new GestureType();

    /**
     * "C" gesture to join characters.
     */
    public static final GestureType ARC_JOIN = new GestureType();

    /**
     * "tap" to tap the screen.
     */
    public static final GestureType TAP = new GestureType();

    /**
     * "double tap" to tap the screen twice.
     */
    public static final GestureType DOUBLE_TAP = new GestureType();

    /**
     * "long press" tap-and-hold on the screen.
     */
    public static final GestureType LONG_PRESS = new GestureType();

    /**
     * "scribble" to overwrite existing strokes.
     */
    public static final GestureType OVERWRITE_STROKES = new GestureType();

    /**
     * "v" followed by a line going down to insert strokes.
     */
    public static final GestureType INSERT_STROKES = new GestureType();

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 1;

}
