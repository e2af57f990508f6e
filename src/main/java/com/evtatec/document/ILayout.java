package com.evtatec.document;

import com.evtatec.geometry.Rectangle;
import com.evtatec.geometry.Transform;

/**
 * <code>ILayout</code> interface
 *
 *@see Layout
 */
public interface ILayout
{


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
	void addFont(String id, FontData fontData);




	/**
	 * [For Engine only] Add a layer.
	 * @param id
	 *    layer id to be added.
	 * @see Layout#getLayers
	 * @see LayerIterator#getId
	 * @see LayerIterator#getBackgroundColor
	 * @see LayerIterator#setBackgroundColor
	 */
	void addLayer(String id);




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
	void addPen(String id, PenData penData);




	/**
	 * Get font's data.
	 * @param id
	 * 		font to retrieve data from, must not be null
	 *
	 * @return An iterator containing data.
	 * @see #getFontCount
	 * @see #getFonts
	 */
	FontIterator getFont(String id);




	/**
	 * Get number of fonts.
	 * @return	Number of fonts
	 * @see #getFonts
	 * @see #getFont
	 */
	int getFontCount();




	/**
	 * Get an iterator over all fonts.
	 * @return A font iterator
	 * @see #getFont
	 * @see #getFontCount
	 */
	FontIterator getFonts();




	/**
	 * Get layer's iterator.
	 * @param layerId id of the layer
	 *
	 * @return Iterator definition
	 * @see #getLayerCount
	 * @see #getLayers
	 */
	LayerIterator getLayer(String layerId);




	/**
	 * Get number of layers.
	 * @return	Number of layers
	 * @see #getLayers
	 * @see #getLayer
	 */
	int getLayerCount();




	/**
	 * Get an iterator over all layers.
	 * @return A layer iterator
	 * @see #getLayer
	 * @see #getLayerCount
	 */
	LayerIterator getLayers();




	/**
	 * Get pen's data.
	 * @param id
	 * 		pen to retrieve data from, must not be null
	 *
	 * @return An iterator containing data.
	 * @see #getPenCount
	 * @see #getPens
	 */
	PenIterator getPen(String id);




	/**
	 * Get number of pens.
	 * @return	Number of pens
	 * @see #getPens
	 * @see #getPen
	 */
	int getPenCount();




	/**
	 * Get an iterator over all pens.
	 * @return A pen iterator
	 * @see #getPen
	 * @see #getPenCount
	 */
	PenIterator getPens();




	/**
	 * [For engine only] Get a named transform.
	 * @param id
	 * 		transform id
	 * @return possibly <code>null</code> if the transform bound to the id passed as a parameter does not exist
	 * @see #getViewport
	 * @see #setViewport
	 */
	Transform getTransform(String id);





	/**
	 * Get viewport.
	 * @return	Viewport
	 * @see #setViewport
	 */
	Rectangle getViewport();




	/**
	 * Set viewport.
	 * @param vp	Rectangle containing absolute coordinates of the view port.
	 * @see #getViewport
	 */
	void setViewport(Rectangle vp);






}
