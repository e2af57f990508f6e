package com.evtatec.engine;

/**
 * Thrown when this API and the native side of the engine are of incompatible versions.
 */
public final class InvalidVersionException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public InvalidVersionException()
  {
    super();
  }

  public InvalidVersionException(final String message)
  {
    super(message);
  }

  public InvalidVersionException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public InvalidVersionException(final Throwable cause)
  {
    super(cause);
  }
}
