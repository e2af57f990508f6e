package com.evtatec.internal.engine;

/**
 * A 32-bit floating-point number.
 */
public final class Float32 extends NativeData {

  public Float32() {
    // memory is assigned on first use
  }

  /**
   * Creates count values laid out one after another, as a C array.
   *
   * @throws IllegalArgumentException if count is negative.
   */
  public static final Float32[] newArray(int count) throws IllegalArgumentException {
    checkCount(count);
    Float32[] array = new Float32[count];
    for (int i = 0; i < count; i++) {
      array[i] = new Float32();
    }
    bindArray(array);
    return array;
  }

  /**
   * Creates an array holding values, laid out as a C array.
   *
   * @throws NullPointerException if values is null.
   */
  public static final Float32[] newArray(float[] values) throws NullPointerException {
    Float32[] array = newArray(values.length);
    for (int i = 0; i < values.length; i++) {
      array[i].set(values[i]);
    }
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

  public final float get() {
    return readFloat();
  }

  public final void set(float value) {
    writeFloat(value);
  }
}
