package com.evtatec.inksearch;

/**
 * Thrown when the <code>com.evtatec.inksearch.Finder</code> engine object fails to find a <code>com.evtatec.inksearch.Query</code> object.
 */
public final class MissingQueryException extends RuntimeException
{
  /**
   * Fixed serial version; changing it stops previously serialized instances from deserializing.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructs a new <code>MissingQueryException</code> without a detail message.
   */
  public MissingQueryException()
  {
    // Unchecked exception: Finder.run lists it, but the compiler does not force callers to handle
    // it.
    super();
  }

  /**
   * Constructs a new <code>MissingQueryException</code> with a detail message.
   * 
   * @param message
   *          The detail message.
   */
  public MissingQueryException(final String message)
  {
    super(message);
  }

  /**
   * Constructs a new <code>MissingQueryException</code> with a detail message and a cause.
   * 
   * @param message
   *          The detail message.
   * @param cause
   *          The cause.
   */
  public MissingQueryException(final String message, final Throwable cause)
  {
    // Keeps the underlying cause attached for diagnostics.
    super(message, cause);
  }

  /**
   * Constructs a new <code>MissingQueryException</code> with a cause.
   * 
   * @param cause
   *          The cause.
   */
  public MissingQueryException(final Throwable cause)
  {
    super(cause);
  }
}
