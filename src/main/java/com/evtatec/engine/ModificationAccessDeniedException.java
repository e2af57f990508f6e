package com.evtatec.engine;

/**
 * Thrown when an object cannot be modified because another object uses it.
 */
public final class ModificationAccessDeniedException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public ModificationAccessDeniedException()
  {
    super();
  }

  public ModificationAccessDeniedException(final String message)
  {
    super(message);
  }

  public ModificationAccessDeniedException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public ModificationAccessDeniedException(final Throwable cause)
  {
    super(cause);
  }
}
