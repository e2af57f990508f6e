package com.evtatec.inksearch;

import com.evtatec.engine.Engine;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.NotCompiledException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.inksearch.VO_INKSEARCH_T;
import com.evtatec.internal.inksearch.voVocabularyQueryInitializer;
import com.evtatec.text.Vocabulary;

/**
 * Creates a query based on a {@link Vocabulary}.
 * <p>
 * The reference of the {@link Vocabulary} passed as a construction parameter is
 * handed to the native query object.
 */
public final class VocabularyQuery extends Query
{
	/**
	 * Create an instance of VocabularyQuery
	 * (package private, use {@code VocabularyQuery.create} factory methods).
	 * @param engine the parent engine.
	 * @param nativeReference the native reference of this object.
	 * @throws IllegalArgumentException if parent engine is not retrieved from native reference.
	 */
	VocabularyQuery(Engine engine, long nativeReference) throws NullPointerException,
																			IllegalArgumentException
	{
		super(engine, nativeReference);		
	}
	
	/**
	 * {@code VocabularyQuery.create} creates an instance of {@code VocabularyQuery}.
	 * @param engine the parent engine which builds and manages this object.
	 * @param vocabulary instance of language vocabulary.
	 * @return an instance of {@link VocabularyQuery}.
	 * @throws NullPointerException if parent engine or vocabulary is null.
     * @throws IllegalStateException if parent engine has not been compiled.
     * @throws InvalidObjectException if vocabulary belongs to another engine.
     * @throws NotCompiledException if vocabulary resource is not compiled.
	 * @throws LimitExceededException if maximum number of simultaneous objects has been reached.
	 * @throws OutOfMemoryException if not enough memory to perform operation.
	 */
	public static final VocabularyQuery create(Engine engine, Vocabulary vocabulary) throws NullPointerException,
                                                                                                            IllegalStateException,
                                                                                                            InvalidObjectException,
                                                                                                            NotCompiledException,
                                                                                                            LimitExceededException,
                                                                                                            OutOfMemoryException
	{
		// Null checks come before the engine comparison, so vocabulary.getEngine() is never called
		// on null.
		if (engine == null)
		{
			throw new NullPointerException("invalid parent engine: null is not allowed");
		}
		if (vocabulary == null)
		{
			throw new NullPointerException("invalid vocabulary resource: null is not allowed");
		}
		// This is a reference comparison: the vocabulary must belong to this exact Engine
		// instance. It is checked before any native object is created.
		if (engine != vocabulary.getEngine())
		{
			throw new InvalidObjectException("invalid vocabulary resource: parent engine mismatch");
		}
		final voVocabularyQueryInitializer initializer = new voVocabularyQueryInitializer();
		// Only the vocabulary's native reference goes into the initializer. Whether it is compiled
		// is not checked in Java, so NotCompiledException can only come from createObject.
		initializer.vocabulary.set(vocabulary.getNativeReference());
		final long nativeReference = Library.createObject(
				engine.getNativeReference(),
				VO_INKSEARCH_T.VO_VocabularyQuery.getValue(),
				new Pointer(initializer));
		// The wrapper is created only after the native query exists, so failures above leave
		// nothing to release.
		return new VocabularyQuery(engine, nativeReference);
	}
}
