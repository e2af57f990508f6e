/*
 * Wraps the native segment-iterator interface with the same pattern as the candidate invoker: a
 * null check, the native references, an interface lookup through IFACE, and one indexed function
 * call per method. getCandidates returns the segment's candidates as a CandidateIterator, which
 * the candidate invoker then reads. getInputRange reads an array in two passes, first the count
 * and then the elements. The two remaining methods return numbers and use a sentinel value to
 * signal failure.
 */
package com.evtatec.internal.text;

import com.evtatec.internal.engine.ParameterList;

public final class ISegmentIteratorInvoker extends com.evtatec.internal.engine.IIteratorInvoker {

	/**
	 * A zero pointer marks failure. The result is wrapped with the VO_CandidateIterator type
	 * value, and the type is checked only when assertions are enabled.
	 */
	public com.evtatec.text.CandidateIterator getCandidates(com.evtatec.engine.EngineObject target)
		throws java.lang.NullPointerException, java.lang.IllegalStateException, com.evtatec.engine.InvalidOperationException, java.util.NoSuchElementException, com.evtatec.engine.LimitExceededException {

		if (target == null)
			throw new java.lang.NullPointerException("invalid target: null is not allowed");

		final com.evtatec.engine.Engine engine = target.getEngine();
		final long enginePtr = engine.getNativeReference();
		final long targetPtr = target.getNativeReference();
		final long iface = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);

		long result;

		{
			final GetParameters params = new GetParameters();
			params.engine.set(enginePtr);
			params.target.set(targetPtr);

			result = com.evtatec.internal.engine.Library.invokePointerInterfaceFunction(enginePtr, iface, GET_CANDIDATES, params);
			if (result == 0) {
				com.evtatec.internal.engine.Library.getError(enginePtr);
			}
			assert (VO_TEXT_T.VO_CandidateIterator.getValue() == com.evtatec.internal.engine.Library.getType(enginePtr, result));

		}

		return (com.evtatec.text.CandidateIterator) com.evtatec.internal.engine.EngineObjectFactory.create(engine, VO_TEXT_T.VO_CandidateIterator.getValue(), result);
	}

	/**
	 * Returns the elements of the segment's input range. For example, the first call with count 0
	 * reports 3; a 3-element array is then made and attached to the range, and the second call
	 * fills it. A false result from either call goes to Library.getError.
	 */
	public voInputRangeElement[] getInputRange(com.evtatec.engine.EngineObject target)
		throws java.lang.NullPointerException, java.lang.IllegalStateException, com.evtatec.engine.InvalidOperationException, java.util.NoSuchElementException {

		if (target == null)
			throw new java.lang.NullPointerException("invalid target: null is not allowed");

		final long enginePtr = target.getEngine().getNativeReference();
		final long targetPtr = target.getNativeReference();
		final long iface = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);

		java.lang.Boolean result;
		voInputRangeElement[] elements;
		{
			final GetInputRangeParameters params = new GetInputRangeParameters();
			params.engine.set(enginePtr);
			params.target.set(targetPtr);
			{
				final voInputRange voRangeObject = new voInputRange();
				// A zero count with no element buffer makes the first call a size query, as with
				// the string reads in the candidate invoker.
				voRangeObject.count.set(0);
				params.range.set(voRangeObject);

				// // compute size
				result = com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_INPUT_RANGE, params);
				if (result == false) {
					com.evtatec.internal.engine.Library.getError(enginePtr);
				}

				final int size = (int) voRangeObject.count.get();
				// The array is made even when size is 0, so an empty range returns an empty array
				// rather than null. In that case the second call is skipped.
				elements = voInputRangeElement.newArray(size);
				if (elements.length > 0) {
					voRangeObject.elements.set(elements[0]);

					// // get values
					result = com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_INPUT_RANGE, params);
					if (result == false) {
						com.evtatec.internal.engine.Library.getError(enginePtr);
					}

				}

			}
		}
		return elements;
	}

	/**
	 * A negative score is the failure signal and goes to Library.getError before the value is
	 * returned.
	 */
	public float getResemblanceScore(com.evtatec.engine.EngineObject target)
		throws java.lang.NullPointerException, java.lang.IllegalStateException, com.evtatec.engine.InvalidOperationException, java.util.NoSuchElementException {

		if (target == null)
			throw new java.lang.NullPointerException("invalid target: null is not allowed");

		final long enginePtr = target.getEngine().getNativeReference();
		final long targetPtr = target.getNativeReference();
		final long iface = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);

		float result;

		{
			final GetParameters params = new GetParameters();
			params.engine.set(enginePtr);
			params.target.set(targetPtr);

			result = com.evtatec.internal.engine.Library.invokeFloatInterfaceFunction(enginePtr, iface, GET_RESEMBLANCE_SCORE, params);
			if (result < 0) {
				com.evtatec.internal.engine.Library.getError(enginePtr);
			}

		}

		return result;
	}

	/**
	 * Only -1 is treated as the failure signal; any other value is returned as is.
	 */
	public int getSelectedCandidateIndex(com.evtatec.engine.EngineObject target)
		throws java.lang.NullPointerException, java.lang.IllegalStateException, com.evtatec.engine.InvalidOperationException, java.util.NoSuchElementException {

		if (target == null)
			throw new java.lang.NullPointerException("invalid target: null is not allowed");

		final long enginePtr = target.getEngine().getNativeReference();
		final long targetPtr = target.getNativeReference();
		final long iface = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);

		int result;

		{
			final GetParameters params = new GetParameters();
			params.engine.set(enginePtr);
			params.target.set(targetPtr);

			result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(enginePtr, iface, GET_SELECTED_CANDIDATE_INDEX, params);
			if (result == -1) {
				com.evtatec.internal.engine.Library.getError(enginePtr);
			}

		}

		return result;
	}

	//
	// private
	//

	private static final int GET_CANDIDATES = 0x06;
	/**
	 * These are function indices within the segment-iterator interface table, and IFACE identifies
	 * that table for Library.getInterface.
	 */
	private static final int GET_INPUT_RANGE = 0x03;
	private static final int GET_RESEMBLANCE_SCORE = 0x05;
	private static final int GET_SELECTED_CANDIDATE_INDEX = 0x04;
	private static final int IFACE = VO_TEXT_I.VO_ISegmentIterator.getValue();

	/**
	 * Holds the arguments for functions that take only the engine and the target.
	 */
	private static final class GetParameters extends ParameterList {

		GetParameters() {
		}

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

	}

	/**
	 * Holds the arguments for GET_INPUT_RANGE. The range pointer refers to the voInputRange that
	 * receives the count and, on the second call, the elements.
	 */
	private static final class GetInputRangeParameters extends ParameterList {

		GetInputRangeParameters() {
		}

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Pointer range = new Pointer();

	}

}
