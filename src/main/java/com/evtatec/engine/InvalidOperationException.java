package com.evtatec.engine;

/**
 * Thrown when an operation is not allowed in the current state of the object.
 */
public final class InvalidOperationException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public InvalidOperationException()
  {
    super();
  }

  public InvalidOperationException(final String message)
  {
    super(message);
  }

  public InvalidOperationException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public InvalidOperationException(final Throwable cause)
  {
    super(cause);
  }
}
