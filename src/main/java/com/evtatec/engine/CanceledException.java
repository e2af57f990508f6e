package com.evtatec.engine;

/**
 * Thrown when a long operation stops because its <code>IProgress</code> listener asked it to.
 */
public final class CanceledException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public CanceledException()
  {
    super();
  }

  public CanceledException(final String message)
  {
    super(message);
  }

  public CanceledException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public CanceledException(final Throwable cause)
  {
    super(cause);
  }
}
