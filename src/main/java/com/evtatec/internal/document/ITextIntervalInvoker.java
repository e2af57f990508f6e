/*
 * Calls the native text-interval interface to read and change an interval's begin and end
 * positions and to get its data handle. Each method reads the engine and target native handles and
 * looks up the target's function table for this interface. It then fills a parameter list and
 * invokes one function by its index in that table. An int result below zero, a zero pointer or a
 * false boolean sends the engine handle to Library.getError. No state is kept between calls: the
 * table is looked up again on every call.
 */
package com.evtatec.internal.document;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

/**
 * Has no instance fields, so one instance can serve calls for any number of targets.
 */
public final class ITextIntervalInvoker {
	
	/** The invoked interface */
	private final static int IFACE = VO_DOCUMENT_I.VO_ITextInterval.getValue();

	//
	// IFuncArray constants
	//
	
	private static final class DefaultParameters extends ParameterList {
		/**
		 * Engine handle first, target handle second; both getters and the data call pass only
		 * these two.
		 */
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
	}
	
	/**
	 * Adds to the two handles the 32-bit position that both setters pass.
	 */
	private static final class SetParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 position = new Int32();
	}
	
	// GetData()
	private static final int GET_FIELD = 0;
	// GetBeginPosition()
	private static final int GET_BEGIN_POSITION = 1;
	// GetEndPosition()
	private static final int GET_END_POSITION = 2;
	// SetBeginPosition()
	private static final int SET_BEGIN_POSITION = 3;
	// SetEndPosition()
	private static final int SET_END_POSITION = 4;
		
	
	//
	// Functions
	//

	public final int getBeginPosition(EngineObject target) throws NullPointerException, IllegalStateException {
		// Rejects null before target.getEngine() is reached, so the exception carries a clear
		// message.
		if(target == null)
			throw new NullPointerException("invalid target: null is not allowed");

		// The engine handle is needed for the table lookup, as the first argument of the invoke,
		// and for the error call.
		final long engine = target.getEngine().getNativeReference();
		final long self = target.getNativeReference();
		// The function table comes from Library.getInterface on every call, using this class's
		// IFACE id.
		final long fArray = Library.getInterface(engine, self, IFACE);
		
		final DefaultParameters parameters = new DefaultParameters();
		parameters.engine.set(engine);
		parameters.target.set(self);
		
		// Any negative result counts as failure: -1 leads to getError, while 0 and above pass
		// straight through as a position.
		final int result = Library.invokeIntInterfaceFunction(engine, fArray, GET_BEGIN_POSITION, parameters);
		if (result < 0) {
			Library.getError(engine);
		}
		// If getError returns normally, the negative value still reaches the caller unchanged.
		return result;
	}

	public final int getEndPosition(EngineObject target) throws NullPointerException, IllegalStateException {
		if(target == null)
			throw new NullPointerException("invalid target: null is not allowed");

		final long engine = target.getEngine().getNativeReference();
		final long self = target.getNativeReference();
		final long fArray = Library.getInterface(engine, self, IFACE);
		
		final DefaultParameters parameters = new DefaultParameters();
		parameters.engine.set(engine);
		parameters.target.set(self);
		
		// Same failure rule as getBeginPosition: only a negative result is checked.
		final int result = Library.invokeIntInterfaceFunction(engine, fArray, GET_END_POSITION, parameters);
		if (result < 0) {
			Library.getError(engine);
		}
		return result;
	}

	public final long getField(EngineObject target) throws NullPointerException, IllegalStateException {
		if(target == null)
			throw new NullPointerException("invalid target: null is not allowed");

		final long engine = target.getEngine().getNativeReference();
		final long self = target.getNativeReference();
		final long fArray = Library.getInterface(engine, self, IFACE);
		
		final DefaultParameters parameters = new DefaultParameters();
		parameters.engine.set(engine);
		parameters.target.set(self);
		
		// A pointer result marks failure with zero rather than a negative value, and the raw
		// handle is returned without being wrapped.
		final long result = Library.invokePointerInterfaceFunction(engine, fArray, GET_FIELD, parameters);
		if (result == 0) {
			Library.getError(engine);
		}
		return result;
	}

	public final void setBeginPosition(EngineObject target, int position)
		throws NullPointerException, IllegalStateException, IllegalArgumentException {
		if(target == null)
			throw new NullPointerException("invalid target: null is not allowed");

		final long engine = target.getEngine().getNativeReference();
		final long self = target.getNativeReference();
		final long fArray = Library.getInterface(engine, self, IFACE);
		
		final SetParameters parameters = new SetParameters();
		parameters.engine.set(engine);
		parameters.target.set(self);
		// The position is passed as given; no range check is made on the Java side.
		parameters.position.set(position);

		// The boolean result only decides whether getError is called; the method itself returns
		// nothing.
		final boolean result = Library.invokeBooleanInterfaceFunction(engine, fArray, SET_BEGIN_POSITION, parameters);
		if (!result) {
			Library.getError(engine);
		}
	}

	public final void setEndPosition(EngineObject target, int position)
		throws NullPointerException, IllegalStateException, IllegalArgumentException {
		if(target == null)
			throw new NullPointerException("invalid target: null is not allowed");

		final long engine = target.getEngine().getNativeReference();
		final long self = target.getNativeReference();
		final long fArray = Library.getInterface(engine, self, IFACE);
		
		final SetParameters parameters = new SetParameters();
		parameters.engine.set(engine);
		parameters.target.set(self);
		parameters.position.set(position);

		// Mirrors setBeginPosition except for the function index.
		final boolean result = Library.invokeBooleanInterfaceFunction(engine, fArray, SET_END_POSITION, parameters);
		if (!result) {
			Library.getError(engine);
		}
	}
}
