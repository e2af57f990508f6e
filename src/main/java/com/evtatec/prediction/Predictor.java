package com.evtatec.prediction;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.UInt32;
import com.evtatec.internal.prediction.ServiceInitializer;
import com.evtatec.internal.prediction.VO_PREDICTION_T;
import com.evtatec.internal.prediction.VO_PREDICTOR_PROP;

/**
 * Word completion and prediction service.
 */
public final class Predictor extends EngineObject
{
	/*
	 * Ensure services are registered
	 */
	static
	{
		// Runs once when the class loads, so it always precedes the native object creation in
		// create.
		ServiceInitializer.initialize();
	}
	
	/** Default word completion candidate list size. */
	public static final int DEFAULT_WORD_COMPLETION_LIST_SIZE = 2;
	
	/** Default word prediction candidate list size. */
	public static final int DEFAULT_WORD_PREDICTION_LIST_SIZE = 2;
	
	/*
	 * Predictor constructor. Invoked by 'create'.
	 * @param engine parent engine
	 * @param nativeReference native predictor object reference.
	 * @see #create(Engine)
	 */
	/*package*/ Predictor(Engine engine, long nativeReference)
	throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}

	/**
	 * Creates a Predictor instance associated to the given engine.
	 * @param engine parent engine
	 * @return newly created instance
	 * @throws NullPointerException if engine reference is null
	 * @throws IllegalArgumentException if engine reference is invalid
	 */
	public static final Predictor create(Engine engine)
	throws NullPointerException
	{
		// Checked before engine.getNativeReference() is called, so a null engine gets this message
		// rather than a bare NullPointerException.
		if (engine == null)
			throw new NullPointerException("invalid parent engine: null is not allowed");
		long ref = Library.createObject(engine.getNativeReference(), VO_PREDICTION_T.VO_Predictor.getValue());
		return new Predictor(engine, ref);
	}

	/**
	 * Gets number of word completion candidates.
	 * @return word completion candidate list size
	 * @throws IllegalStateException if engine is not in a valid state
	 * @see #setWordCompletionCandidateListSize(int)
	 * @see #resetWordCompletionCandidateListSize()
	 */
	public final int getWordCompletionCandidateListSize()
	throws IllegalStateException
	{		
		// Fresh out-parameter: the native call writes the current size into it through the
		// Pointer.
		UInt32 size = new UInt32();
		Library.getProperty(
			getEngine().getNativeReference(), getNativeReference(),
			VO_PREDICTOR_PROP.VO_WORD_COMPLETION_CANDIDATE_LIST_SIZE.getValue(),
			new Pointer(size)
		);
		// Sizes stored through the setter are 0 to 20, so this narrowing cast keeps them intact.
		return (int) size.get();
	}

	/**
	 * Gets number of word prediction candidates.
	 * @return word prediction candidate list size
	 * @throws IllegalStateException if engine is not in a valid state
	 * @see #setWordPredictionCandidateListSize(int)
	 * @see #resetWordPredictionCandidateListSize()
	 */
	public final int getWordPredictionCandidateListSize()
	throws IllegalStateException
	{
		UInt32 size = new UInt32();
		Library.getProperty(
			getEngine().getNativeReference(), getNativeReference(),
			VO_PREDICTOR_PROP.VO_WORD_PREDICTION_CANDIDATE_LIST_SIZE.getValue(),
			new Pointer(size)
		);		
		return (int) size.get();
	}

	/**
	 * Resets word completion candidate list size to default value.
	 * @throws IllegalStateException if engine is not in a valid state
	 * @see #setWordCompletionCandidateListSize(int)
	 * @see #DEFAULT_WORD_COMPLETION_LIST_SIZE
	 */
	public final void resetWordCompletionCandidateListSize()
	throws IllegalStateException
	{
		// Pointer.NULL, not a zero value, asks for the default. Storing zero would turn word
		// completion off instead.
		Library.setProperty(
			getEngine().getNativeReference(), getNativeReference(),
			VO_PREDICTOR_PROP.VO_WORD_COMPLETION_CANDIDATE_LIST_SIZE.getValue(),
			Pointer.NULL
		);
	}

	/**
	 * Resets word prediction candidate list size to default value.
	 * @throws IllegalStateException if engine is not in a valid state
	 * @see #setWordPredictionCandidateListSize(int)
	 * @see #DEFAULT_WORD_PREDICTION_LIST_SIZE
	 */
	public final void resetWordPredictionCandidateListSize()
	throws IllegalStateException
	{		
		// Pointer.NULL requests the default. Storing zero would disable word prediction.
		Library.setProperty(
			getEngine().getNativeReference(), getNativeReference(),
			VO_PREDICTOR_PROP.VO_WORD_PREDICTION_CANDIDATE_LIST_SIZE.getValue(),
			Pointer.NULL
		);
	}

	/**
	 * Sets number of word completion candidates.
	 * Value must be between 0 and 20.
	 * Set it to zero if you do not want to use word completion capabilities.
	 * @param size number of candidates
	 * @throws IllegalArgumentException if size is out-of-range
	 * @throws IllegalStateException if engine is not in a valid state
	 * @see #getWordCompletionCandidateListSize()
	 * @see #resetWordCompletionCandidateListSize()
	 * @see #DEFAULT_WORD_COMPLETION_LIST_SIZE
	 */
	public final void setWordCompletionCandidateListSize(int size)
	throws IllegalStateException, IllegalArgumentException
	{
		// Range is 0 to 20 inclusive and is checked before any native call, so a rejected size
		// leaves the stored one unchanged. Zero is valid and turns completion off.
		if (size < 0)
			throw new IllegalArgumentException("invalid size: must be >= 0");
		
		if (size > 20)
			throw new IllegalArgumentException("invalid size: must be <= 20");
		
		// Only reached with 0 to 20, so no negative int is written into the unsigned wrapper.
		UInt32 candidateListSize = new UInt32();
		candidateListSize.set(size);
		Library.setProperty(
			getEngine().getNativeReference(), getNativeReference(),
			VO_PREDICTOR_PROP.VO_WORD_COMPLETION_CANDIDATE_LIST_SIZE.getValue(),
			new Pointer(candidateListSize)
		);
	}

	/**
	 * Sets number of word prediction candidates.
	 * Value must be between 0 and 20.
	 * Set it to zero if you do not want to use word prediction capabilities.
	 * @param size number of candidates
	 * @throws IllegalArgumentException if size is out-of-range
	 * @throws IllegalStateException if engine is not in a valid state
	 * @see #getWordPredictionCandidateListSize()
	 * @see #resetWordPredictionCandidateListSize()
	 * @see #DEFAULT_WORD_PREDICTION_LIST_SIZE
	 */
	public final void setWordPredictionCandidateListSize(int size)
	throws IllegalStateException, IllegalArgumentException
	{
		// Same inclusive 0 to 20 range as completion, checked before the native call. Zero turns
		// prediction off.
		if (size < 0)
			throw new IllegalArgumentException("invalid size: must be >= 0");
		
		if (size > 20)
			throw new IllegalArgumentException("invalid size: must be <= 20");
		
		// Only reached with 0 to 20, so the unsigned value never receives a negative int.
		UInt32 candidateListSize = new UInt32();
		candidateListSize.set(size);
		Library.setProperty(
			getEngine().getNativeReference(), getNativeReference(),
			VO_PREDICTOR_PROP.VO_WORD_PREDICTION_CANDIDATE_LIST_SIZE.getValue(),
			new Pointer(candidateListSize)
		);
	}
	
}
