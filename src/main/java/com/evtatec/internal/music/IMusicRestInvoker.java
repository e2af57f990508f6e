/*
 * Exposes the native functions of a music rest through its interface: type, duration for a
 * division count, dots, starting and stopping slurs, decorations, tuplets and time modification.
 * Every method follows the same path: reject a null target, resolve the engine, target and
 * interface handles, fill a ParameterList subclass, call the function by its numeric ID and check
 * the result. Methods that need nothing beyond the target share GetParameters, and indexed lookups
 * share GetAtParameters. Returned pointers become Java objects through EngineObjectFactory,
 * optional ones come back as null, and the rest type enum class is loaded by name once and cached
 * in a static field.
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
import com.evtatec.music.MusicDecoration;
import com.evtatec.music.MusicDots;
import com.evtatec.music.MusicRestType;
import com.evtatec.music.MusicSlur;
import com.evtatec.music.MusicTuplet;

public final class IMusicRestInvoker {

	/**
	 * Interface ID passed to Library.getInterface in every method; the function IDs below are
	 * slots within that interface.
	 */
	private static final int IFACE = VO_MUSIC_I.VO_IMusicRest.getValue();
	
	/**
	 * function ID for {@link IMusicRest#getType}
	 */
	private static final int GET_TYPE = 0;
	
	/**
	 * Filled lazily on the first getType call and reused afterwards; it stays null until then.
	 */
	static Class restTypeClass = null;
	
	public final MusicRestType getType(EngineObject target) throws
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
		
		// getType reuses GetParameters because it needs only the two handles.
		final GetParameters parameters = new GetParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
		
        // invoke function
        final int value = Library.invokeIntInterfaceFunction(engine, interface_handle, GET_TYPE, parameters);
        // -1 is the failure sentinel for the type code; other values are treated as enum codes.
        if (value == -1) {
        	Library.getError(engine);
        }
        
        // The enum class is resolved by name through loadClass only once, so later calls skip the
        // reflective lookup.
        if(restTypeClass == null) {
        	restTypeClass = loadClass("com.evtatec.music.MusicRestType");
        }
        // TypeSafeEnum.valueOf returns an array, and its first entry is taken as the constant for
        // this code.
        return (MusicRestType) TypeSafeEnum.valueOf(restTypeClass, value)[0];
	}

	/**
	 * function ID for {@link IMusicRest#getDuration}
	 */
	private static final int GET_DURATION = 1;

	/**
	 * Passes divisions unchanged to GET_DURATION and returns the integer result; a -1 result
	 * triggers the error lookup.
	 */
	public final int getDuration(EngineObject target, int divisions) throws
		NullPointerException,
		IllegalStateException,
		IllegalArgumentException,
		InvalidOperationException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed"); 
		}
		
		// Zero or negative divisions, such as 0 or -4, are rejected here before any handle or
		// interface lookup is made.
		if (divisions <= 0) {
			throw new IllegalArgumentException("invalid divisions: must be > 0"); 
		}

		final long engine = target.getEngine().getNativeReference();
		
		final long target_handle = target.getNativeReference();
		
		// get interface handle
		final long interface_handle = Library.getInterface(engine, target_handle, IFACE);
		
		final GetDurationParameters parameters = new GetDurationParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
		// divisions is known to be positive here, so the unsigned slot gets a value between 1 and
		// Integer.MAX_VALUE.
		parameters.divisions.set(divisions);
		
        // invoke function
        int result = Library.invokeIntInterfaceFunction(engine, interface_handle, GET_DURATION, parameters);
        // A -1 result is the failure sentinel; any other value is returned as the duration.
        if (result == -1) {
        	Library.getError(engine);
        }
        
		return result;
	}
	
	/**
	 * Argument block for GET_DURATION, adding the division count as an unsigned 32-bit slot after
	 * the two handles.
	 */
	private static final class GetDurationParameters extends ParameterList
	{
		final OpaquePointer
		engine = new OpaquePointer(), 
		target = new OpaquePointer();
		
		final UInt32
		divisions = new UInt32();
		
		private GetDurationParameters()
		{
		}
	}
	
	/**
	 * function ID for {@link IMusicRest#getDots}
	 */
	private static final int GET_DOTS = 2;
	
	/**
	 * Dots are optional: a zero pointer yields null instead of an object.
	 */
	public final MusicDots getDots(EngineObject target) throws
		NullPointerException,
		IllegalStateException,
		InvalidOperationException,
		LimitExceededException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed"); 
		}

		// The Engine object is kept, not only its handle, because EngineObjectFactory takes it to
		// bind the returned object.
		final Engine engineObject = target.getEngine();
		final long engine = engineObject.getNativeReference();
		
		final long target_handle = target.getNativeReference();
		
		// get interface handle
		final long interface_handle = Library.getInterface(engine, target_handle, IFACE);
		
		final GetParameters parameters = new GetParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
		
        // invoke function
        final long result = Library.invokePointerInterfaceFunction(engine, interface_handle, GET_DOTS, parameters);
		// Unlike the indexed lookups, the error state is read on every call, whatever the result,
		// with false as its second argument, because a zero result here is turned into null rather
		// than treated as failure.
		Library.getError(engine,false);
		return (result == 0) ? null : (MusicDots) EngineObjectFactory.create(
			engineObject,
			Library.getType(engine, result),
			result);
	}
	
	/**
	 * function ID for {@link IMusicRest#getStartSlurCount}
	 */
	private static final int GET_START_SLUR_COUNT = 3;
	
	/**
	 * Returns the native count as is; -1 leads to Library.getError, as in the other count methods.
	 */
	public final int getStartSlurCount(EngineObject target) throws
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
		
		final GetParameters parameters = new GetParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
		
        // invoke function
        int result = Library.invokeIntInterfaceFunction(engine, interface_handle, GET_START_SLUR_COUNT, parameters);
        if (result == -1) {
        	Library.getError(engine);
        }
        
		return result;
	}
	
	/**
	 * function ID for {@link IMusicRest#getStartSlurAt}
	 */
	private static final int GET_START_SLUR_AT  = 4;
	
	/**
	 * The index is stored in GetAtParameters unchanged and no range check is made in Java; only a
	 * zero pointer result is treated as failure.
	 */
	public final MusicSlur getStartSlurAt(EngineObject target, int index) throws
		NullPointerException,
		IllegalStateException,
		InvalidOperationException,
		IndexOutOfBoundsException,
		LimitExceededException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed"); 
		}

		final Engine engineObject = target.getEngine();
		final long engine = engineObject.getNativeReference();
		
		final long target_handle = target.getNativeReference();
		
		// get interface handle
		final long interface_handle = Library.getInterface(engine, target_handle, IFACE);
		
		final GetAtParameters parameters = new GetAtParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
        parameters.index.set(index);
		
        // invoke function
        final long result = Library.invokePointerInterfaceFunction(engine, interface_handle, GET_START_SLUR_AT, parameters);
		// Zero is the failure sentinel for this pointer result, unlike getDots, where zero maps to
		// null.
		if (result == 0)
		{
			Library.getError(engine);
		}
		// The handle's native type picks the class the factory builds, and the result is cast to
		// MusicSlur.
		return (MusicSlur) EngineObjectFactory.create(
			engineObject,
			Library.getType(engine, result),
			result);
	}
	
	/**
	 * Shared argument block for every call that needs only the engine and target handles.
	 */
	private static final class GetParameters extends ParameterList
	{
		final OpaquePointer
		engine = new OpaquePointer(), 
		target = new OpaquePointer();
		
		private GetParameters()
		{
		}
	}
	
	/**
	 * Shared argument block for the indexed lookups: the two handles plus an unsigned 32-bit
	 * index.
	 */
	private static final class GetAtParameters extends ParameterList
	{
		final OpaquePointer
		engine = new OpaquePointer(), 
		target = new OpaquePointer();
		
		final UInt32
		index = new UInt32();
		
		private GetAtParameters()
		{
		}
	}
	
	/**
	 * function ID for {@link IMusicRest#getStopSlurCount}
	 */
	private static final int GET_STOP_SLUR_COUNT = 5;
	
	/**
	 * Mirrors getStartSlurCount but calls GET_STOP_SLUR_COUNT.
	 */
	public final int getStopSlurCount(EngineObject target) throws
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
		
		final GetParameters parameters = new GetParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
		
        // invoke function
        int result = Library.invokeIntInterfaceFunction(engine, interface_handle, GET_STOP_SLUR_COUNT, parameters);
        if (result == -1) {
        	Library.getError(engine);
        }
        
		return result;
	}
	
	/**
	 * function ID for {@link IMusicRest#getStopSlurAt}
	 */
	private static final int GET_STOP_SLUR_AT = 6;
	
	/**
	 * Same flow as getStartSlurAt, differing only in the function ID.
	 */
	public final MusicSlur getStopSlurAt(EngineObject target, int index) throws
		NullPointerException,
		IllegalStateException,
		InvalidOperationException,
		IndexOutOfBoundsException,
		LimitExceededException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed"); 
		}

		final Engine engineObject = target.getEngine();
		final long engine = engineObject.getNativeReference();
		
		final long target_handle = target.getNativeReference();
		
		// get interface handle
		final long interface_handle = Library.getInterface(engine, target_handle, IFACE);
		
		final GetAtParameters parameters = new GetAtParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
        parameters.index.set(index);
		
        // invoke function
        final long result = Library.invokePointerInterfaceFunction(engine, interface_handle, GET_STOP_SLUR_AT, parameters);
		if (result == 0)
		{
			Library.getError(engine);
		}
		return (MusicSlur) EngineObjectFactory.create(
			engineObject,
			Library.getType(engine, result),
			result);
	}
	
	/**
	 * function ID for {@link IMusicRest#getDecorationCount}
	 */
	private static final int GET_DECORATION_COUNT = 7;
	
	/**
	 * Count counterpart of getDecorationAt, with the same -1 sentinel handling.
	 */
	public final int getDecorationCount(EngineObject target) throws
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
		
		final GetParameters parameters = new GetParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
		
        // invoke function
        int result = Library.invokeIntInterfaceFunction(engine, interface_handle, GET_DECORATION_COUNT, parameters);
        if (result == -1) {
        	Library.getError(engine);
        }
        
		return result;
	}
	
	/**
	 * function ID for {@link IMusicRest#getDecorationAt}
	 */
	private static final int GET_DECORATION_AT  = 8;
	
	/**
	 * Fetches one decoration by index with GET_DECORATION_AT, using the same GetAtParameters block
	 * as the slur lookups.
	 */
	public final MusicDecoration getDecorationAt(EngineObject target, int index) throws
		NullPointerException,
		IllegalStateException,
		InvalidOperationException,
		IndexOutOfBoundsException,
		LimitExceededException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed"); 
		}

		final Engine engineObject = target.getEngine();
		final long engine = engineObject.getNativeReference();
		
		final long target_handle = target.getNativeReference();
		
		// get interface handle
		final long interface_handle = Library.getInterface(engine, target_handle, IFACE);
		
		final GetAtParameters parameters = new GetAtParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
        parameters.index.set(index);
		
        // invoke function
        final long result = Library.invokePointerInterfaceFunction(engine, interface_handle, GET_DECORATION_AT, parameters);
		if (result == 0)
		{
			Library.getError(engine);
		}
		// Cast to MusicDecoration after the factory builds the object for the handle's native
		// type.
		return (MusicDecoration) EngineObjectFactory.create(
			engineObject,
			Library.getType(engine, result),
			result);
	}
	
	/**
	 * function ID for {@link IMusicRest#getStartTuplet}
	 */
	private static final int GET_START_TUPLET  = 9;
	
	/**
	 * Like getDots, the tuplet is optional: a zero pointer becomes null, and the error state is
	 * read unconditionally.
	 */
	public final MusicTuplet getStartTuplet(EngineObject target) throws
		NullPointerException,
		IllegalStateException,
		InvalidOperationException,
		LimitExceededException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed"); 
		}
	
		final Engine engineObject = target.getEngine();
		final long engine = engineObject.getNativeReference();
		
		final long target_handle = target.getNativeReference();
		
		// get interface handle
		final long interface_handle = Library.getInterface(engine, target_handle, IFACE);
		
		final GetParameters parameters = new GetParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
		
        // invoke function
        final long result = Library.invokePointerInterfaceFunction(engine, interface_handle, GET_START_TUPLET, parameters);
		Library.getError(engine,false);
		return (result == 0) ? null : (MusicTuplet) EngineObjectFactory.create(
			engineObject,
			Library.getType(engine, result),
			result);
	}
	
	/**
	 * function ID for {@link IMusicRest#getStopTuplet}
	 */
	private static final int GET_STOP_TUPLET = 10;
	
	/**
	 * Same pattern as getStartTuplet, calling GET_STOP_TUPLET.
	 */
	public final MusicTuplet getStopTuplet(EngineObject target) throws
		NullPointerException,
		IllegalStateException,
		InvalidOperationException,
		LimitExceededException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed"); 
		}
		
		final Engine engineObject = target.getEngine();
		final long engine = engineObject.getNativeReference();
			
		final long target_handle = target.getNativeReference();
		
		// get interface handle
		final long interface_handle = Library.getInterface(engine, target_handle, IFACE);
		
		final GetParameters parameters = new GetParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
		
        // invoke function
        final long result = Library.invokePointerInterfaceFunction(engine, interface_handle, GET_STOP_TUPLET, parameters);
		Library.getError(engine,false);
		return (result == 0) ? null : (MusicTuplet) EngineObjectFactory.create(
			engineObject,
			Library.getType(engine, result),
			result);
	}
	
	/**
	 * function ID for {@link IMusicRest#getTimeModification}
	 */
	private static final int GET_TIME_MODIFICATION = 11;
	
	/**
	 * Instead of wrapping a returned handle, the method has the native call fill a Java-side data
	 * structure and then remaps that structure's type field.
	 */
	public final voMusicTimeModificationData getTimeModification(EngineObject target) throws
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
		
		final GetTimeModificationParameters parameters = new GetTimeModificationParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
        // The result object is created here and its reference is placed in the data pointer slot,
        // so the native call writes into it.
        voMusicTimeModificationData result = new voMusicTimeModificationData();
		parameters.data.set(result);
		
        // invoke function
        if (!Library.invokeBooleanInterfaceFunction(engine, interface_handle, GET_TIME_MODIFICATION, parameters)) {
        	Library.getError(engine);
        }
        
        //unwrap the enum type
        if(result.type.get() == 0) { 
        	// A native type of 0 is mapped to a null result rather than to a structure.
        	result = null;
        } else {
        	// Nonzero codes shift down by one, so native 1 becomes 0 and native 3 becomes 2.
        	result.type.set(result.type.get() - 1);
        }
        
		return result;
	}
	
	/**
	 * Argument block for GET_TIME_MODIFICATION: the two handles plus a pointer to the structure
	 * the call fills.
	 */
	private static final class GetTimeModificationParameters extends ParameterList
	{
		final OpaquePointer
		engine = new OpaquePointer(), 
		target = new OpaquePointer();
		
		final Pointer
		data = new Pointer();
		
		private GetTimeModificationParameters()
		{
		}
	}
	
	/**
	 * Resolves a class by name with Class.forName and turns a ClassNotFoundException into a
	 * NoClassDefFoundError with the caught exception as its cause, so callers get an unchecked
	 * error.
	 */
	static Class loadClass(String className)
	  {
	    try
	    {
	      return Class.forName(className);
	    }
	    catch (ClassNotFoundException e)
	    {
	      NoClassDefFoundError error = new NoClassDefFoundError();
	      error.initCause(e);
	      throw error;
	    }
	  }
}
