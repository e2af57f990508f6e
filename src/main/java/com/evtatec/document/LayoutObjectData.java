package com.evtatec.document;

import com.evtatec.geometry.Rectangle;

/**
 * Object data class.
 */
public class LayoutObjectData extends LayoutItemData
{
	private final String url;
	private final Rectangle rectangle;
	private final String transformId;
	private final String mimeType;




	/**
	 * Constructor
	 * @param	url
	 * 	 Object url
	 * @param	rectangle
	 *	 Physical rectangle.
	 * @param	transformId
	 *	 Transform ID
	 * @param	mimeType
	 *	 MIME type
	 * @see	#getUrl
	 * @see	#getRectangle
	 * @see	#getTransformId
	 * @see #getMimeType
	 */
	public LayoutObjectData(String url, Rectangle rectangle, String transformId, String mimeType)
	{
		// All four values are stored as given, nulls included. The rectangle is kept as the same
		// instance.
		this.url = url;
		this.rectangle = rectangle;
		this.transformId = transformId;
		this.mimeType = mimeType;
	}




	/**
	 * Accept an {@link ILayoutItemDataVisitor} instance.
	 * @param	visitor Visitor instance.
	 */
	@Override
	public void accept(ILayoutItemDataVisitor visitor)
	{
		// Dispatches to visit(LayoutObjectData).
		visitor.visit(this);
	}




	/**
	 * Get MIME type.
	 *
	 * @return	MIME type.
	 */
	public String getMimeType()
	{
		return this.mimeType;
	}




	/**
	 * Get physical rectangle.
	 *
	 * @return	Physical rectangle.
	 */
	public Rectangle getRectangle()
	{
		// Returns the stored instance. No copy is made here.
		return this.rectangle;
	}




	/**
	 * Get Transform ID.
	 *
	 * @return	Transform id.
	 */
	public String getTransformId()
	{
		return this.transformId;
	}




	/**
	 * Get URL.
	 *
	 * @return	URL.
	 */
	public String getUrl()
	{
		return this.url;
	}




}
