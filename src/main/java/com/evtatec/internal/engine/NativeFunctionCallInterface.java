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
   * The return value of a function returning nothing: setting it marks the call as answered.
   */
  public final class Void {
    private boolean set;

    public final void set() {
      set = true;
    }

    final boolean isSet() {
      return set;
    }
  }
}
