package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.Iterator;
import com.evtatec.geometry.Extent;
import com.evtatec.internal.document.IExtentProviderInvoker;
import com.evtatec.internal.document.ILayerIteratorInvoker;

/**
 * <code>LayerIterator</code> iterates over a set of layers from a {@link Layout}.
 */
public class LayerIterator extends Iterator implements IExtentProvider
{
	/**
	 * One invoker shared by all layer iterators.
	 */
	private static ILayerIteratorInvoker iLayerIteratorInvoker = new ILayerIteratorInvoker();

	/**
	 * Extent is served by a separate extent invoker, as in Layout and LayoutItemIterator.
	 */
	private final static IExtentProviderInvoker iExtentProviderInvoker = new IExtentProviderInvoker();

	LayerIterator(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}




	/**
	 * Insert an item at the end of a layer.
	 *
	 * @param layoutItemData Data describing the layout item to be inserted.
	 */
	public void addItem(LayoutItemData layoutItemData)
	{
		// layoutItemData is passed to the invoker without a null check.
		iLayerIteratorInvoker.addItem(this, layoutItemData);

	}




	/**
	 * Get background color.
	 * @return background color of the layer
	 * @see Layout#addLayer
	 * @see ILayout#addLayer
	 */
	public int getBackgroundColor()
	{
		// Read through the invoker on every call. Nothing is cached on the Java side.
		return  iLayerIteratorInvoker.getBackgroundColor(this);

	}




	/**
	 * Get the layer's extent.
	 * @return Bounding rectangle of the object.
	 */
	public Extent getExtent()
	{
		return  iExtentProviderInvoker.getExtent(this);
	}




	/**
	 * Get a layer ID.
	 * @return layer id
	 * @see Layout#addLayer
	 * @see ILayout#addLayer
	 */
	public String getId()
	{
		return  iLayerIteratorInvoker.getId(this);

	}




	/**
	 * Get number of items in a layer.
	 * @return layer's item count
	 * @see Layout#addLayer
	 * @see ILayout#addLayer
	 * @see #getItems
	 * @see LayoutItemIterator#getData
	 * @see LayoutItemData
	 */
	public int getItemCount()
	{
		return  iLayerIteratorInvoker.getItemCount(this);

	}




	/**
	 * Get an item iterator over a layer.
	 * @return item iterator
	 * @see Layout#addLayer
	 * @see ILayout#addLayer
	 * @see #getItemCount
	 * @see LayoutItemIterator#getData
	 * @see LayoutItemData
	 */
	public LayoutItemIterator getItems()
	{
		// Each call returns a new LayoutItemIterator. Nothing here keeps or disposes it.
		return new LayoutItemIterator(getEngine(), iLayerIteratorInvoker.getItems(this));
	}








	/**
	 * Remove the layer, can only be used in a for() loop (IIob::IteratorState::BEFORE_NEXT).
	 */
	public void remove()
	{
		// No iteration-state check is made here, despite the restriction in the doc.
		iLayerIteratorInvoker.remove(this);

	}




	/**
	 * Set a new background color.
	 * @param color
	 * 	new background pen color
	 * @see #getBackgroundColor
	 */
	public void setBackgroundColor(int color)
	{
		// The color is passed as given, with no range check.
		iLayerIteratorInvoker.setBackgroundColor(this, color);

	}






}
