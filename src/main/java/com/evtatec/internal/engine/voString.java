package com.evtatec.internal.engine;

import java.io.UnsupportedEncodingException;

/**
 * A string as the engine takes it: the address of its bytes and their number. To read a
 * string, a call is first made with a byteCount of 0 and no bytes, which reports the size, and
 * again with a buffer of that size.
 */
public final class voString extends Structure {
  public final Pointer bytes = new Pointer();
  public final OpaquePointer /* size_t */byteCount = new OpaquePointer();

  /**
   * Returns a voString holding the UTF-8 bytes of string.
   *
   * @throws NullPointerException if string is null.
   */
  public static final voString valueOf(String string) throws NullPointerException {
    byte[] data;
    try {
      data = string.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError("unreachable code");
    }
    voString result = new voString();
    // An empty string still points at one byte, so that the address is valid.
    result.bytes.set(data.length == 0 ? new com.evtatec.internal.engine.Int8() : com.evtatec.internal.engine.Int8.newArray(data)[0]);
    result.byteCount.set(data.length);
    return result;
  }
}
