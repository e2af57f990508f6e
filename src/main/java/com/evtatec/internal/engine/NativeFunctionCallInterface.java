package com.evtatec.internal.engine;

/**
 * The arguments and the return value of one call the engine makes to a {@link NativeCallback}:
 * the return value is declared first, then the arguments in the order of the C parameters.
 */
public abstract class NativeFunctionCallInterface extends ParameterList {

  protected NativeFunctionCallInterface() {
    // members register themselves as the fields of the subclass are initialized
  }

  /**
   * The return value of a function returning nothing; invoke sets it like any other return value.
   */
  public final class Void {
    public final void set() {
      // nothing to write: the function returns no value
    }
  }
}
