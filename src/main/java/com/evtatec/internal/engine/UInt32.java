package com.evtatec.internal.engine;

/**
 * An unsigned 32-bit integer, read back as a non-negative long.
 */
public final class UInt32 extends NativeData {

  public UInt32() {
    // memory is assigned on first use
  }

  /**
   * Creates count values laid out one after another, as a C array.
   *
   * @throws IllegalArgumentException if count is negative.
   */
  public static final UInt32[] newArray(int count) throws IllegalArgumentException {
    checkCount(count);
    UInt32[] array = new UInt32[count];
    for (int i = 0; i < count; i++) {
      array[i] = new UInt32();
    }
    bindArray(array);
    return array;
  }

  @Override
  int size() {
    return 4;
  }

  @Override
  int alignment() {
    return 4;
  }

  public final long get() {
    return readInt() & 0xFFFFFFFFL;
  }

  public final void set(long value) {
    writeInt((int) value);
  }
}
