package com.evtatec.shape;

/**
 * Thrown when a shape segment is not part of the document it is used with.
 */
public final class UnmatchedShapeSegmentException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public UnmatchedShapeSegmentException()
  {
    super();
  }

  public UnmatchedShapeSegmentException(final String message)
  {
    super(message);
  }

  public UnmatchedShapeSegmentException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public UnmatchedShapeSegmentException(final Throwable cause)
  {
    super(cause);
  }
}
