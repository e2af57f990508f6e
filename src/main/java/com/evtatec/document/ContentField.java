package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.ink.InkIntervals;
import com.evtatec.internal.document.IContentFieldInvoker;
import com.evtatec.internal.engine.EngineObjectFactory;

/**
 * Content field data structure.
 * This field is containing a list of elements and a configuration that allows trigger specific functionalities of its associated add-on.
 * 
 */
public class ContentField extends EngineObject {
    /**
     * One invoker is shared by every ContentField. Each call passes the target object.
     */
    private static final IContentFieldInvoker iContentFieldInvoker = new IContentFieldInvoker();
    
    ContentField(
            final Engine parentEngine,
            final long reference)
            throws NullPointerException, IllegalArgumentException
    {
        // Package-private. Content builds instances from references returned by its invoker.
        super(parentEngine, reference);
    }
    
    /**
     * Adds a content field's guide
     *
     * @param guideId
     *            the guide's identifier
     */
    public final void addGuide(final String guideId) throws IllegalArgumentException {
        // guideId is not checked here. Null or empty values reach the invoker.
        iContentFieldInvoker.addGuide(this, guideId);
    }
    
    /**
     * Adds selection's elements to the field
     *
     * @param selection
     *            the selection
     * @exception java.lang.NullPointerException
     *                when 'selection' argument is {@code null}
     */
    public final void addItems(final PageSelection selection) {
        // This overload selects by page selection. The InkIntervals overload below follows the
        // same null rule.
        if (selection == null) {
            throw new NullPointerException("invalid selection: null is not allowed");
        }
        
        iContentFieldInvoker.addItems(this, selection);
    }
    
    /**
     * Adds elements corresponding to the input intervals to the field
     *
     * @param intervals
     *            the interval
     * @exception java.lang.NullPointerException
     *                when 'intervals' argument is {@code null}
     */
    public final void addItems(final InkIntervals intervals) {
        if (intervals == null) {
            throw new NullPointerException("invalid intervals: null is not allowed");
        }
        
        // Only null is rejected. An empty interval set is passed on.
        iContentFieldInvoker.addItems(this, intervals);
    }
    
    /**
     * Clears all elements from the field
     *
     */
    public final void clear() {
        // Removes elements only. The configuration is left to setConfiguration.
        iContentFieldInvoker.clear(this);
    }
    
    /**
     * Gets the content field configuration
     *
     * @return the content field configuration
     */
    public final ContentFieldConfiguration getConfiguration() throws IllegalStateException {
        return iContentFieldInvoker.getConfiguration(this);
    }
    
    /**
     * Retrieve content field's guides, aka ruling guides
     *
     * @param guideType
     *            the guide's type
     */
    public final GuideIterator getGuide(final String guideType) {
        if (guideType == null) {
            throw new NullPointerException("invalid id: null is not allowed");
        }
        
        // Each call wraps the returned reference in a new GuideIterator.
        return new GuideIterator(getEngine(), iContentFieldInvoker.getGuide(this, guideType));
    }
    
    /**
     * Gets the types of content field's guides, aka ruling guides
     *
     * @return the iterator for 'guide types' operation
     */
    public final GuideIterator getGuides() {
        return new GuideIterator(getEngine(), iContentFieldInvoker.getGuides(this));
    }
    
    /**
     * Gets the field's identifier.
     *
     * @return the identifier
     */
    public final String getId() {
        return iContentFieldInvoker.getId(this);
    }
    
    /**
     * Gets the result stored in the field.
     * <p>
     * The type of the object contained in the field is context dependent.
     * </p>
     *
     * @return the result
     */
    public final EngineObject getResult() {
        // Declared as EngineObject. Callers cast to the concrete type they expect for this field.
        return EngineObjectFactory.create(getEngine(), iContentFieldInvoker.getResult(this));
    }
    
    /**
     * Gets the field's type
     *
     * @return the type
     */
    public final ContentFieldType getType() {
        return iContentFieldInvoker.getType(this);
    }
    
    /**
     * Removes selection's elements from the field
     *
     * @param selection
     *            the selection
     * @exception java.lang.NullPointerException
     *                when 'selection' argument is {@code null}
     */
    public final void removeItems(final PageSelection selection) {
        if (selection == null) {
            throw new NullPointerException("invalid selection: null is not allowed");
        }
        
        // Same null rule as addItems for selections.
        iContentFieldInvoker.removeItems(this, selection);
    }
    
    /**
     * Removes elements corresponding to the input intervals from the field
     *
     * @param intervals
     *            the interval
     * @exception java.lang.NullPointerException
     *                when 'intervals' argument is {@code null}
     */
    public final void removeItems(final InkIntervals intervals) {
        if (intervals == null) {
            throw new NullPointerException("invalid intervals: null is not allowed");
        }
        
        // Same null rule as addItems for intervals.
        iContentFieldInvoker.removeItems(this, intervals);
    }
    
    /**
     * Sets the content field configuration
     *
     * @param configuration
     *            the content field configuration
     */
    public final void setConfiguration(final ContentFieldConfiguration configuration) throws NullPointerException, IllegalStateException {
        // Null is rejected here. The String overloads instead rely on ContentFieldConfiguration's
        // constructor checks.
        if (configuration == null) {
            throw new NullPointerException("invalid configuration: null is not allowed");
        }
        
        iContentFieldInvoker.setConfiguration(this, configuration);
    }
    
    /**
     * Sets the configuration with the given script
     *
     * @param configurationScript
     *            the configuration script
     */
    public void setConfiguration(String configurationScript) throws IllegalArgumentException {
        // A null or empty script makes the ContentFieldConfiguration constructor throw
        // IllegalArgumentException before the invoker is reached.
        iContentFieldInvoker.setConfiguration(this, new ContentFieldConfiguration(configurationScript));
    }
    
    /**
     * Sets the configuration with the given bundle and configuration names
     *
     * @param bundleName
     *            the bundle name
     * @param configurationName
     *            the name of the configuration in the bundle
     */
    public void setConfiguration(String bundleName, String configurationName) throws IllegalArgumentException {
        // Both names must be non-null and non-empty, or IllegalArgumentException is thrown before
        // the invoker is reached.
        iContentFieldInvoker.setConfiguration(this, new ContentFieldConfiguration(bundleName, configurationName));
    }
    
    /**
     * Sets the configuration with the given bundle, configuration name and script
     *
     * @param bundleName
     *            the bundle name
     * @param configurationName
     *            the name of the configuration in the bundle
     * @param configurationScript
     *            the configuration script
     */
    public void setConfiguration(String bundleName, String configurationName, String configurationScript) throws IllegalArgumentException {
        // Names must be both set or both unset. When they are unset, the script is required.
        iContentFieldInvoker.setConfiguration(this, new ContentFieldConfiguration(bundleName, configurationName, configurationScript));
    }
}
