/*
 * STAND-IN for the native side of the handwriting-recognition engine (the JNI library behind
 * com.evtatec.internal.engine.Library). That engine is a product of its own, licensed by its
 * maker through a certificate, and is not available here. This plain stand-in keeps the members
 * that the Java binding calls so that the binding compiles and runs up to the engine:
 *  - createEngine refuses every certificate with InvalidCertificateException, whatever bytes it
 *    is given, so no engine, and no object of an engine, ever exists;
 *  - the calls on the Engine type itself (count, limit, global memory statistics) answer for that
 *    empty state;
 *  - every other call names an engine that cannot exist and fails with IllegalArgumentException;
 *  - callbacks get entry-point addresses but are never called, and strings are read from the
 *    binding's memory as the native side would.
 */
package com.evtatec.internal.engine;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidCertificateException;
import com.evtatec.engine.InvalidObjectException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class Library {

  /**
   * The limit on the number of engines until it is set.
   */
  private static final int DEFAULT_ENGINE_LIMIT = 128;

  private static int engineLimit = DEFAULT_ENGINE_LIMIT;

  /**
   * Entry points of the initialized callbacks, by address.
   */
  private static final Map<Long, Memory.Block> callbacks = new HashMap<Long, Memory.Block>();

  private Library() {
    // hidden
  }

  // -- engines -------------------------------------------------------------------------------

  /**
   * Always refuses: the certificate is a licence that this stand-in does not check and grants to
   * nobody.
   */
  public static long createEngine(int version, byte[] certificate) throws InvalidCertificateException {
    throw new InvalidCertificateException("invalid certificate: the recognition engine is not available (stand-in)");
  }

  public static void destroyEngine(long engine) {
    throw noEngine(engine);
  }

  public static void getError(long engine) {
    throw noEngine(engine);
  }

  public static void getError(long engine, boolean raise) {
    throw noEngine(engine);
  }

  /**
   * Reads the properties of a type. With engine 0 it answers for the Engine type: there are no
   * engines, so no memory is in use.
   */
  public static void getTypeProperty(long engine, int type, int property, Pointer value) {
    checkEngineType(engine, type);
    if (property == VO_ENGINE_TPROP.VO_ENGINE_COUNT.getValue()) {
      write(value, 0, 4, 0);
    } else if (property == VO_ENGINE_TPROP.VO_ENGINE_LIMIT.getValue()) {
      write(value, 0, 4, engineLimit);
    } else if (property == VO_ENGINE_TPROP.VO_MEM_STATS.getValue()) {
      // currentMemoryUsage, maximumMemoryUsage, currentAllocationCount, totalAllocationCount
      for (int i = 0; i < 4; i++) {
        write(value, 8 * i, 8, 0);
      }
    } else {
      throw new IllegalArgumentException("invalid property: " + property);
    }
  }

  /**
   * Sets the limit on the number of engines; Pointer.NULL resets it.
   */
  public static void setTypeProperty(long engine, int type, int property, Pointer value) {
    checkEngineType(engine, type);
    if (property != VO_ENGINE_TPROP.VO_ENGINE_LIMIT.getValue()) {
      throw new IllegalArgumentException("invalid property: " + property);
    }
    engineLimit = (value.get() == 0) ? DEFAULT_ENGINE_LIMIT : (int) read(value.get(), 4);
  }

  private static void checkEngineType(long engine, int type) {
    if (engine != 0) {
      throw noEngine(engine);
    }
    if (type != VO_ENGINE_T.VO_Engine.getValue()) {
      throw new IllegalArgumentException("invalid type: " + type);
    }
  }

  private static IllegalArgumentException noEngine(long engine) {
    return new IllegalArgumentException("invalid engine: 0x" + Long.toHexString(engine) + " (no engine exists: the recognition engine is not available)");
  }

  // -- objects ---------------------------------------------------------------------------------

  public static long createObject(long engine, int type) {
    throw noEngine(engine);
  }

  public static long createObject(long engine, int type, Pointer initializer) {
    throw noEngine(engine);
  }

  public static long createObject(long engine, int type, Pointer initializer, int initializerSize) {
    throw noEngine(engine);
  }

  public static long loadObject(long engine, Pointer fileName) {
    throw noEngine(engine);
  }

  public static void acquireObject(long engine, long object) {
    throw noEngine(engine);
  }

  public static void releaseObject(long engine, long object) {
    throw noEngine(engine);
  }

  public static int getType(long engine, long object) {
    throw noEngine(engine);
  }

  public static boolean isCompatible(long engine, int type, int baseType) {
    throw noEngine(engine);
  }

  public static void getProperty(long engine, long object, int property, Pointer value) {
    throw noEngine(engine);
  }

  public static void setProperty(long engine, long object, int property, Pointer value) {
    throw noEngine(engine);
  }

  /**
   * Checks that two objects are alive and belong to the same engine before they go into one
   * call.
   */
  public static void checkEngine(EngineObject target, EngineObject object) throws IllegalStateException, InvalidObjectException {
    if (target.isDisposed() || object.isDisposed()) {
      throw new IllegalStateException("invalid object: disposed of");
    }
    if (target.getEngine() != object.getEngine()) {
      throw new InvalidObjectException("invalid object: parent engine mismatch");
    }
  }

  // -- interfaces ------------------------------------------------------------------------------

  public static long getInterface(long engine, long object, int interfaceId) {
    throw noEngine(engine);
  }

  /**
   * Looks up an interface of the engine itself, for functions that need no object.
   */
  public static long getInterface(long engine, int interfaceId) {
    throw noEngine(engine);
  }

  public static boolean invokeBooleanInterfaceFunction(long engine, long iface, int function, ParameterList parameters) {
    throw noEngine(engine);
  }

  public static short invokeShortInterfaceFunction(long engine, long iface, int function, ParameterList parameters) {
    throw noEngine(engine);
  }

  public static int invokeIntInterfaceFunction(long engine, long iface, int function, ParameterList parameters) {
    throw noEngine(engine);
  }

  public static long invokeLongInterfaceFunction(long engine, long iface, int function, ParameterList parameters) {
    throw noEngine(engine);
  }

  public static float invokeFloatInterfaceFunction(long engine, long iface, int function, ParameterList parameters) {
    throw noEngine(engine);
  }

  public static long invokePointerInterfaceFunction(long engine, long iface, int function, ParameterList parameters) {
    throw noEngine(engine);
  }

  // -- callbacks and memory -----------------------------------------------------------------

  /**
   * Gives callback an entry-point address. With no engine, nothing ever calls it.
   */
  public static synchronized long createCallback(NativeCallback callback, NativeFunctionCallInterface callInterface) {
    Memory.Block entry = Memory.allocate(1);
    callbacks.put(Long.valueOf(entry.address), entry);
    return entry.address;
  }

  public static synchronized void destroyCallback(long address) {
    if (callbacks.remove(Long.valueOf(address)) == null) {
      throw new IllegalArgumentException("invalid callback address: 0x" + Long.toHexString(address));
    }
  }

  /**
   * Returns the 0-terminated UTF-8 string at address.
   */
  public static String voNewStringUTF(long address) {
    Memory.Block block = Memory.find(address, 1);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int at = (int) (address - block.address); ; at++) {
      if (at == block.buffer.capacity()) {
        throw new IllegalArgumentException("invalid string: not 0-terminated");
      }
      byte b = block.buffer.get(at);
      if (b == 0) {
        break;
      }
      bytes.write(b);
    }
    try {
      return bytes.toString("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }

  private static void write(Pointer pointer, int offset, int size, long value) {
    long address = pointer.get() + offset;
    Memory.Block block = Memory.find(address, size);
    int at = (int) (address - block.address);
    if (size == 4) {
      block.buffer.putInt(at, (int) value);
    } else {
      block.buffer.putLong(at, value);
    }
  }

  private static long read(long address, int size) {
    Memory.Block block = Memory.find(address, size);
    int at = (int) (address - block.address);
    return (size == 4) ? (block.buffer.getInt(at) & 0xFFFFFFFFL) : block.buffer.getLong(at);
  }
}
