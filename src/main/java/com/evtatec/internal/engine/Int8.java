package com.evtatec.internal.engine;

/**
 * A signed 8-bit integer, also used for the bytes of C strings.
 */
public final class Int8 extends NativeData {

  public Int8() {
    // memory is assigned on first use
  }

  /**
   * Creates count values laid out one after another, as a C array.
   *
   * @throws IllegalArgumentException if count is negative.
   */
  public static final Int8[] newArray(int count) throws IllegalArgumentException {
    checkCount(count);
    Int8[] array = new Int8[count];
    for (int i = 0; i < count; i++) {
      array[i] = new Int8();
    }
    bindArray(array);
    return array;
  }

  /**
   * Creates an array holding the bytes of data, laid out as a C array.
   *
   * @throws NullPointerException if data is null.
   */
  public static final Int8[] newArray(byte[] data) throws NullPointerException {
    Int8[] array = newArray(data.length);
    for (int i = 0; i < data.length; i++) {
      array[i].set(data[i]);
    }
    return array;
  }

  /**
   * Returns the values of array as bytes.
   *
   * @throws NullPointerException if array is null.
   */
  public static final byte[] toByteArray(Int8[] array) throws NullPointerException {
    byte[] data = new byte[array.length];
    for (int i = 0; i < array.length; i++) {
      data[i] = array[i].get();
    }
    return data;
  }

  @Override
  int size() {
    return 1;
  }

  @Override
  int alignment() {
    return 1;
  }

  public final byte get() {
    return readByte();
  }

  public final void set(byte value) {
    writeByte(value);
  }
}
