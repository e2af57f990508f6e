/*
 * Routes native ink-sampler notifications to overridable Java hooks. The constructor builds five
 * callbacks, each bound to this listener, initializes them, and registers their addresses as one
 * interface table with the engine. When the native side calls a slot, that callback reads its
 * parameters and invokes the matching protected hook: added, removed, onSampleAdded, onStrokeDone
 * or onStrokeDetached. Every hook is empty here, so a subclass overrides only the events it needs.
 * The finalizer destroys all five callbacks, so they live exactly as long as the listener.
 */
package com.evtatec.gesture;

import com.evtatec.engine.Engine;
import com.evtatec.engine.UserObject;
import com.evtatec.internal.engine.IUserObjectInvoker;
import com.evtatec.internal.engine.NativeCallback;
import com.evtatec.internal.engine.NativeFunctionCallInterface;
import com.evtatec.internal.engine.OpaquePointer;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.gesture.VO_GESTURE_I;

/**
 * A listener of {@link InkSampler} instances<br>
 *
 * <p>When added to an {@link InkSampler} instance, an instance of this class
 * can be
 * <ul>
 * <li>notified of the addition or removal of the InkSampler instance
 * <li>notified when a stroke is finished
 * <li>notified when a sample is added
 * <li>notified when a stroke is detached from the InkSampler instance
 * </ul>
 * </p>
 */
public class InkSamplerListener extends UserObject
{
	/**
	 * Protected, so the listener is only obtained through a subclass; the superclass constructor
	 * receives the engine and is documented to throw NullPointerException for a null one, before
	 * any callback exists.
	 */
	protected InkSamplerListener(Engine engine)
		throws NullPointerException
	{
		super(engine);

		init();

		// Each callback keeps a reference to this listener as its target, which is how a native
		// call reaches the overridden hook of this particular instance.
		addedCallback = new AddedCallback(this);
		removedCallback = new RemovedCallback(this);
		onSampleAddedCallback = new OnSampleAddedCallback(this);
		onStrokeDoneCallback = new OnStrokeDoneCallback(this);
		onStrokeDetachedCallback = new OnStrokeDetachedCallback(this);

		addedCallback.initialize();
		removedCallback.initialize();
		onSampleAddedCallback.initialize();
		onStrokeDoneCallback.initialize();
		onStrokeDetachedCallback.initialize();

		// The table is filled only after every callback is initialized; each index is a slot of
		// the registered interface, so swapping two lines here would route native calls to the
		// wrong hook.
		interfaceFunctions = OpaquePointer.newArray(5);
		interfaceFunctions[0].set(addedCallback.getAddress());
		interfaceFunctions[1].set(removedCallback.getAddress());
		interfaceFunctions[2].set(onSampleAddedCallback.getAddress());
		interfaceFunctions[3].set(onStrokeDoneCallback.getAddress());
		interfaceFunctions[4].set(onStrokeDetachedCallback.getAddress());

		// Registers the five addresses under the ink-sampler listener interface id, which lets an
		// InkSampler call back into this object once the listener is passed to addListener.
		IUserObjectInvoker.registerInterface(this, VO_GESTURE_I.VO_IInkSamplerListener.getValue(), interfaceFunctions);
	}

	/**
	 * Called when this instance is added to the specified InkSampler
	 * instance.
	 *
	 * @param sampler the specified InkSampler instance
	 */
	protected void added(InkSampler sampler)
	{
	}

	/**
	 * Runs the superclass finalizer first, then destroys the five callbacks; these are the only
	 * calls in this class that release them.
	 */
	@Override
	protected void finalize()
	{
		super.finalize();
		addedCallback.destroy();
		removedCallback.destroy();
		onSampleAddedCallback.destroy();
		onStrokeDoneCallback.destroy();
		onStrokeDetachedCallback.destroy();
	}

	/**
	 * Called when a stroke of an {@link InkSampler} instance associated with
	 * this instance has received a new sample.
	 *
	 * @param strokeIndex the stroke index
	 * @param sampleIndex the sample index
	 */
	protected void onSampleAdded(int strokeIndex, int sampleIndex)
	{
	}

	/**
	 * Called when a stroke of an {@link InkSampler} instance associated
	 * with this instance has been detached.
	 *
	 * @param strokeIndex The stroke index
	 */
	protected void onStrokeDetached(int strokeIndex)
	{
	}

	/**
	 * Called when the specified stroke of an InkSampler instance associated
	 * with this instance is finished.
	 *
	 * @param strokeIndex the stroke index
	 */
	protected void onStrokeDone(int strokeIndex)
	{
	}

	/**
	 * Called when this instance is removed from the specified InkSampler
	 * instance.
	 *
	 * @param sampler the associated InkSampler instance
	 */
	protected void removed(InkSampler sampler)
	{
	}

	/**
	 * Handles the added slot: it converts the native sampler reference into a short-lived
	 * InkSampler for the duration of the hook.
	 */
	private static final class AddedCallback extends NativeCallback
	{
		public AddedCallback(InkSamplerListener target)
		{
			this.target = target;
			callInterface = new CallInterface();
		}

		@Override
		@SuppressWarnings("unused")
		protected void invoke()
		{
			// The engine and target parameters are read but not used; only the sampler reference
			// is passed on.
			callInterface.engine.get();
			callInterface.target.get();
			long samplerReference = callInterface.sampler.get();
			// A fresh wrapper is built on every call, so two notifications for the same sampler
			// produce two distinct InkSampler objects.
			InkSampler sampler = new InkSampler(target.getEngine(), samplerReference);
			target.added(sampler);
			// The wrapper is disposed as soon as added returns, so a subclass that keeps the
			// sampler argument ends up holding a disposed object.
			sampler.dispose();
			callInterface.retval.set();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface()
		{
			return callInterface;
		}

		/**
		 * Declares the call's return slot and parameters: a void return, then engine, target and
		 * sampler references.
		 */
		private static final class CallInterface extends NativeFunctionCallInterface
		{
			private CallInterface()
			{
			}
			
			final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
			final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
			final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
			final ParameterList.OpaquePointer sampler = new ParameterList.OpaquePointer();
		}

		private final InkSamplerListener target;
		private final CallInterface callInterface;
	}

	/**
	 * Mirrors AddedCallback for the removed slot, using the same wrap, call and dispose sequence.
	 */
	private static final class RemovedCallback extends NativeCallback
	{
		public RemovedCallback(InkSamplerListener target)
		{
			this.target = target;
			callInterface = new CallInterface();
		}

		@Override
		@SuppressWarnings("unused")
		protected void invoke()
		{
			callInterface.engine.get();
			callInterface.target.get();
			long samplerReference = callInterface.sampler.get();
			InkSampler sampler = new InkSampler(target.getEngine(), samplerReference);
			target.removed(sampler);
			sampler.dispose();
			callInterface.retval.set();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface()
		{
			return callInterface;
		}

		private static final class CallInterface extends NativeFunctionCallInterface
		{
			private CallInterface()
			{
			}
			
			final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
			final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
			final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
			final ParameterList.OpaquePointer sampler = new ParameterList.OpaquePointer();
		}

		private final InkSamplerListener target;
		private final CallInterface callInterface;
	}

	/**
	 * Handles the sample-added slot and passes two 32-bit indexes straight through without
	 * wrapping any engine object.
	 */
	private static final class OnSampleAddedCallback extends NativeCallback
	{
		public OnSampleAddedCallback(InkSamplerListener target)
		{
			this.target = target;
			callInterface = new CallInterface();
		}

		@Override
		@SuppressWarnings("unused")
		protected void invoke()
		{
			callInterface.engine.get();
			callInterface.target.get();
			int strokeIndex = callInterface.strokeIndex.get();
			// The value read from sampleIndex is stored as pointIndex and becomes the second
			// argument of onSampleAdded; for example, native values 2 and 7 become
			// onSampleAdded(2, 7).
			int pointIndex = callInterface.sampleIndex.get();
			target.onSampleAdded(strokeIndex, pointIndex);
			callInterface.retval.set();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface()
		{
			return callInterface;
		}

		private static final class CallInterface extends NativeFunctionCallInterface
		{
			private CallInterface()
			{
			}
			
			final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
			final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
			final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
			final ParameterList.Int32 strokeIndex = new ParameterList.Int32();
			final ParameterList.Int32 sampleIndex = new ParameterList.Int32();
		}

		private final InkSamplerListener target;
		private final CallInterface callInterface;
	}

	/**
	 * Handles the stroke-done slot; only the stroke index is forwarded, and the subclass fetches
	 * the stroke itself if it needs it.
	 */
	private static final class OnStrokeDoneCallback extends NativeCallback
	{
		public OnStrokeDoneCallback(InkSamplerListener target)
		{
			this.target = target;
			callInterface = new CallInterface();
		}

		@Override
		@SuppressWarnings("unused")
		protected void invoke()
		{
			callInterface.engine.get();
			callInterface.target.get();
			int strokeIndex = callInterface.strokeIndex.get();
			target.onStrokeDone(strokeIndex);
			callInterface.retval.set();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface()
		{
			return callInterface;
		}

		private static final class CallInterface extends NativeFunctionCallInterface
		{
			private CallInterface()
			{
			}
			
			final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
			final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
			final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
			final ParameterList.Int32 strokeIndex = new ParameterList.Int32();
		}

		private final InkSamplerListener target;
		private final CallInterface callInterface;
	}

	/**
	 * Handles the stroke-detached slot, forwarding the index of the detached stroke to
	 * onStrokeDetached.
	 */
	private static final class OnStrokeDetachedCallback extends NativeCallback
	{
		public OnStrokeDetachedCallback(InkSamplerListener target)
		{
			this.target = target;
			callInterface = new CallInterface();
		}

		@Override
		@SuppressWarnings("unused")
		protected void invoke()
		{
			callInterface.engine.get();
			callInterface.target.get();
			int strokeIndex = callInterface.strokeIndex.get();
			target.onStrokeDetached(strokeIndex);
			callInterface.retval.set();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface()
		{
			return callInterface;
		}

		private static final class CallInterface extends NativeFunctionCallInterface
		{
			private CallInterface()
			{
			}
			
			final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
			final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
			final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
			final ParameterList.Int32 strokeIndex = new ParameterList.Int32();
		}

		private final InkSamplerListener target;
		private final CallInterface callInterface;
	}

	/**
	 * These final fields hold the callbacks for the listener's whole lifetime, which is what lets
	 * finalize destroy them later.
	 */
	private final AddedCallback addedCallback;
	private final RemovedCallback removedCallback;
	private final OnSampleAddedCallback onSampleAddedCallback;
	private final OnStrokeDoneCallback onStrokeDoneCallback;
	private final OnStrokeDetachedCallback onStrokeDetachedCallback;
	/**
	 * Holds the five-entry address table built in the constructor for as long as the listener
	 * exists.
	 */
	private final OpaquePointer[] interfaceFunctions;
}
