package kr.dravevel.moleskinenote.hwr.exception;

/**
 * Checked exception with no extra state; the type is the signal.
 */
public class CoreLimitExceededException extends Exception {

	private static final long serialVersionUID = -4475615395647380441L;

}
