package kr.dravevel.moleskinenote.hwr.exception;

/**
 * Checked exception; only the type distinguishes it from the others here.
 */
public class NoSuchResourceTypeException extends Exception {

	private static final long serialVersionUID = 4691990792224413500L;

}
