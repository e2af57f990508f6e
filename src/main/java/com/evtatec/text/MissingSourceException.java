package com.evtatec.text;

/**
 * Thrown when a recognizer runs with no input source set.
 */
public final class MissingSourceException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public MissingSourceException()
  {
    super();
  }

  public MissingSourceException(final String message)
  {
    super(message);
  }

  public MissingSourceException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public MissingSourceException(final Throwable cause)
  {
    super(cause);
  }
}
