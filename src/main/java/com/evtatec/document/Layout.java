package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.geometry.Extent;
import com.evtatec.geometry.Rectangle;
import com.evtatec.geometry.Transform;
import com.evtatec.internal.document.IExtentProviderInvoker;
import com.evtatec.internal.document.ILayoutInvoker;

/**
 * <p>
 * A <code>Layout</code> is an <code>Id</code>-keyed data structure allowing to retrieve
 *  "re-usable" resources such as layers, pens and fonts.
 * </p>
 */
public class Layout extends EngineObject implements ILayout, IExtentProvider
{
	/**
	 * One invoker shared by all layouts.
	 */
	private final static ILayoutInvoker iLayoutInvoker = new ILayoutInvoker();

	/**
	 * Extent goes through the shared extent invoker rather than ILayoutInvoker.
	 */
	private final static IExtentProviderInvoker iExtentProviderInvoker = new IExtentProviderInvoker();

	Layout(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}




	/**
	 * [For Engine only] Add a font.
	 * @param id
	 * 		font id to be added, must comply with CSS identifiers but not necessarily the same than input font data.
	 * @param fontData
	 * 		font's data.
	 * @see Layout#getFonts
	 * @see FontIterator#getId
	 * @see FontIterator#getData
	 * @see FontIterator#setData
	 */
	public void addFont(String id, FontData fontData)
	{
		// Neither the id nor fontData is null-checked here. The same holds for addLayer and
		// addPen, unlike the getFont, getLayer and getPen lookups.
		iLayoutInvoker.addFont(this, id, fontData);

	}




	/**
	 * [For Engine only] Add a layer.
	 * @param id
	 *    layer id to be added.
	 * @see Layout#getLayers
	 * @see LayerIterator#getId
	 * @see LayerIterator#getBackgroundColor
	 * @see LayerIterator#setBackgroundColor
	 */
	public void addLayer(String id)
	{
		iLayoutInvoker.addLayer(this, id);

	}




	/**
	 * [For Engine only] Add a pen.
	 * @param id
	 * 		pen id to be added.
	 * @param penData
	 * 		pen's data.
	 * @see Layout#getPens
	 * @see PenIterator#getId
	 * @see PenIterator#getData
	 * @see PenIterator#setData
	 */
	public void addPen(String id, PenData penData)
	{
		iLayoutInvoker.addPen(this, id, penData);

	}






	/**
	 * [For Engine only] Get the layout's extent.
	 *
	 * @return Bounding rectangle of the object.
	 */
	public Extent getExtent()
	{
		return  iExtentProviderInvoker.getExtent(this);
	}




	/**
	 * Get font's data.
	 * @param fontId
	 * 		font ID to retrieve data from, must not be null
	 *
	 * @return An iterator containing data.
	 * @see #getFontCount
	 * @see #getFonts
	 */
	public FontIterator getFont(String fontId)
	{
		// Lookups reject a null id before any native call, with a NullPointerException.
		if ((fontId) == null)
			throw new NullPointerException("invalid id: null is not allowed");

		// Wraps whatever reference the invoker returns. Unlike DocumentFinder.getResult, no zero
		// check is made here.
		return new FontIterator(getEngine(), iLayoutInvoker.getFont(this, fontId));
	}




	/**
	 * Get number of fonts.
	 * @return	Number of fonts
	 * @see #getFonts
	 * @see #getFont
	 */
	public int getFontCount()
	{
		return  iLayoutInvoker.getFontCount(this);

	}




	/**
	 * Get an iterator over all fonts.
	 * @return A font iterator
	 * @see #getFont
	 * @see #getFontCount
	 */
	public FontIterator getFonts()
	{
		// Each call returns a new iterator over all fonts. Nothing here keeps or disposes it.
		return new FontIterator(getEngine(), iLayoutInvoker.getFonts(this));
	}




	/**
	 * Get layer's iterator.
	 * @param layerId id of the layer
	 *
	 * @return Iterator definition
	 * @see #getLayerCount
	 * @see #getLayers
	 */
	public LayerIterator getLayer(String layerId)
	{
		if ((layerId) == null)
			throw new NullPointerException("invalid id: null is not allowed");

		return new LayerIterator(getEngine(), iLayoutInvoker.getLayer(this, layerId));
	}




	/**
	 * Get number of layers.
	 * @return	Number of layers
	 * @see #getLayers
	 * @see #getLayer
	 */
	public int getLayerCount()
	{
		return  iLayoutInvoker.getLayerCount(this);

	}




	/**
	 * Get an iterator over all layers.
	 * @return A layer iterator
	 * @see #getLayer
	 * @see #getLayerCount
	 */
	public LayerIterator getLayers()
	{
		// Each call returns a new iterator over all layers. Nothing here keeps or disposes it.
		return new LayerIterator(getEngine(), iLayoutInvoker.getLayers(this));
	}




	/**
	 * Get pen's data.
	 * @param penId
	 * 		pen ID to retrieve data from, must not be null.
	 *
	 * @return An iterator containing data.
	 * @see #getPenCount
	 * @see #getPens
	 */
	public PenIterator getPen(String penId)
	{
		if ((penId) == null)
			throw new NullPointerException("invalid id: null is not allowed");

		return new PenIterator(getEngine(), iLayoutInvoker.getPen(this, penId));
	}




	/**
	 * Get number of pens.
	 * @return	Number of pens
	 * @see #getPens
	 * @see #getPen
	 */
	public int getPenCount()
	{
		return  iLayoutInvoker.getPenCount(this);

	}




	/**
	 * Get an iterator over all pens.
	 * @return A pen iterator
	 * @see #getPen
	 * @see #getPenCount
	 */
	public PenIterator getPens()
	{
		// Each call returns a new iterator over all pens. Nothing here keeps or disposes it.
		return new PenIterator(getEngine(), iLayoutInvoker.getPens(this));
	}




	/**
	 * [For engine only] Get a named transform.
	 * @param id
	 * 		transform id
	 * @return possibly <code>null</code> if the transform bound to the id passed as a parameter does not exist
	 * @see #getViewport
	 * @see #setViewport
	 */
	public Transform getTransform(String id)
	{
		// No null check on id. The result is null when no transform is bound to it.
		return  iLayoutInvoker.getTransform(this, id);

	}





	/**
	 * Get viewport.
	 * @return	Viewport
	 * @see #setViewport
	 */
	public Rectangle getViewport()
	{
		return  iLayoutInvoker.getViewport(this);

	}




	/**
	 * Set viewport.
	 * @param vp	Rectangle containing absolute coordinates of the view port.
	 * @see #getViewport
	 */
	public void setViewport(Rectangle vp)
	{
		// vp is passed to the invoker as given, with no null check.
		iLayoutInvoker.setViewport(this, vp);

	}






}
