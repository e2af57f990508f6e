package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.Iterator;
import com.evtatec.geometry.Extent;
import com.evtatec.internal.document.IExtentProviderInvoker;
import com.evtatec.internal.document.ILayoutItemIteratorInvoker;

/**
 * <code>LayoutItemIterator</code> iterates over a set of layout items, i.e. visual features associated with a layer.
 */
public class LayoutItemIterator extends Iterator implements IExtentProvider
{
	/**
	 * One invoker shared by all layout item iterators.
	 */
	private static ILayoutItemIteratorInvoker iLayoutItemIteratorInvoker = new ILayoutItemIteratorInvoker();

	private final static IExtentProviderInvoker iExtentProviderInvoker = new IExtentProviderInvoker();

	LayoutItemIterator(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}




	/**
	 * Get layout item's data.
	 *
	 * @return Base layout item data (either <code>LayoutGuideData</code>, <code>LayoutStrokesData</code> or <code>LayoutObjectData</code>).
	 * @see Layout#getLayers
	 * @see LayerIterator#getItems
	 * @see #getExtent
	 */
	public LayoutItemData getData()
	{
		// Returns one of the three LayoutItemData subclasses. Use accept with an
		// ILayoutItemDataVisitor to branch on which one.
		return  iLayoutItemIteratorInvoker.getData(this);

	}




	/**
	 * Get layout item's extent.
	 *
	 * @return Item's extent in layout coordinates.
	 * @see #getData
	 * @see Layout#getLayers
	 * @see LayerIterator#getItems
	 */
	public Extent getExtent()
	{
		// Uses the shared extent invoker. The result is in layout coordinates.
		return  iExtentProviderInvoker.getExtent(this);
	}









}
