package com.evtatec.document;

/**
 * Guide data class.
 */
public class LayoutGuideData extends LayoutItemData
{
	private final String guideId;
	private final String penId;




	/**
	 * Constructor
	 * @param	guideId
	 * 	 Guide ID
	 * @param	penId
	 *	 Pen ID
	 * @see	#getGuideId
	 * @see	#getPenId
	 */
	public LayoutGuideData(String guideId, String penId)
	{
		// Both ids are stored as given, nulls included. They refer to layout entries by id rather
		// than holding them.
		this.guideId = guideId;
		this.penId = penId;
	}




	/**
	 * Accept an {@link ILayoutItemDataVisitor} instance.
	 * @param	visitor Visitor instance.
	 */
	@Override
	public void accept(ILayoutItemDataVisitor visitor)
	{
		// Dispatches to visit(LayoutGuideData).
		visitor.visit(this);
	}




	/**
	 * Get guide ID.
	 *
	 * @return	Guide id.
	 */
	public String getGuideId()
	{
		return this.guideId;
	}




	/**
	 * Get pen ID.
	 *
	 * @return	Pen id.
	 */
	public String getPenId()
	{
		return this.penId;
	}




}
