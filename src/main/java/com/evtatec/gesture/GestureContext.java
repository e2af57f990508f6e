package com.evtatec.gesture;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The gesture context defines the application context.
 * 
 * 
 */
public final class GestureContext extends TypeSafeEnum
{

    /**
     * Ink context.
     */
    public static final GestureContext INK = new GestureContext();

    /**
     * Text context.
     */
    public static final GestureContext TEXT = new GestureContext();

    /**
     * Shape context.
     */
    public static final GestureContext SHAPE = new GestureContext();

    /**
     * Math context.
     */
    public static final GestureContext MATH = new GestureContext();

    /**
     * Music context.
     */
    public static final GestureContext MUSIC = new GestureContext();

    /**
     * Drawing context.
     */
    public static final GestureContext DRAWING = new GestureContext();

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 1;

}
