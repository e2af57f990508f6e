package com.evtatec.inksearch;

/**
 * Thrown when the <em>Finder</em> engine object fails to find an <em>Index</em> object.
 */
public final class MissingIndexException extends RuntimeException
{
  /**
   * Fixed serial version; changing it stops previously serialized instances from deserializing.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructs a new <code>MissingIndexException</code> without a detail message.
   */
  public MissingIndexException()
  {
    // Unchecked exception, so callers of Finder.run are not forced to catch it even though the
    // throws clause names it.
    super();
  }

  /**
   * Constructs a new <code>MissingIndexException</code> with a detail message.
   * 
   * @param message
   *          The detail message.
   */
  public MissingIndexException(final String message)
  {
    super(message);
  }

  /**
   * Constructs a new <code>MissingIndexException</code> with a detail message and a cause.
   * 
   * @param message
   *          The detail message.
   * @param cause
   *          The cause.
   */
  public MissingIndexException(final String message, final Throwable cause)
  {
    // Keeps the underlying cause attached for diagnostics.
    super(message, cause);
  }

  /**
   * Constructs a new <code>MissingIndexException</code> with a cause.
   * 
   * @param cause
   *          The cause.
   */
  public MissingIndexException(final Throwable cause)
  {
    super(cause);
  }
}
