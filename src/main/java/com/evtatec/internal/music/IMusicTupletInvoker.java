/*
 * Bridges Java calls to the native tuplet interface of an engine object. Each public method
 * rejects a null target, reads the native handles of the target and its engine, looks up the
 * interface by IFACE, fills a parameter list and invokes one numbered function. Pointer results
 * become Java wrappers through EngineObjectFactory, using the type the engine reports for the
 * handle; integer results are returned directly or mapped to a MusicPlacement constant. The only
 * state kept between calls is a lazily cached Class for MusicPlacement.
 */
package com.evtatec.internal.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.music.MusicAnnotation;
import com.evtatec.music.MusicPlacement;
import com.evtatec.music.MusicTupletBracket;

public final class IMusicTupletInvoker {
	/**
	 * Interface identifier handed to Library.getInterface on every call, read once when this class
	 * initializes.
	 */
	private static final int IFACE = VO_MUSIC_I.VO_IMusicTuplet.getValue();
	/**
	 * Function numbers within the tuplet interface; each method passes exactly one of them to the
	 * native invoke, so they have to match the slot order of the native interface.
	 */
	private static final int GET_BRACKET_COUNT = 1;
	private static final int GET_BRACKET_AT = 2;
	private static final int GET_NUMBER = 3;
	private static final int GET_PLACEMENT = 0;
	/**
	 * Returns the bracket at index as a MusicTupletBracket; the index is not range-checked here,
	 * so getBracketCount is the way to bound it, e.g. a count of 2 allows indexes 0 and 1.
	 */
	public final MusicTupletBracket getBracketAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException {
		if (null == target) {
			throw new NullPointerException("invalid target: null is not allowed");
		}

		Engine engine = target.getEngine();
		long engineNativeObject = engine.getNativeReference();
		long targetNativeObject = target.getNativeReference();

		long iface = Library.getInterface(engineNativeObject, targetNativeObject, IFACE);

		GetAtParameters parameters = new GetAtParameters();
		parameters.engine.set(engineNativeObject);
		parameters.target.set(targetNativeObject);
		parameters.index.set(index);

		// A zero handle is the failure signal, and in that case the engine's pending error is
		// handed to Library.getError.
		long resultNativeObject = Library.invokePointerInterfaceFunction(engineNativeObject, iface, GET_BRACKET_AT, parameters);
		if (0 == resultNativeObject) {
			Library.getError(engineNativeObject);
		}

		// The Java wrapper class is chosen from this reported native type, so the cast below
		// relies on that type having been registered to MusicTupletBracket, as ServiceInitializer
		// does.
		int resultType = Library.getType(engineNativeObject, resultNativeObject);

		return (MusicTupletBracket)EngineObjectFactory.create(engine, resultType, resultNativeObject);
	}

	/**
	 * Returns the number of brackets on the tuplet; the same engine and target lookup is used,
	 * without an index.
	 */
	public final int getBracketCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		if (null == target) {
			throw new NullPointerException("invalid target: null is not allowed");
		}

		Engine engine = target.getEngine();
		long engineNativeObject = engine.getNativeReference();
		long targetNativeObject = target.getNativeReference();

		long iface = Library.getInterface(engineNativeObject, targetNativeObject, IFACE);

		GetParameters parameters = new GetParameters();
		parameters.engine.set(engineNativeObject);
		parameters.target.set(targetNativeObject);

		int count = Library.invokeIntInterfaceFunction(engineNativeObject, iface, GET_BRACKET_COUNT, parameters);
		// -1 is reserved as the failure value of this integer function, which triggers
		// Library.getError.
		if (-1 == count) {
			Library.getError(engineNativeObject);
		}

		return count;
	}

	/**
	 * Same pointer pattern as getBracketAt but without an index, returning the tuplet's number
	 * mark wrapped as a MusicAnnotation.
	 */
	public final MusicAnnotation getNumber(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException {
		if (null == target) {
			throw new NullPointerException("invalid target: null is not allowed");
		}

		Engine engine = target.getEngine();
		long engineNativeObject = engine.getNativeReference();
		long targetNativeObject = target.getNativeReference();

		long iface = Library.getInterface(engineNativeObject, targetNativeObject, IFACE);

		GetParameters parameters = new GetParameters();
		parameters.engine.set(engineNativeObject);
		parameters.target.set(targetNativeObject);

		long resultNativeObject = Library.invokePointerInterfaceFunction(engineNativeObject, iface, GET_NUMBER, parameters);
		if (0 == resultNativeObject) {
			Library.getError(engineNativeObject);
		}

		int resultType = Library.getType(engineNativeObject, resultNativeObject);

		return (MusicAnnotation)EngineObjectFactory.create(engine, resultType, resultNativeObject);
	}
	/**
	 * Filled on the first getPlacement call and reused afterwards, so the class is looked up by
	 * name at most once per successful fill.
	 */
	private static Class musicPlacementClass;
	public final MusicPlacement getPlacement(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		if (null == target) {
			throw new NullPointerException("invalid target: null is not allowed");
		}

		long engineNativeObject = target.getEngine().getNativeReference();
		long targetNativeObject = target.getNativeReference();

		long iface = Library.getInterface(engineNativeObject, targetNativeObject, IFACE);

		GetParameters parameters = new GetParameters();
		parameters.engine.set(engineNativeObject);
		parameters.target.set(targetNativeObject);

		// The native side returns the placement as an integer code, with -1 standing for failure.
		int value = Library.invokeIntInterfaceFunction(engineNativeObject, iface, GET_PLACEMENT, parameters);
		if (-1 == value) {
			Library.getError(engineNativeObject);
		}

		Class c = musicPlacementClass;
		if (null == c) {
			c = classForName("com.evtatec.music.MusicPlacement");
			musicPlacementClass = c;
		}

		// TypeSafeEnum.valueOf yields an array for the code; only its first element is taken as
		// the placement.
		return (MusicPlacement)TypeSafeEnum.valueOf(c, value)[0];
	}

	/**
	 * Wraps a ClassNotFoundException in a NoClassDefFoundError with the original as cause, so
	 * callers handle no checked exception.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * Parameter list for functions that take only the engine and target handles, filled in that
	 * order by the callers.
	 */
	private static final class GetParameters extends ParameterList {
		final ParameterList.OpaquePointer engine;
		final ParameterList.OpaquePointer target;

		private GetParameters() {
			engine = new ParameterList.OpaquePointer();
			target = new ParameterList.OpaquePointer();
		}
	}
	/**
	 * Parameter list for the indexed lookup; the Java int index goes into an unsigned 32-bit slot.
	 */
	private static final class GetAtParameters extends ParameterList {
		final ParameterList.OpaquePointer engine;
		final ParameterList.OpaquePointer target;
		final ParameterList.UInt32 index;

		private GetAtParameters() {
			engine = new ParameterList.OpaquePointer();
			target = new ParameterList.OpaquePointer();
			index = new ParameterList.UInt32();
		}
	}
}
