package com.evtatec.engine;

/**
 * Thrown when a file to be read does not exist.
 */
public final class NoSuchFileException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public NoSuchFileException()
  {
    super();
  }

  public NoSuchFileException(final String message)
  {
    super(message);
  }

  public NoSuchFileException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public NoSuchFileException(final Throwable cause)
  {
    super(cause);
  }
}
