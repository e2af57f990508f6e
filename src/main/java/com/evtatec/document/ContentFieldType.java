package com.evtatec.document;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Type of a content field.
 * 
 */
public class ContentFieldType extends TypeSafeEnum {
    /**
     * Kept fixed so serialized forms of these constants stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Text content field type for classic handwriting.
     */
    public static final ContentFieldType TEXT = new ContentFieldType();
    
    /**
     * Shape content field type for drawing typical shapes (rectangle, circle, etc.).
     */
    public static final ContentFieldType SHAPE = new ContentFieldType();
    
    /**
     * Maths content field type, which allows to solve handwritten mathematical input.
     */
    public static final ContentFieldType MATH = new ContentFieldType();
    
    /**
     * Analyzer content field type.
     */
    public static final ContentFieldType ANALYZER = new ContentFieldType();
    
    /**
     * Music content field type.
     */
    public static final ContentFieldType MUSIC = new ContentFieldType();
    
    
    
    /**
     * ContentFieldType constructor.
     * <p>
     * Private access because it should never been called from outside to insure a minimum of safety.
     * </p>
     */
    private ContentFieldType() {
        // Both constructors are private, so these five constants are the only instances this class
        // creates.
        super();
    }
    
    /**
     * ContentFieldType constructor.
     * <p>
     * Private access because it should never been called from outside to insure a minimum of safety.
     * </p>
     */
    private ContentFieldType(
                             final int nativeValue)
    {
        // Passes nativeValue straight to TypeSafeEnum.
        super(nativeValue);
    }
}
