package kr.dravevel.moleskinenote.hwr.exception;

/**
 * Checked exception with no message or fields of its own.
 */
public class NoSuchResourceFileException extends Exception {

	private static final long serialVersionUID = 4480242220676719145L;

}
