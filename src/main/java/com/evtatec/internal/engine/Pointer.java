package com.evtatec.internal.engine;

/**
 * The address of a value, handed to the engine as the place to read an argument from or to
 * write a result to. It keeps its target reachable for as long as it points at it.
 */
public final class Pointer extends NativeData {

  /**
   * The null pointer: a property set through it is reset to its default.
   */
  public static final Pointer NULL = new Pointer();

  /**
   * Kept so that the target stays reachable while the engine may read it.
   */
  private final NativeData target;

  private Pointer() {
    this.target = null;
  }

  /**
   * Creates a pointer to target.
   *
   * @throws NullPointerException if target is null.
   */
  public Pointer(NativeData target) throws NullPointerException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    this.target = target;
    writeLong(target.address());
  }

  @Override
  int size() {
    return 8;
  }

  @Override
  int alignment() {
    return 8;
  }

  /**
   * Returns the address this pointer holds, 0 for {@link #NULL}.
   */
  public final long get() {
    return readLong();
  }
}
