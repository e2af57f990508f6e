package kr.dravevel.moleskinenote.backup.exceptions;

/**
 * Unchecked exception with no fields or message; only its type distinguishes it.
 */
public class InvalidRequestException extends RuntimeException {
}
