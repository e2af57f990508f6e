package com.evtatec.inksearch;

import com.evtatec.document.IContentFieldProcessor;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IAttachTarget;
import com.evtatec.engine.IProgress;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.ModificationAccessDeniedException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.document.IContentFieldProcessorInvoker;
import com.evtatec.internal.engine.IAttachTargetInvoker;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.UInt8;
import com.evtatec.internal.inksearch.VO_INDEXER_PROP;
import com.evtatec.internal.inksearch.VO_INKSEARCH_T;

/**
 * 
 * The "Text indexer" in charge of indexing document content fields.
 * <p>
 * Objects can be attached to it, and its size/accuracy compromise can be
 * read, set and reset.
 */
public final class TextIndexer extends EngineObject implements IAttachTarget, IContentFieldProcessor
{
    /**
     * These are shared static instances. Every call passes this as the target, so no per-indexer
     * state is kept in them.
     */
    private static final IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();
    private static final IContentFieldProcessorInvoker iContentFieldProcessorInvoker = new IContentFieldProcessorInvoker();

	/**
	 * Create an instance of TextIndexer
	 * (package private, use {@code TextIndexer.create} factory methods).
	 * @param engine the parent engine.
	 * @param nativeReference the native reference of this object.
	 * @throws IllegalArgumentException if parent engine is not retrieved from native reference.
	 */
    TextIndexer(Engine engine, long nativeReference) throws NullPointerException,
                                                                        IllegalArgumentException
	{
		super(engine, nativeReference);
	}

    /**
     * {@code TextIndexer} creates a text indexer.
     * @param engine the parent engine which builds and manages this object.
     * @return an instance of {@link TextIndexer}.
     * @throws NullPointerException if parent engine is null.
     * @throws IllegalStateException if parent engine has not been compiled.
     * @throws LimitExceededException if maximum number of simultaneous objects has been reached.
     * @throws OutOfMemoryException if not enough memory to perform operation.
     */
	public final static TextIndexer create(Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
    {
    // An explicit null check gives a clear message rather than a bare NullPointerException from
    // engine.getNativeReference().
    if (engine == null) throw new NullPointerException("invalid parent engine: null is not allowed");
    return new TextIndexer(
            engine,
            Library.createObject(
                    engine.getNativeReference(),
                    VO_INKSEARCH_T.VO_TextIndexer.getValue()
                    )
            );
    }

    // IAttachTarget implementation.
    /* (non-Javadoc)
     * @see com.evtatec.engine.IAttachTarget#attach(com.evtatec.engine.EngineObject)
     */
	@Override
	public final void attach(EngineObject iAttachable) throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException {
        // Attachment is delegated to the native side. Null, mismatched-engine and access errors
        // are those declared on IAttachTarget.
        iAttachTargetInvoker.attach(this, iAttachable);
    }
    /* (non-Javadoc)
     * @see com.evtatec.engine.IAttachTarget#detach(com.evtatec.engine.EngineObject)
     */
	@Override
	public final void detach(EngineObject iAttachable) throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException {
        iAttachTargetInvoker.detach(this, iAttachable);
    }
    /* (non-Javadoc)
     * @see com.evtatec.engine.IAttachTarget#getAttachedAt(int)
     */
	@Override
	public final EngineObject getAttachedAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException {
        return iAttachTargetInvoker.getAttachedAt(this, index);
    }
    /* (non-Javadoc)
     * @see com.evtatec.engine.IAttachTarget#getAttachedCount()
     */
	@Override
	public final int getAttachedCount() throws IllegalStateException {
        return iAttachTargetInvoker.getAttachedCount(this);
    }
    
	public final SizeAccuracyCompromise getSizeAccuracyCompromise() throws IllegalStateException 
	{
		// The property is read into a single unsigned byte. SizeAccuracyCompromise.make maps that
		// raw value back to the Java type.
		final UInt8 p00 = new UInt8();
		Library.getProperty(
				getEngine().getNativeReference(), 
				getNativeReference(), 
				VO_INDEXER_PROP.VO_INDEX_SIZE_ACCURACY_COMPROMISE.getValue(), 
				new Pointer(p00));
		return SizeAccuracyCompromise.make(p00.get());
	}
	
    // IContentFieldProcessor
    @Override
    public void process(EngineObject field) {
        // Passing null for progress makes progress reporting optional. Both overloads share the
        // same validation.
        this.process(field,null);
    }

    @Override
    public void process(EngineObject field, IProgress progress) {

        // error checking.
        if(field == null)
            throw new NullPointerException("invalid field: null is not allowed");

        final long engineReference = this.getEngine().getNativeReference();
        // field's native reference is read only after the null check above.
        final long fieldReference = field.getNativeReference();
        // 3204 is the native type of com.evtatec.document.ContentField
        if(!Library.isCompatible(engineReference, Library.getType(engineReference, fieldReference), 3204))
            throw new InvalidObjectException("invalid field: must have class com.evtatec.document.ContentField");

        // Processing is reached only for fields whose native type is compatible with ContentField.
        // Any other EngineObject has already raised InvalidObjectException.
        iContentFieldProcessorInvoker.process(this, field, progress);
    }
    public final void resetSizeAccuracyCompromise() throws IllegalStateException 
	{
    	// Pointer.NULL instead of a value buffer is what distinguishes this reset from
    	// setSizeAccuracyCompromise.
    	Library.setProperty(
    			getEngine().getNativeReference(), 
    			getNativeReference(), 
    			VO_INDEXER_PROP.VO_INDEX_SIZE_ACCURACY_COMPROMISE.getValue(), 
    			Pointer.NULL);
	}
	
	public final void setSizeAccuracyCompromise(SizeAccuracyCompromise sac) throws IllegalStateException, NullPointerException
	{
		// The null check must precede sac.getValue() below.
		if(sac == null) 
			throw new NullPointerException("invalid compromise: null is not allowed");
		final UInt8 p00 = new UInt8();
		// The value is written as a UInt8, the same width getSizeAccuracyCompromise reads back.
		p00.set(sac.getValue());
		Library.setProperty(
				getEngine().getNativeReference(), 
				getNativeReference(), 
				VO_INDEXER_PROP.VO_INDEX_SIZE_ACCURACY_COMPROMISE.getValue(), 
				new Pointer(p00));
	}
}
