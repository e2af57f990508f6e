package com.evtatec.internal.engine;

/**
 * A pointer-sized integer: a handle, or an address kept as a number.
 */
public final class OpaquePointer extends NativeData {

  public OpaquePointer() {
    // memory is assigned on first use
  }

  /**
   * Creates count values laid out one after another, as a C array.
   *
   * @throws IllegalArgumentException if count is negative.
   */
  public static final OpaquePointer[] newArray(int count) throws IllegalArgumentException {
    checkCount(count);
    OpaquePointer[] array = new OpaquePointer[count];
    for (int i = 0; i < count; i++) {
      array[i] = new OpaquePointer();
    }
    bindArray(array);
    return array;
  }

  @Override
  int size() {
    return 8;
  }

  @Override
  int alignment() {
    return 8;
  }

  public final long get() {
    return readLong();
  }

  public final void set(long value) {
    writeLong(value);
  }
}
