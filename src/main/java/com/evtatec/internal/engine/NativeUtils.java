package com.evtatec.internal.engine;

import java.io.UnsupportedEncodingException;

/**
 * Conversions between Java values and the forms the engine takes.
 */
public final class NativeUtils {

  private NativeUtils() {
    // hidden
  }

  /**
   * Returns string as a C string: its UTF-8 bytes followed by a 0 byte.
   *
   * @throws NullPointerException if string is null.
   */
  public static final Int8[] toCStr(String string) throws NullPointerException {
    byte[] data;
    try {
      data = string.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError("unreachable code");
    }
    // The extra element keeps its initial 0 and ends the string.
    Int8[] result = Int8.newArray(data.length + 1);
    for (int i = 0; i < data.length; i++) {
      result[i].set(data[i]);
    }
    return result;
  }
}
