package com.evtatec.engine;

/**
 * Thrown when an object is used before it has been compiled.
 */
public final class NotCompiledException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public NotCompiledException()
  {
    super();
  }

  public NotCompiledException(final String message)
  {
    super(message);
  }

  public NotCompiledException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public NotCompiledException(final Throwable cause)
  {
    super(cause);
  }
}
