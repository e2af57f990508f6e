package com.evtatec.music;

/**
 * Signal that a {@link com.evtatec.music.MusicStaff} object is missing,
 * in a context where this object is required.
 */
public final class MissingMusicStaffException extends RuntimeException
{
	/**
	 * Keeping this fixed keeps serialized instances readable across builds as long as the fields
	 * do not change. The class is unchecked, so callers need not declare it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a exception with no detail message.
	 */
	public MissingMusicStaffException()
	{
		super();
	}

	/**
	 * Constructs a exception with a detail message.
	 * @param message
	 *            The detail message.
	 */
	public MissingMusicStaffException(String message)
	{
		super(message);
	}

	/**
	 * Constructs a exception with a detail message and nested
	 * {@link java.lang.Throwable} object.
	 * @param message
	 *            The detail message.
	 * @param cause
	 *            The nested exception.
	 */
	public MissingMusicStaffException(String message, Throwable cause)
	{
		// The cause is kept so that the original failure stays visible in the stack trace.
		super(message, cause);
	}

	/**
	 * Constructs a exception with a nested {@link java.lang.Throwable} object.
	 * @param cause
	 *            The nested exception.
	 */
	public MissingMusicStaffException(Throwable cause)
	{
		super(cause);
	}
}
