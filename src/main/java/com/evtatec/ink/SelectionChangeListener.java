/*
 * Bridges native selection notifications to overridable Java hooks. The public constructor builds
 * three native callbacks and initializes them. It places their addresses in a three-slot pointer
 * array and registers that array as this object's selection-listener interface. Each callback
 * reads its parameters and turns the selection handle into an engine object through the factory,
 * cast to ISelection. It then calls added, removed or changed, disposes the object and sets the
 * void return. Finalization destroys the callbacks after the superclass has finalized.
 */
package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.UserObject;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.IUserObjectInvoker;
import com.evtatec.internal.engine.NativeCallback;
import com.evtatec.internal.engine.NativeFunctionCallInterface;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.ink.VO_INK_I;

public class SelectionChangeListener extends UserObject {
	/**
	 * Flags 1 and 2 are separate bits, so a combined value of 3 holds both.
	 */
	public static final int CF_DATA_CHANGED = 1;
	public static final int CF_TRANSFORM_APPLIED = 2;
	
	/**
	 * Callback addresses in slot order added, removed, changed.
	 */
	private final com.evtatec.internal.engine.OpaquePointer[] interfaceFunctions;
	private final AddedCallback addedCallback;
	private final RemovedCallback removedCallback;
	private final ChangedCallback changedCallback;
	
	public SelectionChangeListener(Engine engine) throws NullPointerException {
		super(engine);
		
		init();
		
		this.addedCallback = new AddedCallback(this);
		this.removedCallback = new RemovedCallback(this);
		this.changedCallback = new ChangedCallback(this);
		
		// Callbacks are initialized before their addresses are copied into the slots.
		this.addedCallback.initialize();
		this.removedCallback.initialize();
		this.changedCallback.initialize();
		
		interfaceFunctions = com.evtatec.internal.engine.OpaquePointer.newArray(3);
		interfaceFunctions[0].set(this.addedCallback.getAddress());
		interfaceFunctions[1].set(this.removedCallback.getAddress());
		interfaceFunctions[2].set(this.changedCallback.getAddress());
		
		// Registration runs once all three slots are set.
		IUserObjectInvoker.registerInterface(this, VO_INK_I.VO_ISelectionChangeListener.getValue(), interfaceFunctions);
	}

	/**
	 * Hook for a new selection; the object is disposed when this returns, so an override should
	 * not keep it.
	 */
	protected void added(ISelection selection) {
		// does nothing by default
	}
	
	/**
	 * Hook for a changed selection; changedFields is the native int passed through as received.
	 */
	protected void changed(ISelection selection, int changedFields) {
		// does nothing by default
	}
	
	@Override
	protected void finalize() {
		// Superclass finalization comes before the callbacks are destroyed.
		super.finalize();
		
		addedCallback.destroy();
		removedCallback.destroy();
		changedCallback.destroy();
	}
	
	/**
	 * Hook for a removed selection, receiving the same short-lived object as added.
	 */
	protected void removed(ISelection selection) {
		// does nothing by default
	}

	@SuppressWarnings("unused")
	private static final class AddedCallback extends NativeCallback {
		private final SelectionChangeListener target;
		private final CallInterface callInterface;
		
		public AddedCallback(SelectionChangeListener target) {
			this.target = target;
			this.callInterface = new CallInterface();
		}
		
		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			return callInterface;
		}
		
		@Override
		protected void invoke() {	
			// Engine and target are read, but only the selection handle is used.
			callInterface.engine.get();
			callInterface.target.get();
			final long selection = callInterface.selection.get();
			
			// The factory picks the Java type for the handle; the cast throws ClassCastException
			// if that type does not implement ISelection.
			EngineObject engineObject = EngineObjectFactory.create(target.getEngine(), selection);
			target.added((ISelection)engineObject);
			engineObject.dispose();
			
			callInterface.retval.set();
		}
		
		private static final class CallInterface extends NativeFunctionCallInterface {
			final NativeFunctionCallInterface.Void retval;
			final ParameterList.OpaquePointer engine;
			final ParameterList.OpaquePointer target;
			final ParameterList.OpaquePointer selection;
			
			private CallInterface() {
				retval = new NativeFunctionCallInterface.Void();
				engine = new ParameterList.OpaquePointer();
				target = new ParameterList.OpaquePointer();
				selection = new ParameterList.OpaquePointer();
			}
		}
	}

	@SuppressWarnings("unused")
	private static final class RemovedCallback extends NativeCallback {
		private final SelectionChangeListener target;
		private final CallInterface callInterface;
		
		public RemovedCallback(SelectionChangeListener target) {
			this.target = target;
			this.callInterface = new CallInterface();
		}
		
		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			return callInterface;
		}
		
		@Override
		protected void invoke() {	
			callInterface.engine.get();
			callInterface.target.get();
			final long page = callInterface.page.get();
			
			EngineObject engineObject = EngineObjectFactory.create(target.getEngine(), page);
			target.removed((ISelection)engineObject);
			engineObject.dispose();
			
			callInterface.retval.set();
		}
		
		private static final class CallInterface extends NativeFunctionCallInterface {
			final NativeFunctionCallInterface.Void retval;
			final ParameterList.OpaquePointer engine;
			final ParameterList.OpaquePointer target;
			final ParameterList.OpaquePointer page;
			
			private CallInterface() {
				retval = new NativeFunctionCallInterface.Void();
				engine = new ParameterList.OpaquePointer();
				target = new ParameterList.OpaquePointer();
				page = new ParameterList.OpaquePointer();
			}
		}
	}

	@SuppressWarnings("unused")
	private static final class ChangedCallback extends NativeCallback {
		private final SelectionChangeListener target;
		private final CallInterface callInterface;
		
		public ChangedCallback(SelectionChangeListener target) {
			this.target = target;
			this.callInterface = new CallInterface();
		}
		
		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			return callInterface;
		}
		
		@Override
		protected void invoke() {	
			callInterface.engine.get();
			callInterface.target.get();
			final long selection = callInterface.selection.get();			
			final int changedFields = callInterface.flags.get();
			
			EngineObject engineObject = EngineObjectFactory.create(target.getEngine(), selection);
			target.changed((ISelection)engineObject, changedFields);
			// Disposed right after the hook returns, as in the other callbacks.
			engineObject.dispose();
			
			callInterface.retval.set();
		}
		
		private static final class CallInterface extends NativeFunctionCallInterface {
			final NativeFunctionCallInterface.Void retval;
			final ParameterList.OpaquePointer engine;
			final ParameterList.OpaquePointer target;
			final ParameterList.OpaquePointer selection;
			/**
			 * The Int32 flags follow the selection pointer in the parameter list.
			 */
			final ParameterList.Int32 flags;
			
			private CallInterface() {
				retval = new NativeFunctionCallInterface.Void();
				engine = new ParameterList.OpaquePointer();
				target = new ParameterList.OpaquePointer();
				selection = new ParameterList.OpaquePointer();
				flags = new ParameterList.Int32();
			}
		}
	}
}
