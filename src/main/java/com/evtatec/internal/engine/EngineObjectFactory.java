package com.evtatec.internal.engine;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps native objects in instances of the Java classes of their types. Each module's
 * ServiceInitializer registers its classes; a class needs a constructor taking the engine and
 * the native reference, of any access.
 */
public final class EngineObjectFactory {

  private static final Map<Integer, Constructor> constructors = new HashMap<Integer, Constructor>();

  private EngineObjectFactory() {
    // hidden
  }

  /**
   * Binds the native type to type.
   *
   * @throws NullPointerException     if type is null.
   * @throws IllegalArgumentException if type is not an EngineObject class with an (Engine, long)
   *                                  constructor.
   * @throws IllegalStateException    if another class is bound to the native type.
   */
  public static final synchronized void register(int nativeType, Class type) throws NullPointerException, IllegalArgumentException, IllegalStateException {
    if (type == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    if (!EngineObject.class.isAssignableFrom(type)) {
      throw new IllegalArgumentException("invalid type: not a derived type of EngineObject");
    }
    Constructor constructor;
    try {
      constructor = type.getDeclaredConstructor(new Class[] {Engine.class, long.class});
    } catch (NoSuchMethodException e) {
      throw (IllegalArgumentException) new IllegalArgumentException("invalid type: " + type.getName() + " has no (Engine, long) constructor").initCause(e);
    }
    constructor.setAccessible(true);
    Integer key = Integer.valueOf(nativeType);
    Constructor previous = constructors.get(key);
    if (previous != null && previous.getDeclaringClass() != type) {
      throw new IllegalStateException("native type " + nativeType + " is already bound to " + previous.getDeclaringClass().getName());
    }
    constructors.put(key, constructor);
  }

  /**
   * Wraps the native object nativeReference in an instance of type, a class with an (Engine,
   * long) constructor, whatever its native type.
   *
   * @throws NullPointerException     if engine or type is null.
   * @throws IllegalArgumentException if nativeReference is 0 or type has no such constructor.
   */
  public static final EngineObject create(Engine engine, Class type, long nativeReference) throws NullPointerException, IllegalArgumentException {
    if (type == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    Constructor constructor;
    try {
      constructor = type.getDeclaredConstructor(new Class[] {Engine.class, long.class});
    } catch (NoSuchMethodException e) {
      throw (IllegalArgumentException) new IllegalArgumentException("invalid type: " + type.getName() + " has no (Engine, long) constructor").initCause(e);
    }
    constructor.setAccessible(true);
    return newInstance(constructor, engine, nativeReference);
  }

  /**
   * Wraps the native object nativeReference, whose native type the engine reports.
   */
  public static final EngineObject create(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
    if (engine == null) {
      throw new NullPointerException("invalid engine: null is not allowed");
    }
    return create(engine, Library.getType(engine.getNativeReference(), nativeReference), nativeReference);
  }

  /**
   * Wraps the native object nativeReference of the native type nativeType in an instance of the
   * class registered for that type, or in a plain EngineObject if none is.
   *
   * @throws NullPointerException     if engine is null.
   * @throws IllegalArgumentException if nativeReference is 0.
   */
  public static final EngineObject create(Engine engine, int nativeType, long nativeReference) throws NullPointerException, IllegalArgumentException {
    Constructor constructor;
    synchronized (EngineObjectFactory.class) {
      constructor = constructors.get(Integer.valueOf(nativeType));
    }
    if (constructor == null) {
      try {
        constructor = EngineObject.class.getDeclaredConstructor(new Class[] {Engine.class, long.class});
      } catch (NoSuchMethodException e) {
        throw new AssertionError("unreachable code");
      }
      constructor.setAccessible(true);
    }
    return newInstance(constructor, engine, nativeReference);
  }

  private static EngineObject newInstance(Constructor constructor, Engine engine, long nativeReference) {
    if (engine == null) {
      throw new NullPointerException("invalid engine: null is not allowed");
    }
    try {
      return (EngineObject) constructor.newInstance(new Object[] {engine, Long.valueOf(nativeReference)});
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      throw new AssertionError(cause);
    } catch (InstantiationException e) {
      throw new AssertionError(e);
    } catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
  }
}
