/*
 * Wraps the two native functions of a music part's interface: reading its element count and
 * fetching one element by index. Each method resolves the engine and target handles from the Java
 * object and gets the interface handle from Library.getInterface. It then fills a small
 * ParameterList subclass, invokes the function by its ID and calls Library.getError when the
 * result is the failure sentinel. Element results come back as raw pointers that
 * EngineObjectFactory turns into Java objects bound to the same engine.
 */
package com.evtatec.internal.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.music.MusicElement;

public final class IMusicPartInvoker {

	/**
	 * Interface ID read once from the VO_MUSIC_I enum and passed to Library.getInterface in every
	 * call.
	 */
	private static final int IFACE = VO_MUSIC_I.VO_IMusicPart.getValue();
	
	/**
	 * function ID for {@link IMusicPart#getElementCount}
	 */
	private static final int GET_ELEMENT_COUNT = 0;
	
	public final int getElementCount(EngineObject target) throws
		NullPointerException,
		IllegalStateException,
		InvalidOperationException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed"); 
		}

		final long engine = target.getEngine().getNativeReference();
		
		final long target_handle = target.getNativeReference();
		
		// get interface handle
		final long interface_handle = Library.getInterface(engine, target_handle, IFACE);
		
		final GetElementCountParameters parameters = new GetElementCountParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
		
        // invoke function
        int result = Library.invokeIntInterfaceFunction(engine, interface_handle, GET_ELEMENT_COUNT, parameters);
        // The native call reports failure with -1, which cannot be a valid count, so the engine's
        // error is fetched only in that case.
        if (result == -1) {
        	Library.getError(engine);
        }
        
		return result;
	}

	/**
	 * Argument block for the count call, holding just the engine handle and the target handle.
	 */
	private static final class GetElementCountParameters extends ParameterList
	{
		final OpaquePointer
		engine = new OpaquePointer(), 
		target = new OpaquePointer();
		
		private GetElementCountParameters()
		{
		}
	}
	/**
	 * function ID for {@link IMusicPart#getElementAt}
	 */
	private static final int GET_ELEMENT_AT = 1;
	
	public final MusicElement getElementAt(EngineObject target, int index) throws
		NullPointerException,
		IllegalStateException,
		InvalidOperationException,
		IndexOutOfBoundsException,
		LimitExceededException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed"); 
		}

		// The Engine object is kept, not only its handle, because EngineObjectFactory takes it to
		// bind the returned element.
		final Engine engineObject = target.getEngine();
		final long engine = engineObject.getNativeReference();
		
		final long target_handle = target.getNativeReference();
		
		// get interface handle
		final long interface_handle = Library.getInterface(engine, target_handle, IFACE);
		
		final GetElementAtParameters parameters = new GetElementAtParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
        parameters.index.set(index);
		
        // invoke function
        final long result = Library.invokePointerInterfaceFunction(engine, interface_handle, GET_ELEMENT_AT, parameters);
		// A zero pointer marks failure, so the error is fetched before the handle is wrapped.
		if (result == 0)
		{
			Library.getError(engine);
		}
		// Library.getType reads the native type of the returned handle so the factory builds the
		// matching class, which is then cast to MusicElement.
		return (MusicElement) EngineObjectFactory.create(
			engineObject,
			Library.getType(engine, result),
			result);
	}

	/**
	 * Argument block for the indexed lookup: the two handles plus the index as an unsigned 32-bit
	 * value.
	 */
	private static final class GetElementAtParameters extends ParameterList
	{
		final OpaquePointer
		engine = new OpaquePointer(), 
		target = new OpaquePointer();
		
		final UInt32
		index = new UInt32();
		
		private GetElementAtParameters()
		{
		}
	}
}
