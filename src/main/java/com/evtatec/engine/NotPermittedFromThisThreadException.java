package com.evtatec.engine;

/**
 * The <code>NotPermittedFromThisThreadException</code> exception
 * is thrown when a method cannot be invoked from the current thread.
 */
public final class NotPermittedFromThisThreadException extends RuntimeException {

  /**
   * Fixed so serialized instances stay readable across builds of this class. As a RuntimeException
   * it needs no throws clause.
   */
  private static final long serialVersionUID = 1L;

  public NotPermittedFromThisThreadException() {
    super();
  }

  public NotPermittedFromThisThreadException(String message) {
    super(message);
  }

  public NotPermittedFromThisThreadException(String message, Throwable cause) {
    super(message, cause);
  }

  public NotPermittedFromThisThreadException(Throwable cause) {
    super(cause);
  }

}
