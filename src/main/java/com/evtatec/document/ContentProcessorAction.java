package com.evtatec.document;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Action's type for the content processor.
 * 
 */
public final class ContentProcessorAction extends TypeSafeEnum {
    /**
     * Kept fixed so serialized forms of these action constants stay compatible while the class
     * shape is unchanged.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 'Recognize' action, that calls the add-on's recognizer.
     */
    public static final ContentProcessorAction RECOGNIZE = new ContentProcessorAction();
    
    /**
     * 'Recognize then Beautify' action, that performs the 'recognize' action, followed by the 'beautify' one.
     */
    public static final ContentProcessorAction RECOGNIZE_THEN_BEAUTIFY = new ContentProcessorAction();
    
    /**
     * 'Index' action, that adds all the add-on's results to the index.
     */
    public static final ContentProcessorAction INDEX = new ContentProcessorAction();
    
    /**
     * 'Recognize and Index' action, that performs the 'Recognize' action, followed by 'Index'.
     */
    public static final ContentProcessorAction RECOGNIZE_AND_INDEX = new ContentProcessorAction();
}
