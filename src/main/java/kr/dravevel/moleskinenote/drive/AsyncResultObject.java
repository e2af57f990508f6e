/*
 * Holds a success flag and an error message, both unset initially.
 */
package kr.dravevel.moleskinenote.drive;

public class AsyncResultObject 
{
	public boolean success = false;
	public String error = null;
}
