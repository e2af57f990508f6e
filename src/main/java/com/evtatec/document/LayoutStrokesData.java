package com.evtatec.document;

/**
 * StrokesLayout data class.
 */
public class LayoutStrokesData extends LayoutItemData
{
	private final long tagId;
	private final String penId;
	private final String fontId;




	/**
	 * Constructor
	 * @param	tagId
	 * 	 tagId
	 * @param	penId
	 *	 Pen ID
	 * @param	fontId
	 *	 Font ID
	 * @see #getTagId
	 * @see #getPenId
	 * @see #getFontId
	 */
	public LayoutStrokesData(long tagId, String penId, String fontId)
	{
		// Stored as given. The pen and font ids may be null, per their getters.
		this.tagId = tagId;
		this.penId = penId;
		this.fontId = fontId;
	}



	/**
	 * Accept an {@link ILayoutItemDataVisitor} instance.
	 * @param	visitor Visitor instance.
	 */
	@Override
	public void accept(ILayoutItemDataVisitor visitor)
	{
		// Dispatches to visit(LayoutStrokesData).
		visitor.visit(this);
	}




	/**
	 * Get font ID.
	 *
	 * @return	Font id, if any
	 */
	public String getFontId()
	{
		return this.fontId;
	}




	/**
	 * Get pen ID.
	 *
	 * @return	Pen id, if any
	 */
	public String getPenId()
	{
		return this.penId;
	}




	/**
	 * Get tag ID.
	 *
	 * @return	tag id.
	 */
	public long getTagId()
	{
		return this.tagId;
	}




}
