/*
 * Bridges native ink update notifications to overridable Java hooks. The constructor builds three
 * native callbacks and initializes them. It stores their addresses in a three-slot pointer array
 * and registers that array with the engine as this object's update-listener interface. When native
 * code calls a slot, the matching callback reads its parameters, wraps the page handle in a
 * temporary Ink, calls added, removed or onUpdate, disposes the wrapper and sets the void return.
 * Finalization destroys the three callbacks after the superclass has finalized.
 */
package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.UserObject;
import com.evtatec.geometry.Extent;
import com.evtatec.internal.engine.IUserObjectInvoker;
import com.evtatec.internal.engine.NativeCallback;
import com.evtatec.internal.engine.NativeFunctionCallInterface;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.geometry.voExtent;
import com.evtatec.internal.ink.VO_INK_I;
import com.evtatec.internal.ink.voInkUpdateTagInfo;

public class InkUpdateListener extends UserObject {
	/**
	 * Tag action codes as plain ints, compared by equality rather than tested as bits.
	 */
	public static final int TAG_ADDED = 0;
	public static final int TAG_UPDATED = 1;
	public static final int TAG_DELETED = 2;
	
	/**
	 * Change flags 1 and 2 occupy separate bits, so a combined value of 3 holds both and each can
	 * be tested with a bitwise AND.
	 */
	public static final int CF_DATA_CHANGED = 1;
	public static final int CF_TRANSFORM_APPLIED = 2;
	
	/**
	 * Addresses of the three callbacks in slot order added, removed, update; held in a field so
	 * the registered array stays reachable for the listener's lifetime.
	 */
	private final com.evtatec.internal.engine.OpaquePointer[] interfaceFunctions;
	private final AddedCallback addedCallback;
	private final RemovedCallback removedCallback;
	private final OnUpdateCallback onUpdateCallback;
	
	protected InkUpdateListener(Engine engine) throws NullPointerException {
		super(engine);
		
		init();
		
		this.addedCallback = new AddedCallback(this);
		this.removedCallback = new RemovedCallback(this);
		this.onUpdateCallback = new OnUpdateCallback(this);
		
		// Each callback is initialized before its address is read into the slot array below.
		this.addedCallback.initialize();
		this.removedCallback.initialize();
		this.onUpdateCallback.initialize();
		
		// The array is positional: slot 0 holds the added callback, 1 removed and 2 update, so
		// reordering these lines changes which hook native code reaches through each slot.
		interfaceFunctions = com.evtatec.internal.engine.OpaquePointer.newArray(3);
		interfaceFunctions[0].set(this.addedCallback.getAddress());
		interfaceFunctions[1].set(this.removedCallback.getAddress());
		interfaceFunctions[2].set(this.onUpdateCallback.getAddress());
		
		// Registration comes last, once all three slots hold addresses.
		IUserObjectInvoker.registerInterface(this, VO_INK_I.VO_IInkUpdateListener.getValue(), interfaceFunctions);
	}

	/**
	 * Hook called when a page is added; the Ink passed in is disposed as soon as this returns, so
	 * an override should not keep it.
	 */
	protected void added(Ink page) {
		// does nothing by default
	}
	
	@Override
	protected void finalize() {
		// The superclass finalizes first, then the three callbacks are destroyed.
		super.finalize();
		
		addedCallback.destroy();
		removedCallback.destroy();
		onUpdateCallback.destroy();
	}
	
	/**
	 * Hook for page updates; dirtyRegion is converted from the native extent, and updatedTags
	 * holds copied values and is an empty array, not null, when the native count is zero.
	 */
	protected void onUpdate(Ink page, Extent dirtyRegion, TagInfo[] updatedTags) {
		// does nothing by default
	}
	
	/**
	 * Hook for a removed page, receiving the same short-lived Ink as added.
	 */
	protected void removed(Ink page) {
		// does nothing by default
	}

	@SuppressWarnings("unused")
	private static final class AddedCallback extends NativeCallback {
		private final InkUpdateListener target;
		private final CallInterface callInterface;
		
		public AddedCallback(InkUpdateListener target) {
			this.target = target;
			this.callInterface = new CallInterface();
		}
		
		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			return callInterface;
		}
		
		@Override
		protected void invoke() {	
			// The engine and target parameters are read but not used; only the page handle feeds
			// the hook.
			callInterface.engine.get();
			callInterface.target.get();
			final long page = callInterface.page.get();
			
			// The wrapper lives only for the hook call and is disposed right after it.
			Ink iPage = new Ink(target.getEngine(), page);
			target.added(iPage);
			iPage.dispose();
			
			// Sets the void return value before control goes back to native code.
			callInterface.retval.set();
		}
		
		/**
		 * Holds the native call's return slot and its parameters engine, target and page, declared
		 * in that order.
		 */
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
	private static final class RemovedCallback extends NativeCallback {
		private final InkUpdateListener target;
		private final CallInterface callInterface;
		
		public RemovedCallback(InkUpdateListener target) {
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
			
			Ink iPage = new Ink(target.getEngine(), page);
			target.removed(iPage);
			iPage.dispose();
			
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
	private static final class OnUpdateCallback extends NativeCallback {
		private final InkUpdateListener target;
		private final CallInterface callInterface;
		
		public OnUpdateCallback(InkUpdateListener target) {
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
			final long dirtyRegion = callInterface.extent.get();
			final long pTagInfos = callInterface.tagInfos.get();
			final int nbTagInfos = callInterface.tagInfoCount.get();			
			
			// The structure is mapped to the native extent address and turned into an Extent only
			// when the hook is called.
			voExtent voDirtyRegion = new voExtent();
			voDirtyRegion.mapAddress(dirtyRegion);			
						
			// Only the first element is mapped to the native array address; with a count of zero
			// nothing is mapped and the array stays empty.
			voInkUpdateTagInfo[] voTagInfos = voInkUpdateTagInfo.newArray(nbTagInfos);	
			if (nbTagInfos > 0)
				voTagInfos[0].mapAddress(pTagInfos);
			
			// Each tag's id, action and flags are copied into a TagInfo, so the hook gets plain
			// Java values; for a count of 3 the loop reads elements 0, 1 and 2.
			TagInfo[] tagInfos = new TagInfo[nbTagInfos];
			for(int i = 0; i < nbTagInfos; i++) {
				tagInfos[i] = new TagInfo(voTagInfos[i].tagId.get(),
										  voTagInfos[i].action.get(),
										  voTagInfos[i].flags.get());
			}			
			
			Ink iPage = new Ink(target.getEngine(), page);
			target.onUpdate(iPage, voDirtyRegion.toExtent(), tagInfos);
			iPage.dispose();
			
			callInterface.retval.set();
		}
		
		/**
		 * After the page come the extent pointer, the tag info pointer and the Int32 tag count.
		 */
		private static final class CallInterface extends NativeFunctionCallInterface {
			final NativeFunctionCallInterface.Void retval;
			final ParameterList.OpaquePointer engine;
			final ParameterList.OpaquePointer target;
			final ParameterList.OpaquePointer page;
			final ParameterList.OpaquePointer extent;
			final ParameterList.OpaquePointer tagInfos;
			final ParameterList.Int32 tagInfoCount;
			
			private CallInterface() {
				retval = new NativeFunctionCallInterface.Void();
				engine = new ParameterList.OpaquePointer();
				target = new ParameterList.OpaquePointer();
				page = new ParameterList.OpaquePointer();
				extent = new ParameterList.OpaquePointer();
				tagInfos = new ParameterList.OpaquePointer();
				tagInfoCount = new ParameterList.Int32();
			}
		}
	}

	/**
	 * Immutable record of one tag change; its constructor is private, and the update callback is
	 * where instances are made.
	 */
	public final static class TagInfo {
		private final long tagId;
		private final int action;
		private final int flags;
		
		private TagInfo(long tagId, int action, int flags) {
			this.tagId = tagId;
			this.action = action;
			this.flags = flags;
		}
		
		public int getAction() {
			return action;
		}
		
		public int getFlags() {
			return flags;
		}
		
		public long getTagId() {
			return tagId;
		}
	}
}
