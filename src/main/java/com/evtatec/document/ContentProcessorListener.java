package com.evtatec.document;

import com.evtatec.configurationmanager.Configurer;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.UserObject;
import com.evtatec.internal.document.VO_DOCUMENT_I;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.ExceptionFactory;
import com.evtatec.internal.engine.IUserObjectInvoker;
import com.evtatec.internal.engine.NativeCallback;
import com.evtatec.internal.engine.NativeFunctionCallInterface;
import com.evtatec.internal.engine.ParameterList;

/**
 * {@link ContentProcessor} lifetime monitor and user interaction listener.
 */
public class ContentProcessorListener extends UserObject {
	/** Reference to added callback */
 private final
	AddedCallback addedCallback;
	/** Reference to removed callback */
 private final RemovedCallback removedCallback;
	/** Reference to on created callback */
 private final OnCreatedCallback onCreatedCallback;
	/** Reference to configured callback */
 private final OnConfiguredCallback onConfiguredCallback;
	/** Reference to on progress callback */
 private final OnProgressCallback onProgressCallback;
	/** Reference to result available callback */
 private final OnResultAvailableCallback onResultAvailableCallback;
	/** Reference to on error callback */
 private final OnErrorCallback onErrorCallback;
	/** Reference to interface functions */
 private final
	com.evtatec.internal.engine.OpaquePointer[] interfaceFunctions;

	/**
	 * Creates a new native content processor listener.
	 *
	 * @param engine
	 * @exception NullPointerException if the engine parameter is {@code null}
	 */
	protected ContentProcessorListener(Engine engine) 
throws NullPointerException {
		// The engine must be in place before init() and before any callback, since every callback
		// reads its engine through target.getEngine().
		super(engine);
		// init() runs before the callback fields are assigned, so anything it triggers cannot yet
		// reach those fields.
		this.init();

		// Create native callbacks
		this.addedCallback = new AddedCallback(this);
		// Each callback keeps a reference back to this listener and dispatches to its overridable
		// methods, so subclasses get events by overriding rather than registering.
		this.removedCallback = new RemovedCallback(this);
		this.onCreatedCallback = new OnCreatedCallback(this);
		this.onConfiguredCallback = new OnConfiguredCallback(this);
		this.onProgressCallback = new OnProgressCallback(this);
		this.onResultAvailableCallback = new OnResultAvailableCallback(this);
		this.onErrorCallback = new OnErrorCallback(this);
        // All seven wrappers are constructed first and then initialized, so every one has an
        // address before any slot of the table is filled.
        this.addedCallback.initialize();
        this.removedCallback.initialize();
        this.onCreatedCallback.initialize();
        this.onConfiguredCallback.initialize();
        this.onProgressCallback.initialize();
        this.onResultAvailableCallback.initialize();
        this.onErrorCallback.initialize();

		// Register interface
		this.interfaceFunctions = com.evtatec.internal.engine.OpaquePointer.newArray(13);
		// Slot order is the layout of VO_IContentProcessorListener as registered below: added,
		// removed, onCreated, onConfigured, onProgress, onResultAvailable, onError. Reordering
		// these lines changes which handler native code calls.
		this.interfaceFunctions[0].set(this.addedCallback.getAddress());
		this.interfaceFunctions[1].set(this.removedCallback.getAddress());
		this.interfaceFunctions[2].set(this.onCreatedCallback.getAddress());
		this.interfaceFunctions[3].set(this.onConfiguredCallback.getAddress());
		this.interfaceFunctions[4].set(this.onProgressCallback.getAddress());
		this.interfaceFunctions[5].set(this.onResultAvailableCallback.getAddress());
		this.interfaceFunctions[6].set(this.onErrorCallback.getAddress());
		// Slots 7 to 12 are set to 0 so they hold no function address; the table length of 13 must
		// stay in step with the interface being registered.
		this.interfaceFunctions[7].set(0L);
		this.interfaceFunctions[8].set(0L);
		this.interfaceFunctions[9].set(0L);
		this.interfaceFunctions[10].set(0L);
		this.interfaceFunctions[11].set(0L);
		this.interfaceFunctions[12].set(0L);
		// Registration comes last, after every slot has been written, so native code never sees a
		// partly filled table.
		IUserObjectInvoker.registerInterface(this, VO_DOCUMENT_I.VO_IContentProcessorListener.getValue(), this.interfaceFunctions);
	}

	/**
	 * Notifies when a {@link ContentProcessor} is added to an
	 * <code>EngineObject</code>.
	 *
	 * @param contentProcessor
	 */
	protected void added(ContentProcessor contentProcessor) {
		// do nothing
	}

	/**
	 * The callbacks are fields of this object, so they stay reachable, and their addresses stay
	 * valid, for as long as this listener does.
	 */
	@Override
	protected void finalize() {
		// The parent is finalized first; the callbacks are destroyed after it, and none of them is
		// destroyed anywhere else in this class.
		super.finalize();

		// Dispose of native state
		this.addedCallback.destroy();
		this.removedCallback.destroy();
		this.onCreatedCallback.destroy();
		this.onConfiguredCallback.destroy();
		this.onProgressCallback.destroy();
		this.onResultAvailableCallback.destroy();
		this.onErrorCallback.destroy();
	}

	/**
	 * Event triggered after a {@link ContentProcessor} has been configured for the <code>EngineObject</code>.
	 *
	 * @param contentField
	 */
	protected void onConfigured(ContentField contentField, Configurer configurer) throws RuntimeException {
		// do nothing
	}

	/**
	 * Event raised after an {@link EngineObject} has been processed by a {@link ContentProcessor}.
	 *
	 * @param contentField
	 * @param object
	 */
	protected void onCreated(ContentField contentField, EngineObject object) {
		// do nothing
	}

	/**
	 * Event raised when a {@link ContentProcessor} encounters an error while processing an {@link EngineObject}.
	 *
	 * @param contentField
	 */
	protected void onError(ContentField contentField, RuntimeException exception) {
		// do nothing
	}

	/**
	 * Event raised after an intermediate step has been completed by a {@link ContentProcessor} has processed an {@link EngineObject}.
	 *
	 * @param contentField
	 */
	protected void onProgress(ContentField contentField, float progression) {
		// do nothing
	}

	/**
	 * Event raised after an {@link EngineObject} has had a {@link ContentProcessor} process it.
	 *
	 * @param contentField
	 * @param pageChangeSet
	 */
	protected void onResultAvailable(ContentField contentField, PageChangeSet pageChangeSet) {
		// do nothing
	}

	/**
	 * Notifies when a {@link ContentProcessor} is removed from an <code>EngineObject</code>.
	 *
	 * @param contentProcessor
	 */
	protected void removed(ContentProcessor contentProcessor) {
		// do nothing
	}




	/**
	 * Bridges the native "added" entry to added(ContentProcessor), wrapping the raw processor
	 * pointer for the duration of one call.
	 */
	private static final class AddedCallback extends NativeCallback {
		/** Reference to the target */
   private final
		ContentProcessorListener target;
		/** Reference to the native abstraction */
   private final CallInterface callInterface;

		/**
		 * Creates a new abstraction for the "added" native callback
		 * specified in VO_IContentProcessorListener interface
		 *
		 * @param target
		 */
		public AddedCallback(ContentProcessorListener target) {
			this.target = target;
			this.callInterface = new CallInterface();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			// The same CallInterface instance is returned every time; invoke() reads its arguments
			// from it and writes the return value into it.
			return this.callInterface;
		}

		@Override
		protected void invoke() {
			// Get parameter values
            this.callInterface.engine.get();
            // The engine and listener pointers are read and discarded; the Java side already holds
            // both through target.
            this.callInterface.target.get();
			long processorPointer = this.callInterface.processor.get();

			// Create parameters
			ContentProcessor processor = new ContentProcessor(this.target.getEngine(), processorPointer);

			// Execute callback
			this.target.added(processor);

			// Dispose parameters and return
            processor.dispose();
			// Exceptions from the override are not caught here, so this line and the dispose
			// before it run only when the override returns normally.
			this.callInterface.retval.set();
		}

		/**For internal call with native function*/
		private static final class CallInterface extends NativeFunctionCallInterface {
			/** return value */
			final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
			/** native engine */
			final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
			/** content processor listener */
			final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
			/** processor reference */
			final ParameterList.OpaquePointer processor = new ParameterList.OpaquePointer();

			/**
			 * Creates a new entry for this callback
			 */
			private CallInterface() {
				super();
			}
		}
	}

	/**
	 * Same pattern as AddedCallback, dispatching to removed(ContentProcessor).
	 */
	private static final class RemovedCallback extends NativeCallback {
		/** Reference to the target */
   private final ContentProcessorListener target;
		/** Reference to the native abstraction */
   private final CallInterface callInterface;

		/**
		 * Creates a new abstraction for the "removed" native callback
		 *
		 * @param target
		 */
		public RemovedCallback(ContentProcessorListener target) {
			this.target = target;
			this.callInterface = new CallInterface();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			return this.callInterface;
		}

		@Override
		protected void invoke() {
			// Get parameter values
            this.callInterface.engine.get();
            this.callInterface.target.get();
			long processorPointer = this.callInterface.processor.get();

			// Create parameter objects
			ContentProcessor processor = new ContentProcessor(this.target.getEngine(), processorPointer);

			// Execute callback
			this.target.removed(processor);

			// Dispose parameter objects and return
            processor.dispose();
			this.callInterface.retval.set();
		}

		/**
		 * Defines the internal call between callback and native function
		 */
		private static final class CallInterface extends NativeFunctionCallInterface {
			/** return value */
			final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
			/** native engine */
			final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
			/** content processor listener */
			final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
			/** processor reference */
			final ParameterList.OpaquePointer processor = new ParameterList.OpaquePointer();

			/**
			 * Creates a new entry for this callback
			 */
			private CallInterface() {
				super();
			}
		}
	}

	/**
	 * Bridges the native "onCreated" entry, passing a content field and the created engine object.
	 */
	private static final class OnCreatedCallback extends NativeCallback {
		/** Reference to the target */
   private final ContentProcessorListener target;
		/** Reference to the native abstraction */
   private final CallInterface callInterface;

		/**
		 * Creates a new abstraction for the "onCreated" native callback.
		 *
		 * @param target
		 */
		public OnCreatedCallback(ContentProcessorListener target) {
			this.target = target;
			this.callInterface = new CallInterface();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			return this.callInterface;
		}

		@Override
		protected void invoke() {
			// Get parameter values
            this.callInterface.engine.get();
            this.callInterface.target.get();
			long contentFieldPointer = this.callInterface.field.get();
			long engineObjectInstancePointer = this.callInterface.fieldProcessor.get();

			// Create parameters
			ContentField contentField = new ContentField(this.target.getEngine(), contentFieldPointer);
			// The factory chooses the wrapper class from the native object, so the declared type
			// here is only EngineObject.
			EngineObject engineObjectInstance = EngineObjectFactory.create(this.target.getEngine(), engineObjectInstancePointer);

			// Execute callback
			this.target.onCreated(contentField, engineObjectInstance);

			// Dispose parameters and return
			contentField.dispose();
			// Both wrappers are disposed after the call, so an override must not keep either of
			// them.
			engineObjectInstance.dispose();
			this.callInterface.retval.set();
		}

		/**
		 * Defines the internal call between callback and native function
		 */
		private static final class CallInterface extends NativeFunctionCallInterface {
			/** return value */
			final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
			/** native engine */
			final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
			/** content processor listener */
			final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
			/** content field */
			final ParameterList.OpaquePointer field = new ParameterList.OpaquePointer();
			/** content processor */
			final ParameterList.OpaquePointer fieldProcessor = new ParameterList.OpaquePointer();

			/**
			 * Creates a new entry for this callback
			 */
			private CallInterface() {
				super();
			}
		}
	}

	/**
	 * The only callback here with a non-void return: it reports to native code whether
	 * configuration succeeded.
	 */
	private static final class OnConfiguredCallback extends NativeCallback {
		/** Reference to the target */
  private final  ContentProcessorListener target;
		/** Reference to the native abstraction */
   private final CallInterface callInterface;

		/**
		 * Creates a new abstraction for the "onConfigured" native callback.
		 *
		 * @param target
		 */
		public OnConfiguredCallback(ContentProcessorListener target) {
			this.target = target;
			this.callInterface = new CallInterface();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			return this.callInterface;
		}

		@Override
		protected void invoke() {
			// Get parameter values
            this.callInterface.engine.get();
            this.callInterface.target.get();
			long contentFieldPointer = this.callInterface.field.get();
			long configurerPointer = this.callInterface.configurer.get();

			// Create parameters
			ContentField contentField = new ContentField(this.target.getEngine(), contentFieldPointer);
			// The cast assumes the native object is a configurer; any other type raises
			// ClassCastException before the override is called.
			Configurer configurer = (Configurer) EngineObjectFactory.create(this.target.getEngine(), configurerPointer);

			// Execute callback
			boolean success = false;
			// A RuntimeException from onConfigured is swallowed and becomes a 0 return. Errors and
			// other throwables still propagate and skip the disposal below.
			try {
                this.target.onConfigured(contentField, configurer);
                success = true;
			} catch(RuntimeException e) {
				// do nothing
			}

			// Dispose parameters and return
			contentField.dispose();
			// Disposal happens on both the success path and the failure path.
			configurer.dispose();
			// The return is a UInt8: 1 when onConfigured returned normally, 0 when it threw a
			// RuntimeException.
			this.callInterface.retval.set(success ? 1 : 0);
		}

		/**
		 * Defines the internal call between callback and native function
		 */
		private static final class CallInterface extends NativeFunctionCallInterface {
			/** return value */
			final ParameterList.UInt8 retval = new ParameterList.UInt8();
			/** native engine */
			final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
			/** content processor listener */
			final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
			/** content field */
			final ParameterList.OpaquePointer field = new ParameterList.OpaquePointer();
			/** configurer */
			final ParameterList.OpaquePointer configurer = new ParameterList.OpaquePointer();

			/**
			 * Creates a new entry for this callback
			 */
			private CallInterface() {
				super();
			}
		}
	}

	/**
	 * Bridges the native "onProgress" entry, passing a content field and a float progress value.
	 */
	private static final class OnProgressCallback extends NativeCallback {
		/** Reference to the target */
  private final  ContentProcessorListener target;
		/** Reference to the native abstraction */
   private final CallInterface callInterface;

		/**
		 * Creates a new abstraction for the "onProgress" native
		 * callback.
		 *
		 * @param target
		 */
		public OnProgressCallback(ContentProcessorListener target) {
			this.target = target;
			this.callInterface = new CallInterface();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			return this.callInterface;
		}

		@Override
		protected void invoke() {
			// Get parameter values
            this.callInterface.engine.get();
            this.callInterface.target.get();
			long contentFieldPointer = this.callInterface.field.get();
			// The float is passed on unchanged; no range is checked or clamped here.
			float progression = this.callInterface.progress.get();

			// Create parameters
			ContentField contentField = new ContentField(this.target.getEngine(), contentFieldPointer);

			// Execute callback
			this.target.onProgress(contentField, progression);

			// Dispose parameters and return
			contentField.dispose();
			this.callInterface.retval.set();
		}

		/**
		 * Defines the internal call between callback and native function
		 */
		private static final class CallInterface extends NativeFunctionCallInterface {
			/** return value */
			final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
			/** native engine */
			final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
			/** content processor listener */
			final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
			/** content field */
			final ParameterList.OpaquePointer field = new ParameterList.OpaquePointer();
			/** progressing value */
			final ParameterList.Float32 progress = new ParameterList.Float32();

			/**
			 * Creates a new entry for this callback
			 */
			private CallInterface() {
				super();
			}
		}
	}

	/**
	 * Bridges the native "onResultAvailable" entry, passing a content field and a page change set.
	 */
	private static final class OnResultAvailableCallback extends NativeCallback {
		/** Reference to the target */
   private final ContentProcessorListener target;
		/** Reference to the native abstraction */
   private final CallInterface callInterface;

		/**
		 * Creates a new abstraction for the "onResultAvailable" native callback.
		 *
		 * @param target
		 */
		public OnResultAvailableCallback(ContentProcessorListener target) {
			this.target = target;
			this.callInterface = new CallInterface();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			return this.callInterface;
		}

		@Override
		protected void invoke() {
			// Get parameter values
            this.callInterface.engine.get();
            this.callInterface.target.get();
			long contentFieldPointer = this.callInterface.field.get();
			long pageChangeSetPointer = this.callInterface.changeSet.get();

			// Create parameters
			ContentField contentField = new ContentField(this.target.getEngine(), contentFieldPointer);
			// Both wrappers are disposed once onResultAvailable returns, so an override must not
			// keep them.
			PageChangeSet pageChangeSet = new PageChangeSet(this.target.getEngine(), pageChangeSetPointer);

			// Execute callback
			this.target.onResultAvailable(contentField, pageChangeSet);

			// Dispose parameters and return
			contentField.dispose();
			pageChangeSet.dispose();
			this.callInterface.retval.set();
		}

		/**
		 * Defines the internal call between callback and native function
		 */
		private static final class CallInterface extends NativeFunctionCallInterface {
			/** return value */
			final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
			/** native engine */
			final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
			/** content processor listener */
			final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
			/** content field */
			final ParameterList.OpaquePointer field = new ParameterList.OpaquePointer();
			/** page change set */
			final ParameterList.OpaquePointer changeSet = new ParameterList.OpaquePointer();

			/**
			 * Creates a new entry for this callback
			 */
			private CallInterface() {
				super();
			}
		}
	}

	/**
	 * Bridges the native "onError" entry, turning the numeric code into an exception object.
	 */
	private static final class OnErrorCallback extends NativeCallback {
		/** Reference to the target */
   private final ContentProcessorListener target;
		/** Reference to the native abstraction */
   private final CallInterface callInterface;

		/**
		 * Creates a new abstraction for the "onError" native callback
		 * specified in VO_IContentProcessorListener interface
		 *
		 * @param target
		 */
		public OnErrorCallback(ContentProcessorListener target) {
			this.target = target;
			this.callInterface = new CallInterface();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			return this.callInterface;
		}

		@Override
		protected void invoke() {
			// Get parameter values
            this.callInterface.engine.get();
            this.callInterface.target.get();
			long contentFieldPointer = this.callInterface.field.get();
			int errorCode = this.callInterface.error.get();

			// Create parameters
			ContentField contentField = new ContentField(this.target.getEngine(), contentFieldPointer);
			// The exception is handed to the override as a value and never thrown here, so
			// processing continues after onError returns.
			RuntimeException e = ExceptionFactory.create(errorCode);

			// Execute callback
			this.target.onError(contentField, e);

			// Dispose parameters
			contentField.dispose();

			// Only the content field is disposed; the exception is a plain Java object with no
			// native handle of its own.
			this.callInterface.retval.set();
		}

		/**
		 * Defines the internal call between callback and native function
		 */
		private static final class CallInterface extends NativeFunctionCallInterface {
			/** return value */
			final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
			/** native engine */
			final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
			/** content processor listener */
			final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
			/** content field */
			final ParameterList.OpaquePointer field = new ParameterList.OpaquePointer();
			/** error code */
			final ParameterList.Int32 error = new ParameterList.Int32();

			/**
			 * Creates a new entry for this callback
			 */
			private CallInterface() {
				super();
			}
		}
	}
}
