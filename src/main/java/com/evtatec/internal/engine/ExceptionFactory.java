package com.evtatec.internal.engine;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the error codes of the engine into exceptions. An error code has a category in bits 8 to
 * 15 (see {@link VO_ENGINE_ERR}), the module that raised it in bits 16 and up, and a number in
 * bits 0 to 7. A code with no exception of its own gets the exception of its category.
 */
public final class ExceptionFactory {

  private static final int CATEGORY_MASK = 0xFF00;

  private static final Map<Integer, Class> classes = new HashMap<Integer, Class>();

  static {
    // The engine's own codes, so that any module's codes fall back to them.
    ServiceInitializer.initialize();
  }

  private ExceptionFactory() {
    // hidden
  }

  /**
   * Binds errorCode to type, a RuntimeException class with a (String) constructor.
   *
   * @throws NullPointerException     if type is null.
   * @throws IllegalArgumentException if type is not a RuntimeException class.
   */
  public static final synchronized void register(int errorCode, Class type) throws NullPointerException, IllegalArgumentException {
    if (type == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    if (!RuntimeException.class.isAssignableFrom(type)) {
      throw new IllegalArgumentException("invalid type: not a derived type of RuntimeException");
    }
    classes.put(Integer.valueOf(errorCode), type);
  }

  /**
   * Returns the exception for errorCode: that of the code, else that of its category, else a
   * RuntimeException naming the code.
   */
  public static final RuntimeException create(int errorCode) {
    Class type;
    synchronized (ExceptionFactory.class) {
      type = classes.get(Integer.valueOf(errorCode));
      if (type == null) {
        type = classes.get(Integer.valueOf(errorCode & CATEGORY_MASK));
      }
    }
    String message = "engine error 0x" + Integer.toHexString(errorCode);
    if (type != null) {
      try {
        Constructor constructor = type.getConstructor(new Class[] {String.class});
        return (RuntimeException) constructor.newInstance(new Object[] {message});
      } catch (Exception e) {
        // a registered class without a usable (String) constructor
        return (RuntimeException) new RuntimeException(message).initCause(e);
      }
    }
    return new RuntimeException(message);
  }
}
