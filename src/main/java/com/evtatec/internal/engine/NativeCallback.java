package com.evtatec.internal.engine;

/**
 * A Java method the engine calls back, such as a listener method. {@link #initialize()} makes the
 * native entry point whose address goes into an interface table or an initializer; on each call
 * the engine fills the call interface with the arguments and runs {@link #invoke()}, which reads
 * them, does the work and sets the return value. {@link #destroy()} frees the entry point.
 */
public abstract class NativeCallback {

  /**
   * Address of the native entry point; zero before initialize and after destroy.
   */
  private long address;

  protected NativeCallback() {
    // the entry point is made by initialize
  }

  /**
   * Returns the arguments and return value of this callback.
   */
  protected abstract NativeFunctionCallInterface getCallInterface();

  /**
   * Does the work of one call, with the arguments in the call interface.
   */
  protected abstract void invoke();

  /**
   * Makes the native entry point of this callback; a second call does nothing.
   */
  public final void initialize() {
    if (address == 0) {
      address = Library.createCallback(this, getCallInterface());
    }
  }

  /**
   * Returns the address of the native entry point.
   *
   * @throws IllegalStateException if this callback is not initialized.
   */
  public final long getAddress() throws IllegalStateException {
    if (address == 0) {
      throw new IllegalStateException("invalid method invocation: this callback is not initialized");
    }
    return address;
  }

  /**
   * Frees the native entry point; later calls do nothing.
   */
  public final void destroy() {
    if (address != 0) {
      Library.destroyCallback(address);
      address = 0;
    }
  }
}
