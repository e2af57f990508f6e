package com.evtatec.internal.engine;

/**
 * A signed 64-bit integer.
 */
public final class Int64 extends NativeData {

  public Int64() {
    // memory is assigned on first use
  }

  /**
   * Creates count values laid out one after another, as a C array.
   *
   * @throws IllegalArgumentException if count is negative.
   */
  public static final Int64[] newArray(int count) throws IllegalArgumentException {
    checkCount(count);
    Int64[] array = new Int64[count];
    for (int i = 0; i < count; i++) {
      array[i] = new Int64();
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
