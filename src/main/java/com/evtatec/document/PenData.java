package com.evtatec.document;

/**
 * PenData structure Data associated to a PenItem
 * <p>
 * The PenData structure contains all the data associated to a PenItem. 
 */
public class PenData {
	
	/**
	 * Fields are set only by the constructor and have no setters, so a PenData never changes after
	 * creation. brush may be null; the other values are stored without validation.
	 */
	private String brush;
	private String smoothing;
	private float width;
	private int color;

	/**
	 * Constructor
	 * 
	 * @param brush    Brush name, may be null if no brush is specified
	 * @param smoothing    The smoothing used
	 * @param width    The width used
	 * @param color    The color used
	 */
	public PenData(String brush, String smoothing, float width, int color) {
		this.brush = brush;
		this.smoothing = smoothing;
		this.width = width;
		this.color = color;
	}

	/**
	 * Get the brush associated to this PenData
	 * 
	 * @return a String containing the brush name or null if not specified
	 */
	public String getBrush() {return brush;}
	/**
	 * Get the color associated to this PenData
	 * 
	 * @return the color used
	 */
	public int getColor() {return color;}	
	/**
	 * Get the smoothing associated to this PenData
	 * 
	 * @return the smoothing
	 */
	public String getSmoothing() {return smoothing;}
	/**
	 * Get the width associated to this PenData
	 * 
	 * @return the width
	 */
	public float getWidth() {return width;}
}
