package com.evtatec.inksearch;

import com.evtatec.engine.Engine;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.inksearch.VO_INKSEARCH_T;

/**
 * 
 * The structured input indexer in charge of indexing document fields containing
 * structured input.
 * 
 */
public final class StructuredInputIndexer extends Indexer
{
	/**
	 * Create an instance of StructuredInputIndexer
	 * (package private, use {@code StructuredInputIndexer.create} static methods).
	 * @param engine the parent engine.
	 * @param nativeReference the native reference of this object.
	 * @throws IllegalArgumentException if parent engine is not retrieved from native reference.
	 */
	StructuredInputIndexer(Engine engine, long nativeReference) throws NullPointerException,
																		IllegalArgumentException
	{
		super(engine, nativeReference);		
	}
	
    /**
     * {@code StructuredInputIndexer} creates a structured input indexer.
     * @param engine the parent engine which builds and manages this object.
     * @return an instance of {@link StructuredInputIndexer}.
     * @throws NullPointerException if parent engine is null.
     * @throws IllegalStateException if parent engine has not been compiled.
     * @throws LimitExceededException if maximum number of simultaneous objects has been reached.
     * @throws OutOfMemoryException if not enough memory to perform operation.
     */
    public static final StructuredInputIndexer create(Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
    {
    	// This check runs before engine.getNativeReference(), which would otherwise fail with a
    	// bare NullPointerException carrying no message.
    	if (engine == null)
    	{
    		throw new NullPointerException("invalid parent engine: null is not allowed");
    	}
    	
		// No initializer is needed: the object is built from its type alone. An uncompiled engine
		// or the object limit surfaces here.
		final long nativeReference = Library.createObject(engine.getNativeReference(),
				VO_INKSEARCH_T.VO_StructuredInputIndexer.getValue());
		// The wrapper is built only after native creation returns, so a failed create leaves no
		// Java object behind.
		return new StructuredInputIndexer(engine, nativeReference);
    }
}
