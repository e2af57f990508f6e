package com.evtatec.document;

import com.evtatec.configurationmanager.ConfigurationManager;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.NotPermittedFromThisThreadException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.document.IContentProcessorInvoker;
import com.evtatec.internal.document.ServiceInitializer;
import com.evtatec.internal.document.VO_DOCUMENT_T;
import com.evtatec.internal.engine.Library;

/**
 * Content processing pipeline start.
 * 
 */
public final class ContentProcessor extends EngineObject {
    /**
     * One invoker is shared by every processor. Each call passes the target object.
     */
    private static final IContentProcessorInvoker iContentProcessorInvoker = new IContentProcessorInvoker();

    static {
        // This is the document package's initializer, run once at class load before any processor
        // method reaches the invoker.
        ServiceInitializer.initialize();
    }

    /**
     * Package-private, so outside code goes through create.
     */
    ContentProcessor(final Engine parentEngine, final long reference) throws NullPointerException, IllegalArgumentException {
        super(parentEngine, reference);
    }

    /** Creates a content processor object.
    * @param engine parent engine
    */
    public static final ContentProcessor create(final Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException {
        // Checked before getNativeReference is called, so a null engine fails with this message.
        if (engine == null) {
            throw new NullPointerException("invalid parent engine: null is not allowed");
        }
        // The native object is created before the wrapper. If createObject throws, no processor
        // instance exists.
        return new ContentProcessor(engine, Library.createObject(engine.getNativeReference(), VO_DOCUMENT_T.VO_ContentProcessor.getValue()));
    }

    /** Adds a ContentProcessorListener listening to the core events triggered by the content processor.
     *  @param contentProcessorListener the listener to be added on the content processor
     */
    public final void addListener(final ContentProcessorListener contentProcessorListener) throws IllegalStateException {
        // The listener is not null-checked here. It is passed to the invoker as given.
        iContentProcessorInvoker.addListener(this, contentProcessorListener);
    }

    /**
     * Cancel the current background task.
     */
    public void cancel() {
        // Acts on the current background task only. No arguments are checked.
        iContentProcessorInvoker.cancel(this);
    }

    /** Gets the configuration manager associated to the content processor
     */
    public final ConfigurationManager getConfigurationManager() throws IllegalStateException {
        return iContentProcessorInvoker.getConfigurationManager(this);
    }

    /** Processes the corresponding content field and triggers the processing pipeline.
     *  During the process, content processor events are triggered.
     *  @param contentField the content field to process
     *  @param contentProcessorAction the selected action that establishes which processing is done
     */
    public final void process(final ContentField contentField, final ContentProcessorAction contentProcessorAction) throws IllegalStateException, NotPermittedFromThisThreadException {
        // Field is checked before action. Either null gives NullPointerException before any
        // processing starts.
        if (contentField == null) {
            throw new NullPointerException("invalid field: null is not allowed");
        }
        if (contentProcessorAction == null) {
            throw new NullPointerException("invalid action: null is not allowed");
        }
        // NotPermittedFromThisThreadException depends on which thread calls, not on the arguments.
        iContentProcessorInvoker.process(this, contentField, contentProcessorAction);
    }

    /** Removes a content processor listener previously added on the content processor 
     *  @param contentProcessorListener the listener to be removed
     */
    public final void removeListener(final ContentProcessorListener contentProcessorListener) throws IllegalStateException {
        // The listener is passed as given. No null check is done here.
        iContentProcessorInvoker.removeListener(this, contentProcessorListener);
    }

    /**
     * Synchronize with the processing thread and consolidate results.
     */
    public final void sync() {
        // Takes no arguments. It hands straight to the invoker.
        iContentProcessorInvoker.sync(this);
    }
}
