/*
 * Unchecked exception that StructuredInputRecognizer.run documents for a run with no alphabet
 * knowledge attached; each of the four constructors passes its message and cause unchanged to
 * RuntimeException.
 */
package com.evtatec.text;

/**
 * Thrown when a recognizer runs with no alphabet knowledge attached.
 */
public final class MissingAlphabetKnowledgeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public MissingAlphabetKnowledgeException()
  {
    super();
  }

  public MissingAlphabetKnowledgeException(final String message)
  {
    super(message);
  }

  public MissingAlphabetKnowledgeException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public MissingAlphabetKnowledgeException(final Throwable cause)
  {
    super(cause);
  }
}
