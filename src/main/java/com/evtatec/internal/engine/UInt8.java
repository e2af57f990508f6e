package com.evtatec.internal.engine;

/**
 * An unsigned 8-bit integer, also used for C booleans.
 */
public final class UInt8 extends NativeData {

  public UInt8() {
    // memory is assigned on first use
  }

  /**
   * Creates count values laid out one after another, as a C array.
   *
   * @throws IllegalArgumentException if count is negative.
   */
  public static final UInt8[] newArray(int count) throws IllegalArgumentException {
    checkCount(count);
    UInt8[] array = new UInt8[count];
    for (int i = 0; i < count; i++) {
      array[i] = new UInt8();
    }
    bindArray(array);
    return array;
  }

  @Override
  int size() {
    return 1;
  }

  @Override
  int alignment() {
    return 1;
  }

  public final short get() {
    return (short) (readByte() & 0xFF);
  }

  public final void set(int value) {
    writeByte(value);
  }
}
