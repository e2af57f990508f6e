package com.evtatec.engine;

/**
 * Thrown when the engine refuses the certificate it is created with.
 */
public final class InvalidCertificateException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public InvalidCertificateException()
  {
    super();
  }

  public InvalidCertificateException(final String message)
  {
    super(message);
  }

  public InvalidCertificateException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  public InvalidCertificateException(final Throwable cause)
  {
    super(cause);
  }
}
