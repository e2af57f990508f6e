/*
 * Unchecked exception raised when a property that cannot be changed is set. It extends
 * RuntimeException, so callers need not declare it, and each constructor hands its message and
 * cause unchanged to the superclass.
 */
package com.evtatec.engine;

/**
 * Thrown when a property that cannot be changed is set.
 */
public final class ReadOnlyPropertyException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public ReadOnlyPropertyException()
  {
    super();
  }

  public ReadOnlyPropertyException(final String message)
  {
    super(message);
  }

  public ReadOnlyPropertyException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public ReadOnlyPropertyException(final Throwable cause)
  {
    super(cause);
  }
}
