package com.evtatec.internal.engine;

/**
 * A signed 32-bit integer.
 */
public final class Int32 extends NativeData {

  public Int32() {
    // memory is assigned on first use
  }

  /**
   * Creates count values laid out one after another, as a C array.
   *
   * @throws IllegalArgumentException if count is negative.
   */
  public static final Int32[] newArray(int count) throws IllegalArgumentException {
    checkCount(count);
    Int32[] array = new Int32[count];
    for (int i = 0; i < count; i++) {
      array[i] = new Int32();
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

  public final int get() {
    return readInt();
  }

  public final void set(int value) {
    writeInt(value);
  }
}
