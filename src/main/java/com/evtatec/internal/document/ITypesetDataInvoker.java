/*
 * Calls the native typeset-data interface to count its items, fetch one item as a Java
 * TypesetItem, and apply the data to a document between two page selections. Each method reads the
 * engine and target native handles, looks up this interface's function table for the target, fills
 * a parameter list and invokes one function by index. Unlike the text-interval wrapper, these
 * methods make no explicit null checks. A null target or page selection fails when it is
 * dereferenced, before any native call. getItemAt turns the returned native pointer into a Java
 * object through EngineObjectFactory, using the type the engine reports for that pointer.
 */
package com.evtatec.internal.document;

import com.evtatec.document.PageSelection;
import com.evtatec.document.TypesetItem;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.NotPermittedFromThisThreadException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

public final class ITypesetDataInvoker {
	
	/** The invoked interface */
	private final static int IFACE = VO_DOCUMENT_I.VO_ITypesetData.getValue();

	//
	// IFuncArray constants
	//
	
	private static final class ApplyParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final UInt8 keepLayout = new UInt8();
		final OpaquePointer oldData = new OpaquePointer();
		final OpaquePointer newData = new OpaquePointer();
	}

	private static final class GetItemAtParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 index = new Int32();
	}
	
	private static final class GetItemCountParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
	}

	// GetItemCount() 
	private final static int GET_ITEM_COUNT = 0;
	// GetItemAt() 
	private final static int GET_ITEM_AT = 1;
	// Apply() 
	private final static int APPLY = 2; 
	

	/**
	 * Applies the typeset data to a Document.
	 * @throws NotPermittedFromThisThreadException
	 * @throws IllegalStateException
	 * @throws InvalidOperationException
	 */
	public final void apply(EngineObject target, boolean keepLayout, PageSelection oldData, PageSelection newData)
		throws NotPermittedFromThisThreadException, IllegalStateException, InvalidOperationException {
		
		// The engine handle is read from the target, so the target decides which engine runs the
		// call.
		final long engine = target.getEngine().getNativeReference();
		final long self = target.getNativeReference();
		
		// Both selections are dereferenced before the interface lookup, so a null selection fails
		// before any native work.
		final long oldDataNativeObject = oldData.getNativeReference();
		final long newDataNativeObject = newData.getNativeReference();
		
		final long fArray = Library.getInterface(engine, self, IFACE);
		
		final ApplyParameters parameters = new ApplyParameters();
		parameters.engine.set(engine);
		parameters.target.set(self);
		// The flag goes native as one unsigned byte: true becomes 1, false becomes 0.
		parameters.keepLayout.set(keepLayout ? 1 : 0);
		parameters.oldData.set(oldDataNativeObject);
		parameters.newData.set(newDataNativeObject);
		
		// On a false result the engine error is fetched; on success nothing is returned.
		final boolean result = Library.invokeBooleanInterfaceFunction(engine, fArray, APPLY, parameters);
	    if (!result) {
	    	Library.getError(engine);
	    }
	}

	/**
	 * Returns the item at the given index, or null if there is none.
	 * @throws IllegalStateException
	 * @throws InvalidOperationException
	 * @throws IndexOutOfBoundsException
	 */
	public final TypesetItem getItemAt(EngineObject target, int index)
		throws IllegalStateException, InvalidOperationException, IndexOutOfBoundsException {
		
		// The Engine object is kept, not just its handle, because the factory needs it to wrap the
		// result.
		final Engine engine = target.getEngine();
		final long engineNativeReference = engine.getNativeReference();
		final long self = target.getNativeReference();
		
		final long fArray = Library.getInterface(engineNativeReference, self, IFACE);

		final GetItemAtParameters parameters = new GetItemAtParameters();
		parameters.engine.set(engineNativeReference);
		parameters.target.set(self);
		// The index is passed unchecked; any bounds handling happens in the native function or in
		// getError.
		parameters.index.set(index);
	    
	    final long result = Library.invokePointerInterfaceFunction(engineNativeReference, fArray, GET_ITEM_AT, parameters);
        // Unlike the other methods, this consults the error state every time, with false as the
        // second argument. The effect of that flag is decided inside Library.
        Library.getError(engineNativeReference, false);
	    // A zero pointer becomes null. Otherwise Library.getType picks the Java class of the
	    // wrapper, and the cast assumes that class is a TypesetItem.
	    return (result == 0) ? null : (TypesetItem)EngineObjectFactory.create(engine, Library.getType(engineNativeReference, result), result);
	}
	
	/**
	 * Returns the number of items.
	 * @return The number of items
	 * @throws IllegalStateException
	 * @throws InvalidOperationException
	 */
	public final int getItemCount(EngineObject target) throws IllegalStateException, InvalidOperationException {

		final long engine = target.getEngine().getNativeReference();
		final long self = target.getNativeReference();
		
		final long fArray = Library.getInterface(engine, self, IFACE);

		final GetItemCountParameters parameters = new GetItemCountParameters();
		parameters.engine.set(engine);
		parameters.target.set(self);

		// A negative count marks failure; 0 is a valid, empty result.
		final int result = Library.invokeIntInterfaceFunction(engine, fArray, GET_ITEM_COUNT, parameters);
        if (result < 0) {
        	Library.getError(engine);
        }
        return result;
	}
}
