package com.evtatec.engine;

/**
 * Thrown when the engine fails to read or write a file.
 */
public final class IOFailureException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public IOFailureException()
  {
    super();
  }

  public IOFailureException(final String message)
  {
    super(message);
  }

  public IOFailureException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public IOFailureException(final Throwable cause)
  {
    super(cause);
  }
}
