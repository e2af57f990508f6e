package com.evtatec.internal.engine;

/**
 * The arguments of one engine function, declared as final fields in the order of the C
 * parameters (the member classes of {@link Structure}). Each argument takes a slot of eight
 * bytes, the width of a pointer, whatever its own size.
 */
public abstract class ParameterList extends Structure {

  /**
   * Width of one argument slot.
   */
  private static final int SLOT = 8;

  protected ParameterList() {
    // members register themselves as the fields of the subclass are initialized
  }

  @Override
  final int alignmentOf(NativeData member) {
    return Math.max(SLOT, member.alignment());
  }
}
