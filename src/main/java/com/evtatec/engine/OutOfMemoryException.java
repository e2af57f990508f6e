/*
 * Unchecked exception reporting that the engine ran out of memory. It is a RuntimeException, not
 * the JVM's OutOfMemoryError, so a catch of Error does not see it, and each constructor hands its
 * message and cause unchanged to the superclass.
 */
package com.evtatec.engine;

/**
 * Thrown when the engine runs out of memory.
 */
public final class OutOfMemoryException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public OutOfMemoryException()
  {
    super();
  }

  public OutOfMemoryException(final String message)
  {
    super(message);
  }

  public OutOfMemoryException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public OutOfMemoryException(final Throwable cause)
  {
    super(cause);
  }
}
