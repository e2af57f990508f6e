package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.NotPermittedFromThisThreadException;
import com.evtatec.internal.document.ITypesetDataInvoker;
import com.evtatec.internal.document.ServiceInitializer;

/**
 * TypesetData is a collection of TypesetItem
 */
public final class TypesetData extends EngineObject {

	static {
		// Must stay above the invoker field so the service is initialized before the invoker is
		// created.
		ServiceInitializer.initialize();
	}

	private static final ITypesetDataInvoker iTypesetDataInvoker = new ITypesetDataInvoker();
	
	TypesetData(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
		super(engine, nativeReference);
	}

	/**
	 * Applies the typeset content of this TypesetData onto the selection in the page area.
	 * <p>
	 * Finds a page part selection compatible with data type, with
	 * LCA_RECT_4 as the filter policy, and applies this selection to
	 * the page.
	 * <p>
	 * If the number of items in the applied selection is not equal to
	 * the number of items in this TypesetData object, an
	 * LCA_PART_SHARING_VIOLATION exception is thrown.
	 * <p>
	 * If clearExistingContent is true, data previously attached to
	 * convertedData are freed before new data are applied to the page.
	 * @param clearExistingContent - flag to clear data previously attached to the selection
	 * @param oldData - a selection
	 * @param newData - a selection
	 */
	public final void apply(boolean clearExistingContent, PageSelection oldData, PageSelection newData) throws NotPermittedFromThisThreadException, NullPointerException, IllegalStateException {
		// Both selections are required, even when clearExistingContent is false.
		if(oldData == null) {
			throw new NullPointerException("invalid oldData: null is not allowed");
		}
		if(newData == null) {
			throw new NullPointerException("invalid newData: null is not allowed");
		}
		// clearExistingContent is passed straight through; the native side decides what gets
		// freed.
		iTypesetDataInvoker.apply(this, clearExistingContent, oldData, newData);
	}

	/**
	 * Gets the TypesetItem at the given index.
	 * 
	 * @return  TypesetItem object at the given index
	 */
	public final TypesetItem getItemAt(int index) throws IllegalStateException, IndexOutOfBoundsException {
		// Bound index by getItemCount(). Out-of-range values raise IndexOutOfBoundsException from
		// the invoker.
		return iTypesetDataInvoker.getItemAt(this, index);
	}

	/**
	 * Returns the TypesetItem count in this typesetdata
	 * 
	 * @return integer representing the number of TypesetItem
	 */
	public final int getItemCount() throws IllegalStateException {
		return iTypesetDataInvoker.getItemCount(this);
	}
}
