package com.evtatec.gesture;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The gesture intent defines the intentional action of the user.
 * 
 * 
 */
public final class GestureIntent extends TypeSafeEnum
{

    /**
     * Add some content (point, line, stroke...).
     */
    public static final GestureIntent ADD = new GestureIntent();

    /**
     * Remove some content (point, line, stroke...).
     */
    public static final GestureIntent ERASE = new GestureIntent();

    /**
     * Select any content.
     */
    public static final GestureIntent SELECT = new GestureIntent();

    /**
     * Insert some line breaks.
     */
    public static final GestureIntent INSERT = new GestureIntent();

    /**
     * Join some text.
     */
    public static final GestureIntent JOIN = new GestureIntent();

    /**
     * Decorate the content (underline, I-beam...).
     */
    public static final GestureIntent DECORATE = new GestureIntent();

    /**
     * Tap gesture.
     */
    public static final GestureIntent TAP = new GestureIntent();

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 1;

}
