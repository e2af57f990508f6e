package com.evtatec.gesture;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The basic type of a gesture.
 * 
 * 
 */
public final class GestureGeometry extends TypeSafeEnum
{

    /**
     * Undefined gesture.
     */
    public static final GestureGeometry UNDEFINED = new GestureGeometry();

    /**
     * "-" like geometry.
     */
    public static final GestureGeometry LEFT = new GestureGeometry();

    /**
     * "-" or ">"like geometry.
     */
    public static final GestureGeometry RIGHT = new GestureGeometry();

    /**
     * "^" like geometry.
     */
    public static final GestureGeometry UP = new GestureGeometry();

    /**
     * "v" or "Y" or "L" like geometry.
     */
    public static final GestureGeometry DOWN = new GestureGeometry();

    /**
     * "/" like geometry.
     */
    public static final GestureGeometry SLASH = new GestureGeometry();

    /**
     * "\" like geometry.
     */
    public static final GestureGeometry BACKSLASH = new GestureGeometry();

    /**
     * "7" like geometry.
     */
    public static final GestureGeometry DOWN_THEN_LEFT = new GestureGeometry();

    /**
     * "Ï†" like geometry.
     */
    public static final GestureGeometry DOWN_THEN_RIGHT = new GestureGeometry();

    /**
     * "<" like geometry.
     */
    public static final GestureGeometry V_TO_RIGHT = new GestureGeometry();

    /**
     * ">" like geometry.
     */
    public static final GestureGeometry V_TO_LEFT = new GestureGeometry();

    /**
     * "X" like geometry.
     */
    public static final GestureGeometry CROSS = new GestureGeometry();

    /**
     * Scratch geometry (left / right / left).
     */
    public static final GestureGeometry SCRATCH = new GestureGeometry();

    /**
     * "O" like geometry.
     */
    public static final GestureGeometry ELLIPSE = new GestureGeometry();

    /**
     * "S" like geometry.
     */
    public static final GestureGeometry FREE_FORM = new GestureGeometry();

    /**
     * "C" with "-" tail like geometry.
     */
    public static final GestureGeometry PIGTAIL = new GestureGeometry();

    /**
     * "U" like geometry.
     */
    public static final GestureGeometry BOTTOM_ARC = new GestureGeometry();

    /**
     * "." geometry.
     */
    public static final GestureGeometry POINT = new GestureGeometry();

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 1;

}
