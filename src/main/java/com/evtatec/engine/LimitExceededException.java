package com.evtatec.engine;

/**
 * Thrown when no more objects of a type can be created because a limit has been reached.
 */
public final class LimitExceededException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public LimitExceededException()
  {
    super();
  }

  public LimitExceededException(final String message)
  {
    super(message);
  }

  public LimitExceededException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public LimitExceededException(final Throwable cause)
  {
    super(cause);
  }
}
