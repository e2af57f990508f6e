package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.Iterator;
import com.evtatec.internal.document.IFontIteratorInvoker;

/**
 * <code>FontIterator</code> iterates over a set of fonts from a {@link Layout}.
 */
public class FontIterator extends Iterator
{
	/**
	 * One invoker shared by all font iterators.
	 */
	private static IFontIteratorInvoker iFontIteratorInvoker = new IFontIteratorInvoker();

	FontIterator(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}




	/**
	 * Get font data.
	 * @return font's data
	 * @see Layout#addFont(String, FontData)
	 * @see ILayout#addFont(String, FontData)
	 */
	public FontData getData()
	{
		// Returns data for the font at this iterator's position, as built by the invoker.
		return  iFontIteratorInvoker.getData(this);

	}


	/**
	 * Get ID from font data.
	 * @return font's data ID
	 * @see Layout#addFont(String, FontData)
	 * @see ILayout#addFont(String, FontData)
	 */
	public String getId()
	{
		return  iFontIteratorInvoker.getId(this);

	}










	/**
	 * Set a new font data.
	 * @param newData
	 * 		font's new data
	 * @see #getData
	 */
	public void setData(FontData newData)
	{
		// Writes through the iterator into the layout. FontData has no setters, so a FontData
		// returned earlier keeps its old values.
		iFontIteratorInvoker.setData(this, newData);

	}






}
