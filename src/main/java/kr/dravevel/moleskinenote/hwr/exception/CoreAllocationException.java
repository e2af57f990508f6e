/*
 * Checked exception with no added state; callers can tell it apart only by its class.
 */
package kr.dravevel.moleskinenote.hwr.exception;

public class CoreAllocationException extends Exception {

	private static final long serialVersionUID = 5580192365042416370L;
}
