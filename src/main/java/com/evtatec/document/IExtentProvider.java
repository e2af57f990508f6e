package com.evtatec.document;

import com.evtatec.engine.IEngineObject;
import com.evtatec.geometry.Extent;

/**
 * <code>IExtentProvider</code> interface offers a standard way to query an extent.
 *
 * @see Layout#getExtent
 * @see LayerIterator#getExtent
 * @see LayoutItemIterator#getExtent
 */
public interface IExtentProvider extends IEngineObject
{
	/**
	 * Get extent of the object.
	 * @return Bounding box of the object.
	 */
	Extent getExtent();
}
