/*
 * Wraps the native candidate-iterator interface so Java callers can read properties of the
 * candidate a target object currently points at. Every public method takes the same path: reject a
 * null target, read the engine and target native references, look up the interface table for
 * IFACE, fill a parameter list, and call one function of that table by its index constant. String
 * and byte results come from two calls to the same function. The first call passes a zero byte
 * count so the native side reports the size, and the second passes a buffer of that size to fill.
 * Pointer results are wrapped into Java engine objects through EngineObjectFactory.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.Charset;
import com.evtatec.internal.engine.ParameterList;

public final class ICandidateIteratorInvoker extends com.evtatec.internal.engine.IIteratorInvoker {

	/**
	 * Returns the dump as raw bytes. It returns null when either native call returns false or when
	 * the reported size is zero. Unlike the other string getters it never calls Library.getError,
	 * so a failure shows up only as a null result.
	 */
	public byte[] dump(com.evtatec.engine.EngineObject target)
		throws java.lang.NullPointerException, java.lang.IllegalStateException, com.evtatec.engine.InvalidOperationException, java.util.NoSuchElementException {

		if (target == null)
			throw new java.lang.NullPointerException("invalid target: null is not allowed");

		final long enginePtr = target.getEngine().getNativeReference();
		final long targetPtr = target.getNativeReference();
		// The interface table is looked up anew on every call; the engine pointer read above is
		// passed to each later Library call as well.
		final long iface = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);

		java.lang.Boolean result;
		byte[] string = null;
		{
			final DumpParameters params = new DumpParameters();
			params.engine.set(enginePtr);
			params.target.set(targetPtr);
			{
				final com.evtatec.internal.engine.voString voStringObject = new com.evtatec.internal.engine.voString();
				// A zero byte count with no buffer attached makes the first call a size query. The
				// same voString stays attached to params, so the second call sees the buffer set
				// below.
				voStringObject.byteCount.set(0);
				params.string.set(voStringObject);

				// // compute size
				result = com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(enginePtr, iface, DUMP, params);
				if (result == false) {
					string = null;
				} else {
					// The byte count reported by the first call is narrowed to an int before it is
					// used as the buffer length.
					final int length = (int) voStringObject.byteCount.get();
					if (length == 0) {
						string = null;
					} else {
						// For example, if the first call reports 12 bytes, a 12-element Int8
						// buffer is made here. The string's bytes field then points at its first
						// element, the second call fills it, and toByteArray turns it into a
						// byte[12].
						final com.evtatec.internal.engine.Int8[] bytes = com.evtatec.internal.engine.Int8.newArray(length);
						voStringObject.bytes.set(bytes[0]);

						// // get bytes
						result = com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(enginePtr, iface, DUMP, params);
						if (result == false) {
							string = null;
						} else {
							string = com.evtatec.internal.engine.Int8.toByteArray(bytes);
						}
					}
				}
			}
		}
		return string;
	}

	/**
	 * Reads the flags as an int. A negative value is the failure signal and goes to
	 * Library.getError; the value is then converted into a CandidateFlags set by
	 * TypeSafeBitFlags.valueOf.
	 */
	public com.evtatec.text.CandidateFlags getFlags(com.evtatec.engine.EngineObject target)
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

			result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(enginePtr, iface, GET_FLAGS, params);
			if (result < 0) {
				com.evtatec.internal.engine.Library.getError(enginePtr);
			}
		}

		return (com.evtatec.text.CandidateFlags) com.evtatec.internal.engine.TypeSafeBitFlags.valueOf(com.evtatec.text.CandidateFlags.class, result);
	}

	/**
	 * Returns the label decoded as UTF-8, using the same size-then-fill sequence as dump. A zero
	 * reported size yields an empty string rather than null, and a false result from either call
	 * goes to Library.getError. The charset field of the parameter list is left unset here.
	 */
	public java.lang.String getLabel(com.evtatec.engine.EngineObject target)
		throws java.lang.NullPointerException, java.lang.IllegalStateException, com.evtatec.engine.InvalidOperationException, java.util.NoSuchElementException {

		if (target == null)
			throw new java.lang.NullPointerException("invalid target: null is not allowed");

		final long enginePtr = target.getEngine().getNativeReference();
		final long targetPtr = target.getNativeReference();
		final long iface = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);

		java.lang.Boolean result;
		java.lang.String string;
		{
			final GetStringParameters params = new GetStringParameters();
			params.engine.set(enginePtr);
			params.target.set(targetPtr);
			{
				final com.evtatec.internal.engine.voString voStringObject = new com.evtatec.internal.engine.voString();
				voStringObject.byteCount.set(0);
				params.string.set(voStringObject);

				// // compute size
				result = com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_LABEL, params);
				if (result == false) {
					com.evtatec.internal.engine.Library.getError(enginePtr);
				}

				final int length = (int) voStringObject.byteCount.get();
				// The second native call is made only for a non-zero size, so an empty label costs
				// a single call.
				if (length == 0) {
					string = "";
				} else {
					final com.evtatec.internal.engine.Int8[] bytes = com.evtatec.internal.engine.Int8.newArray(length);
					voStringObject.bytes.set(bytes[0]);

					// // get bytes
					result = com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_LABEL, params);
					if (result == false) {
						com.evtatec.internal.engine.Library.getError(enginePtr);
					}

					// UTF-8 is a charset that every Java platform must support, so the
					// UnsupportedEncodingException branch cannot run and is turned into an
					// AssertionError.
					try {
						string = new java.lang.String(com.evtatec.internal.engine.Int8.toByteArray(bytes), "UTF-8");
					} catch (final java.io.UnsupportedEncodingException e) {
						throw new java.lang.AssertionError("unreachable code");
					}
				}
			}
		}
		return string;
	}

	/**
	 * Returns the label as raw bytes encoded for outputCharset, with no decoding on the Java side.
	 * A zero reported size gives an empty array, never null, which differs from dump.
	 */
	public byte[] getLabel(com.evtatec.engine.EngineObject target, Charset outputCharset)
		throws java.lang.NullPointerException, java.lang.IllegalStateException, com.evtatec.engine.InvalidObjectException, com.evtatec.engine.InvalidOperationException, java.util.NoSuchElementException {

		if (target == null)
			throw new java.lang.NullPointerException("invalid target: null is not allowed");
		if (outputCharset == null)
			throw new java.lang.NullPointerException("invalid charset: null is not allowed");

		// Library.checkEngine receives both the target and the charset after the null checks and
		// before any native reference is read.
		com.evtatec.internal.engine.Library.checkEngine(target, outputCharset);

		final long enginePtr = target.getEngine().getNativeReference();
		final long targetPtr = target.getNativeReference();
		final long charsetPtr = outputCharset.getNativeReference();
		final long iface = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);

		java.lang.Boolean result;
		byte[] string;
		{
			final GetStringParameters params = new GetStringParameters();
			params.engine.set(enginePtr);
			params.target.set(targetPtr);
			// The charset pointer stays in the same parameter list for both calls, so the size
			// query and the fill are made with the same request.
			params.charset.set(charsetPtr);
			{
				final com.evtatec.internal.engine.voString voStringObject = new com.evtatec.internal.engine.voString();
				voStringObject.byteCount.set(0);
				params.string.set(voStringObject);

				// // compute size
				result = com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_LABEL, params);
				if (result == false) {
					com.evtatec.internal.engine.Library.getError(enginePtr);
				}

				final int length = (int) voStringObject.byteCount.get();
				if (length == 0) {
					string = new byte[0];
				} else {
					final com.evtatec.internal.engine.Int8[] bytes = com.evtatec.internal.engine.Int8.newArray(length);
					voStringObject.bytes.set(bytes[0]);

					// // get bytes
					result = com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_LABEL, params);
					if (result == false) {
						com.evtatec.internal.engine.Library.getError(enginePtr);
					}
					string = com.evtatec.internal.engine.Int8.toByteArray(bytes);
				}

			}
		}
		return string;
	}

	/**
	 * A negative score is the failure signal and goes to Library.getError. The value itself is
	 * then returned unchanged.
	 */
	public float getNormalizedRecognitionScore(com.evtatec.engine.EngineObject target)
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

			result = com.evtatec.internal.engine.Library.invokeFloatInterfaceFunction(enginePtr, iface, GET_NORMALIZED_RECOGNITION_SCORE, params);
			if (result < 0) {
				com.evtatec.internal.engine.Library.getError(enginePtr);
			}

		}

		return result;
	}

	/**
	 * Uses the same float pattern as getNormalizedRecognitionScore, with the GET_RESEMBLANCE_SCORE
	 * function index.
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
	 * Receives a native pointer to a segment iterator, where zero is the failure signal. The
	 * pointer is wrapped by EngineObjectFactory.create together with the VO_SegmentIterator type
	 * value.
	 */
	public com.evtatec.text.SegmentIterator getSegments(com.evtatec.engine.EngineObject target)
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

			result = com.evtatec.internal.engine.Library.invokePointerInterfaceFunction(enginePtr, iface, GET_SEGMENTS, params);
			if (result == 0) {
				com.evtatec.internal.engine.Library.getError(enginePtr);
			}
			// This type check runs only when assertions are enabled with -ea. In normal runs the
			// pointer is wrapped as a segment iterator without being checked.
			assert (VO_TEXT_T.VO_SegmentIterator.getValue() == com.evtatec.internal.engine.Library.getType(enginePtr, result));

		}

		return (com.evtatec.text.SegmentIterator) com.evtatec.internal.engine.EngineObjectFactory.create(engine, VO_TEXT_T.VO_SegmentIterator.getValue(), result);
	}

	/**
	 * Only -1 is treated as the failure signal here; any other negative value is returned as is.
	 */
	public int getSelectedTransliterationCandidateIndex(com.evtatec.engine.EngineObject target)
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

			result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(enginePtr, iface, GET_SELECTED_TRANSLITERATION_CANDIDATE_INDEX, params);
			if (result == -1) {
				com.evtatec.internal.engine.Library.getError(enginePtr);
			}

		}

		return result;
	}

	/**
	 * Unlike getSegments, the pointer is wrapped without a type value or a type assertion. The
	 * cast to LinguisticKnowledge therefore depends on the object the factory builds for that
	 * pointer.
	 */
	public com.evtatec.text.LinguisticKnowledge getSourceLinguisticKnowledge(com.evtatec.engine.EngineObject target)
		throws java.lang.NullPointerException, java.lang.IllegalStateException, com.evtatec.engine.InvalidOperationException, java.util.NoSuchElementException {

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

			result = com.evtatec.internal.engine.Library.invokePointerInterfaceFunction(enginePtr, iface, GET_SOURCE_LINGUISTIC_KNOWLEDGE, params);
			if (result == 0) {
				com.evtatec.internal.engine.Library.getError(enginePtr);
			}

		}

		return (com.evtatec.text.LinguisticKnowledge) com.evtatec.internal.engine.EngineObjectFactory.create(engine, result);
	}

	/**
	 * Uses the same size-then-fill string read as getLabel, decoded as UTF-8. A zero reported size
	 * gives an empty string.
	 */
	public java.lang.String getSourceLinguisticKnowledgeName(com.evtatec.engine.EngineObject target)
		throws java.lang.NullPointerException, java.lang.IllegalStateException, com.evtatec.engine.InvalidOperationException, java.util.NoSuchElementException {

		if (target == null)
			throw new java.lang.NullPointerException("invalid target: null is not allowed");

		final long enginePtr = target.getEngine().getNativeReference();
		final long targetPtr = target.getNativeReference();
		final long iface = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);

		java.lang.Boolean result;
		java.lang.String string;
		{
			final GetStringParameters params = new GetStringParameters();
			params.engine.set(enginePtr);
			params.target.set(targetPtr);
			{
				final com.evtatec.internal.engine.voString voStringObject = new com.evtatec.internal.engine.voString();
				voStringObject.byteCount.set(0);
				params.string.set(voStringObject);

				// // compute size
				result = com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_SOURCE_LINGUISTIC_KNOWLEDGE_NAME, params);
				if (result == false) {
					com.evtatec.internal.engine.Library.getError(enginePtr);
				}

				final int length = (int) voStringObject.byteCount.get();
				if (length == 0) {
					string = "";
				} else {
					final com.evtatec.internal.engine.Int8[] bytes = com.evtatec.internal.engine.Int8.newArray(length);
					voStringObject.bytes.set(bytes[0]);

					// // get bytes
					result = com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_SOURCE_LINGUISTIC_KNOWLEDGE_NAME, params);
					if (result == false) {
						com.evtatec.internal.engine.Library.getError(enginePtr);
					}

					try {
						string = new java.lang.String(com.evtatec.internal.engine.Int8.toByteArray(bytes), "UTF-8");
					} catch (java.io.UnsupportedEncodingException e) {
						throw new java.lang.AssertionError("unreachable code");
					}
				}
			}
		}
		return string;
	}

	/**
	 * A negative ratio is the failure signal and goes to Library.getError before the value is
	 * returned.
	 */
	public float getSpellingDistortionRatio(com.evtatec.engine.EngineObject target)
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

			result = com.evtatec.internal.engine.Library.invokeFloatInterfaceFunction(enginePtr, iface, GET_SPELLING_DISTORTION_RATIO, params);
			if (result < 0) {
				com.evtatec.internal.engine.Library.getError(enginePtr);
			}

		}

		return result;
	}

	/**
	 * Works like getSegments, but the pointer refers to the transliteration candidates and is
	 * wrapped as a CandidateIterator. A zero pointer marks failure.
	 */
	public com.evtatec.text.CandidateIterator getTransliterationCandidates(com.evtatec.engine.EngineObject target)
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

			result = com.evtatec.internal.engine.Library.invokePointerInterfaceFunction(enginePtr, iface, GET_TRANSLITERATION_CANDIDATES, params);
			if (result == 0) {
				com.evtatec.internal.engine.Library.getError(enginePtr);
			}
			assert (VO_TEXT_T.VO_CandidateIterator.getValue() == com.evtatec.internal.engine.Library.getType(enginePtr, result));

		}

		return (com.evtatec.text.CandidateIterator) com.evtatec.internal.engine.EngineObjectFactory.create(engine, VO_TEXT_T.VO_CandidateIterator.getValue(), result);
	}

	/**
	 * These are function indices within the candidate-iterator interface table; each invoke call
	 * uses one of them to pick the native function.
	 */
	private static final int DUMP = 0x0d;
	private static final int GET_FLAGS = 0x07;
	private static final int GET_LABEL = 0x03;
	private static final int GET_NORMALIZED_RECOGNITION_SCORE = 0x04;
	private static final int GET_RESEMBLANCE_SCORE = 0x06;
	private static final int GET_SEGMENTS = 0x05;
	private static final int GET_SELECTED_TRANSLITERATION_CANDIDATE_INDEX = 0x0b;
	private static final int GET_SOURCE_LINGUISTIC_KNOWLEDGE = 0x09;
	private static final int GET_SOURCE_LINGUISTIC_KNOWLEDGE_NAME = 0x0a;
	private static final int GET_SPELLING_DISTORTION_RATIO = 0x08;
	private static final int GET_TRANSLITERATION_CANDIDATES = 0x0c;
	/**
	 * The interface identifier passed to Library.getInterface by every method of this class.
	 */
	private static final int IFACE = VO_TEXT_I.VO_ICandidateIterator.getValue();

	/**
	 * Holds the arguments for DUMP: the engine, the target, and a pointer to the voString that
	 * receives both the size and the bytes.
	 */
	public static final class DumpParameters extends ParameterList {

		public DumpParameters() {
		}

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Pointer string = new Pointer();

	}

	/**
	 * Holds the arguments for functions that take only the engine and the target and return a
	 * scalar or a pointer.
	 */
	private static final class GetParameters extends ParameterList {

		GetParameters() {
		}

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

	}

	/**
	 * Holds the arguments for the string getters. The charset field is filled only by the charset
	 * overload of getLabel.
	 */
	public static final class GetStringParameters extends ParameterList {

		public GetStringParameters() {
		}

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer string = new Pointer();

	}

}
