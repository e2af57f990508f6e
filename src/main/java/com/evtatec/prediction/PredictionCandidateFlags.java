package com.evtatec.prediction;

import com.evtatec.internal.engine.TypeSafeBitFlags;
import com.evtatec.internal.prediction.VO_PREDICTION_CANDIDATE_FLAG;
import com.evtatec.text.CandidateFlags;

/**
 * Candidate flags for word prediction and completion.
 */
public class PredictionCandidateFlags extends CandidateFlags
{
	/**
	 * Changing this value stops previously serialized flags from deserializing.
	 */
	private static final long serialVersionUID = 1;
	
	/**
	 * This candidate string has been completed.
	 */
	public static final PredictionCandidateFlags COMPLETED = new PredictionCandidateFlags(VO_PREDICTION_CANDIDATE_FLAG.COMPLETED);
	
	/**
	 * This candidate string has been predicted.
	 */
	public static final PredictionCandidateFlags PREDICTED = new PredictionCandidateFlags(VO_PREDICTION_CANDIDATE_FLAG.PREDICTED);

	// static initializer: registers enumeration values
	static
	{
		// Keep this block below the constants. Static initializers run in text order, so it would
		// otherwise register nulls. The flags are registered under the CandidateFlags key, not
		// this class.
		TypeSafeBitFlags.register(CandidateFlags.class, COMPLETED);
		TypeSafeBitFlags.register(CandidateFlags.class, PREDICTED);		
	}

	/*
	 * This class can not be instantiated with a simple 'new' since the enum values have to be unique. 
	 * All instances are declared above.
	 */
	private PredictionCandidateFlags(int value)
	{
		super(value);
	}
	
	/*
	 * Creates flags from existing bit flags.
	 */
	private PredictionCandidateFlags(TypeSafeBitFlags flags)
	{
		super(flags);		
	}
}
