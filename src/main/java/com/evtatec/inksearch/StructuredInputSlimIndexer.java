package com.evtatec.inksearch;

import com.evtatec.engine.Engine;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.inksearch.VO_INKSEARCH_T;

/**
 * 
 * The "Structured input slim indexer", a slimmer variant of the structured input indexer.
 * 
 */
public final class StructuredInputSlimIndexer extends Indexer
{
	/**
	 * Create an instance of StructuredInputSlimIndexer
	 * (package private, use {@code StructuredInputSlimIndexer.create} factory methods).
	 * @param engine the parent engine.
	 * @param nativeReference the native reference of this object.
	 * @throws IllegalArgumentException if parent engine is not retrieved from native reference.
	 */
	StructuredInputSlimIndexer(Engine engine, long nativeReference) throws NullPointerException,
																		IllegalArgumentException
	{
		super(engine, nativeReference);		
	}
	
    /**
     * Create a structured input slim indexer.
     * @param engine the parent engine which builds and manages this object.
     * @return an instance of {@link StructuredInputSlimIndexer}.
     * @throws NullPointerException if parent engine is null.
     * @throws IllegalStateException if parent engine has not been compiled.
     * @throws LimitExceededException if maximum number of simultaneous objects has been reached.
     * @throws OutOfMemoryException if not enough memory to perform operation.
     */
    public static final StructuredInputSlimIndexer create(Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
    {
    	// The null check comes first, so the caller gets a NullPointerException with a message
    	// instead of one from getNativeReference().
    	if (engine == null)
    	{
    		throw new NullPointerException("invalid parent engine: null is not allowed");
    	}
    	
		// The native object is created from its type only, with no initializer. Engine-state and
		// limit errors are thrown from this call.
		final long nativeReference = Library.createObject(engine.getNativeReference(),
				VO_INKSEARCH_T.VO_StructuredInputSlimIndexer.getValue());
		// The Java wrapper exists only once the native object has been created successfully.
		return new StructuredInputSlimIndexer(engine, nativeReference);
    }
}
