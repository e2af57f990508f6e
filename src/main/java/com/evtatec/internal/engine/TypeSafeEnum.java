package com.evtatec.internal.engine;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Emulates a C enumeration in Java: each constant is a public static final field of a subclass
 * holding an int value. A constant built without a value takes the one after the previous
 * constant of its class, the first one taking 0, as in C; a constant built with a value makes the
 * next ones continue after it. Several constants may share a value.
 * <p>
 * <b>Warning</b>: constants must be created during the initialization of their class, which
 * the JVM runs once; the registries are not meant for concurrent changes beyond that.
 * </p>
 */
public abstract class TypeSafeEnum implements Comparable, Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Per class: the value the next constant built without one takes, and the constants by value
   * once they have been scanned.
   */
  private static final class RegistryEntry {
    int next = 0;
    Map<Integer, List<TypeSafeEnum>> byValue;
  }

  private static final Map<Class, RegistryEntry> registry = new HashMap<Class, RegistryEntry>();

  private static synchronized RegistryEntry getRegistryEntry(Class type) {
    RegistryEntry entry = registry.get(type);
    if (entry == null) {
      entry = new RegistryEntry();
      registry.put(type, entry);
    }
    return entry;
  }

  /**
   * The constant's value.
   */
  private final int value;

  /**
   * The name of the field holding this constant, found on first use.
   */
  private String name;

  /**
   * Takes the value following the previous constant of this class, 0 for the first one.
   */
  protected TypeSafeEnum() {
    RegistryEntry entry = getRegistryEntry(getClass());
    synchronized (TypeSafeEnum.class) {
      this.value = entry.next++;
    }
  }

  /**
   * Takes value; the next constant of this class built without a value gets value + 1.
   */
  protected TypeSafeEnum(int value) {
    RegistryEntry entry = getRegistryEntry(getClass());
    synchronized (TypeSafeEnum.class) {
      this.value = value;
      entry.next = value + 1;
    }
  }

  /**
   * Takes the value of other, typically a constant of an internal enumeration, and leaves the
   * numbering of this class as it is.
   *
   * @throws NullPointerException if other is null.
   */
  protected TypeSafeEnum(TypeSafeEnum other) throws NullPointerException {
    this.value = other.value;
  }

  /**
   * Scans the public static final fields of type, naming its constants and indexing them by
   * value. A class may call it at the end of its static initializer; otherwise the first lookup
   * does it.
   */
  protected static final void buildRegistries(Class type) {
    getByValue(type);
  }

  private static synchronized Map<Integer, List<TypeSafeEnum>> getByValue(Class type) {
    RegistryEntry entry = getRegistryEntry(type);
    if (entry.byValue == null) {
      Map<Integer, List<TypeSafeEnum>> byValue = new HashMap<Integer, List<TypeSafeEnum>>();
      Field[] fields = type.getDeclaredFields();
      for (int i = 0; i < fields.length; i++) {
        int modifiers = fields[i].getModifiers();
        if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers)) {
          Object instance;
          try {
            instance = fields[i].get(null);
          } catch (IllegalAccessException e) {
            throw new AssertionError("unreachable code");
          }
          if (instance instanceof TypeSafeEnum) {
            TypeSafeEnum constant = (TypeSafeEnum) instance;
            if (constant.name == null) {
              constant.name = fields[i].getName();
            }
            Integer key = Integer.valueOf(constant.value);
            List<TypeSafeEnum> constants = byValue.get(key);
            if (constants == null) {
              constants = new ArrayList<TypeSafeEnum>(1);
              byValue.put(key, constants);
            }
            if (!constants.contains(constant)) {
              constants.add(constant);
            }
          }
        }
      }
      entry.byValue = byValue;
    }
    return entry.byValue;
  }

  /**
   * Returns the constants of type that hold value, in field order: one, unless several
   * constants share it.
   *
   * @throws NullPointerException     if type is null.
   * @throws IllegalArgumentException if type is not a TypeSafeEnum class or no constant of it
   *                                  holds value.
   */
  public static final TypeSafeEnum[] valueOf(Class type, int value) throws NullPointerException, IllegalArgumentException {
    if (type == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    if (!TypeSafeEnum.class.isAssignableFrom(type)) {
      throw new IllegalArgumentException("invalid type: not a derived type of TypeSafeEnum");
    }
    List<TypeSafeEnum> constants = getByValue(type).get(Integer.valueOf(value));
    if (constants == null) {
      throw new IllegalArgumentException("invalid value: unable to convert " + value + " into a constant of type " + type.getName());
    }
    return constants.toArray(new TypeSafeEnum[constants.size()]);
  }

  /**
   * Returns the value of this constant.
   */
  public final int getValue() {
    return value;
  }

  /**
   * Returns the name of the field holding this constant, or an empty string if none does.
   */
  public final String getName() {
    if (name == null) {
      getByValue(getClass());
      if (name == null) {
        name = "";
      }
    }
    return name;
  }

  /**
   * Orders constants of one class by value.
   *
   * @throws ClassCastException if other is of another class.
   */
  public final int compareTo(Object other) throws ClassCastException {
    if (other.getClass() != getClass()) {
      throw new ClassCastException("unable to compare instance of " + getClass().getName() + " to instances of " + other.getClass().getName());
    }
    int otherValue = ((TypeSafeEnum) other).value;
    return (value < otherValue) ? -1 : ((value == otherValue) ? 0 : 1);
  }

  /**
   * Constants are unique, so equality is identity.
   */
  @Override
  public final boolean equals(Object other) {
    return this == other;
  }

  @Override
  public final int hashCode() {
    return System.identityHashCode(this);
  }

  /**
   * Returns the name of this constant, or the class name and the value if no field holds it.
   */
  @Override
  public String toString() {
    String name = getName();
    return (name.length() != 0) ? name : getClass().getName() + '(' + value + ')';
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    getName();
    out.defaultWriteObject();
  }

  /**
   * Replaces a deserialized copy with the constant of its class that holds its value and, where
   * several do, its name.
   */
  protected final Object readResolve() throws ObjectStreamException {
    try {
      TypeSafeEnum[] constants = valueOf(getClass(), value);
      for (int i = 0; i < constants.length; i++) {
        if (name != null && name.equals(constants[i].getName())) {
          return constants[i];
        }
      }
      return constants[0];
    } catch (IllegalArgumentException e) {
      throw (InvalidObjectException) new InvalidObjectException("failed to resolve object").initCause(e);
    }
  }
}
