/*
 * Mutable pen settings record whose strings start empty, not null, and whose size defaults to 2.
 */
package kr.dravevel.moleskinenote.model;

public class PenInfo {
	public String macAddress = "";
	public String penName = "";
	public String modelName = "";
	public long connectTime = 0;
	public String colorHistory = "";
	public int colorIndex = 0;
	public int size = 2;
	public String password="";

}
