package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.document.IContentInvoker;

/**
 * Content data structure, where raw data for any add-on can be added.
 * 
 */
public class Content extends EngineObject {
    /**
     * One invoker is shared by every Content. Each call passes the target object.
     */
    private static final IContentInvoker iContentInvoker = new IContentInvoker();
    
    /**
     * Package-private; wraps an existing native reference.
     */
    Content(
            final Engine parentEngine,
            final long reference)
            throws NullPointerException, IllegalArgumentException
    {
        super(parentEngine, reference);
    }
    
    /**
     * Adds a content's guide
     *
     * @param guideId
     *            the guide's identifier
     * @param guideData
     *            the guide's data
     */
    public final void addGuide(final String guideId,
                               final GuideData guideData)
            throws IllegalStateException
    {
        // Neither argument is checked here. Null values go straight to the invoker.
        iContentInvoker.addGuide(this, guideId, guideData);
    }
    
    /**
     * Allocates a new content field for the given identifier.
     *
     * @param type
     *            the type of field allocated
     * @param fieldId
     *            the field's identifier
     * @return the newly allocated field
     * @exception java.lang.NullPointerException
     *                one of the arguments is {@code null}
     */
    public final ContentField addNewField(final ContentFieldType type,
                                          final String fieldId)
    {
        // Type is checked before fieldId. An empty fieldId is not rejected here.
        if (type == null) {
            throw new NullPointerException("invalid type: null is not allowed");
        }
        
        if (fieldId == null) {
            throw new NullPointerException("invalid id: null is not allowed");
        }
        
        // Each call wraps the returned reference in a new ContentField, so repeated calls yield
        // distinct Java objects.
        return new ContentField(getEngine(), iContentInvoker.addNewField(this, type, fieldId));
    }
    
    /**
     * Retrieves a content field corresponding to the input identifier.
     *
     * @param id
     *            the field's identifier
     * @return the field
     * @exception java.lang.NullPointerException
     *                when 'id' argument is {@code null}
     */
    public final ContentField getField(final String id) {
        if (id == null) {
            throw new NullPointerException("invalid id: null is not allowed");
        }
        
        // A new wrapper is built on every call, even for the same id.
        return new ContentField(getEngine(), iContentInvoker.getField(this, id));
    }
    
    /**
     * Retrieves a content field corresponding to the input parameters.
     *
     * @param type
     *            the field's type
     * @param index
     *            the field's index
     * @return the field
     * @exception java.lang.NullPointerException
     *                when 'type' argument is {@code null}
     */
    public final ContentField getFieldAt(final ContentFieldType type, final int index) {
        if (type == null) {
            throw new NullPointerException("invalid type: null is not allowed");
        }
        // The index is not range-checked here. It goes to the invoker unchanged.
        return new ContentField(getEngine(), iContentInvoker.getFieldAt(this, type, index));
    }
    
    /**
     * Get the number of content fields of the specified type.
     *
     * @param type
     *            the field's type
     * @return the field's count
     * @exception java.lang.NullPointerException
     *                when 'type' argument is {@code null}
     */
    public final int getFieldCount(final ContentFieldType type) {
        if (type == null) {
            throw new NullPointerException("invalid type: null is not allowed");
        }
        
        // Null type is rejected before the count is requested.
        return iContentInvoker.getFieldCount(this, type);
    }
    
    /**
     * Retrieve the guide with the given id.
     *
     * @param guideId
     *            the guide's Id
     */
    public final GuideIterator getGuide(final String guideId) {
        if (guideId == null) {
            throw new NullPointerException("invalid id: null is not allowed");
        }
        
        // A new GuideIterator wraps the returned reference on every call.
        return new GuideIterator(getEngine(), iContentInvoker.getGuide(this, guideId));
    }
    
    /**
     * Gets the ids of content's guides, aka foreign guides
     *
     * @return the iterator for 'guide ids' operation
     */
    public final GuideIterator getGuides() {
        // Takes no arguments, so no validation is done here.
        return new GuideIterator(getEngine(), iContentInvoker.getGuides(this));
    }
    
    /**
     * Removes a content field corresponding to the input identifier.
     *
     * @param id
     *            the field's identifier
     * @exception java.lang.NullPointerException
     *                when 'id' argument is {@code null}
     */
    public final void removeField(final String id) {
        if (id == null) {
            throw new NullPointerException("invalid id: null is not allowed");
        }
        
        // Only null is rejected. An empty id is passed on.
        iContentInvoker.removeField(this, id);
    }
}
