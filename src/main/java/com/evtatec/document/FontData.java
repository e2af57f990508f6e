package com.evtatec.document;

/**
 * Font data object.
 */
public class FontData
{
	/**
	 * Plain value holder. There are no setters, so fields change only in the constructor.
	 */
	private String family;
	private String style;
	private String variant;
	private float weight;
	private float size;
	private float lineHeight;




	/**
	 * FontData class constructor.
	 *
	 * @param	family
	 * @param	weight
	 * @param	size
	 * @param	lineHeight
	 * @param	style
	 * @param	variant
	 * @see	#getFamily
	 * @see	#getWeight
	 * @see	#getSize
	 * @see	#getLineHeight
	 * @see	#getStyle
	 * @see	#getVariant
	 */
	public FontData(String family, float weight, float size, float lineHeight, String style, String variant)
	{
		 // Parameter order (family, weight, size, lineHeight, style, variant) differs from field
		 // order. Callers pass style and variant last.
		 this.family = family;
		 // Stored unchecked. Weights outside the 0 to 1 range that getWeight documents are kept as
		 // given.
		 this.weight = weight;
		 this.size = size;
		 this.lineHeight = lineHeight;
		 this.style = style;
		 this.variant = variant;

	}




	/**
	 * Get family of font, as a CSS compatible comma separated list.
	 *
	 * @return	Family of the font
	 */
	public String getFamily()
	{
		return this.family;
	}




	/**
	 * Get height of the text line in pixels.
	 *
	 * @return	Height of the text line in pixels
	 */
	public float getLineHeight()
	{
		return this.lineHeight;
	}




	/**
	 * Get size in pixels.
	 *
	 * @return	Size in pixels
	 */
	public float getSize()
	{
		return this.size;
	}




	/**
	 * Get style.
	 *
	 * @return	Style
	 */
	public String getStyle()
	{
		return this.style;
	}




	/**
	 * Get variant.
	 *
	 * @return	Variant
	 */
	public String getVariant()
	{
		return this.variant;
	}




	/**
	 * Get weight, as a CSS-like number between 0 (extra thin) and 1 (extra bold).
	 *
	 * @return	Weight, as a CSS-like number between 0 (extra thin) and 1 (extra bold)
	 */
	public float getWeight()
	{
		return this.weight;
	}










}
