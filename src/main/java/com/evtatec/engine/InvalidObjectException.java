package com.evtatec.engine;

/**
 * Thrown when an engine object argument is of the wrong type or belongs to another engine.
 */
public final class InvalidObjectException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public InvalidObjectException()
  {
    super();
  }

  public InvalidObjectException(final String message)
  {
    super(message);
  }

  public InvalidObjectException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public InvalidObjectException(final Throwable cause)
  {
    super(cause);
  }
}
