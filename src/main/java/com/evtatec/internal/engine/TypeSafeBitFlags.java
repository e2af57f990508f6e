package com.evtatec.internal.engine;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * TypeSafeBitFlags is a very simple implementation to help you emulate C/C++ enumerations in
 * Java.
 * </p>
 * <p>
 * <b>Warning</b>: This implementation does not support multi-threading and thus is NOT
 *                 thread safe.
 * </p>
 * 
 */
public abstract class TypeSafeBitFlags implements Comparable, Serializable {

  /**
   * Entry holding registered constants.
   */
  private static class RegistryEntry {
    
    /**
     * Map for accesses by name.
     */
    private Map byName = new HashMap();
    
    /**
     * Map for accesses by value.
     */
    private Map byOrdinal = new HashMap();

    /**
     * Next value handed to a constant built without an explicit value; starts at 0.
     */
    private int value = 0;

    /**
     * Whether the value map was scanned while every public static final field was set.
     */
    private boolean ordinalComplete = false;
    /**
     * Creates a new, empty RegistryEntry.
     */
    public RegistryEntry() {}
    
    /**
     * Returns the {@link #byName} map.
     * @return map of constants.
     */
    final Map getByName() {
      return this.byName;
    }
    
    /**
     * Returns the {@link #byOrdinal} map.
     * @return map of constants.
     */
    final Map getByOrdinal() {
      return this.byOrdinal;
    }
    
    final Integer getValue() {
      return getValue(this.value);
    }
    
    /**
     * Returns shl and moves the counter to shl + 1. Example: base 4 makes the next no-argument
     * constant get 5. combine() reaches this through the int constructor, so creating a
     * combination also moves the counter.
     */
    final Integer getValue(int shl) {
      Integer value = new Integer(shl);
      this.value = shl + 1;
      return value;
    }
  }

  //---------------------------------------------------------------------------

  static Class typeSafeBitFlagsClass;
  
  /**
   * Loads the provided class at runtime.
   * <p>
   * Throws a NoClassDefFoundError on failure.
   * </p>
   * 
   * @param name fully qualified name (&lsaquo;package&rsaquo;.&lsaquo;name&rsaquo;).
   */
  static Class loadClass(String name) {
    Class cls;
    try {
      cls = Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      // initCause returns Throwable, hence the cast back to NoClassDefFoundError.
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
    return cls;
  }
  private static final long serialVersionUID = 1L;
  
  /**
   * Maintains a list of instances stored by instance type.
   */
  private static transient volatile Map registry = new HashMap();

  /**
   * Builds the registries for the {@link TypeSafeBitFlags} derived type.
   * 
   * @param type
   */
  protected static void buildRegistries(Class type) {
    // Filling both maps here means later register() calls add to already scanned maps.
    getByName(type);
    getByOrdinal(type);
  }

  /**
   * Returns the friendly name based on the type's full name.
   * 
   * @param type the type to get the friendly name for.
   * @return the friendly name.
   */
  private static final String friendlyName(Class type) {
    // Strips the package and its dot, e.g. com.evtatec.internal.engine.Foo gives Foo; a nested
    // class keeps its Outer$Inner form.
    return type.getName().substring(type.getPackage().getName().length()+1);
  }

  /**
   * Returns the specified type's registry by name.
   * 
   * @param type for which to return the registry.
   * @return the requested registry.
   */
  private static final Map getByName(Class type) {
    Map byName = getRegistryEntry(type).getByName();
    // Scanned only while the map is empty; once any entry is in, the fields are not scanned again.
    if (byName.isEmpty()) {
      Field fields[]    = type.getDeclaredFields();
      for (int i = 0; i < fields.length; i++) {
        int modifiers = fields[i].getModifiers();
        if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers)) {
          try {
            // For a static field the argument to get() is ignored.
            Object instance = fields[i].get(type);
            if (instance instanceof TypeSafeBitFlags) {
              TypeSafeBitFlags enummerator = (TypeSafeBitFlags)instance;
              // The name comes from the first field seen holding the instance; getDeclaredFields
              // has no guaranteed order.
              if (enummerator.name == null) {
                enummerator.name = fields[i].getName();
              }
              byName.put(enummerator.name, enummerator);
            }
          }
          catch (IllegalAccessException e) {
            throw new AssertionError("i hate Java checked exceptions !");
          }
        }
      }
    }
    return byName;
  }
  
  /**
   * Returns the specified type's registry by value.
   * 
   * @param type for which to return the registry.
   * @return the requested registry.
   */
  private static final Map getByOrdinal(Class type) {
    RegistryEntry entry = getRegistryEntry(type);
    Map byOrdinal = entry.getByOrdinal();
    // Scanned again while a public static final field was still unset during the last scan.
    if (!entry.ordinalComplete) {
      entry.ordinalComplete = true;
      Field fields[]    = type.getDeclaredFields();
      for (int i = 0; i < fields.length; i++) {
        int modifiers = fields[i].getModifiers();
        if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers)) {
          try {
            Object instance = fields[i].get(type);
            if (instance == null) {
              entry.ordinalComplete = false;
            }
            if (instance instanceof TypeSafeBitFlags) {
              TypeSafeBitFlags enummerator = (TypeSafeBitFlags)instance;
              if (enummerator.name == null) {
                enummerator.name = fields[i].getName();
              }
              // Constants sharing a value share one key here; the one scanned last wins.
              byOrdinal.put(enummerator.value, enummerator);
            }
          }
          catch (IllegalAccessException e) {
            throw new AssertionError("i hate Java checked exceptions !");
          }
        }
      }
    }
    return byOrdinal;
  }
  
  /**
   * Returns the registry for the specified type, creating it if needed.
   * 
   *
   * @param type for which to return the registry.
   * @return the requested registry.
   */
  private static final RegistryEntry getRegistryEntry(Class type) {
    // Constructors call this too, so the entry and its counter exist before the static fields are
    // ever scanned.
    RegistryEntry entry = (RegistryEntry) registry.get(type);
    if (entry == null) {
      entry = new RegistryEntry();
      registry.put(type, entry);
    }
    return entry;
  }

  /**
   * Canonical way to deserialize an instance.
   * 
   * @throws ClassNotFoundException
   * @throws IOException on error.
   * 
   * @param in the stream to read data from in order to restore the object.
   */
  private final void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Only the name travels in the stream; value is final and transient, so this instance stays
    // incomplete until readResolve replaces it.
    this.name = (String) in.readObject();
  }
  
  /**
   * Canonical way to replace the deserialized object with a well-known one.
   * 
   * @return the well-known object instance.
   * @throws ObjectStreamException if this object is not valid.
   */
  protected final Object readResolve() throws ObjectStreamException {
    Object resolved = null;
    try {
      Class type = getClass();
      // Resolves to the public field of that name. A combination held in no field was written as
      // its constants' names, e.g. "A, B", and is rebuilt from them.
      if (name.indexOf(',') >= 0)
        return valueOf(type, name);
      Field field = type.getField(name);
      resolved = field.get(type);
    }
    catch (NoSuchFieldException e) {
      throw (InvalidObjectException)new InvalidObjectException("failed to resolve object").initCause(e);
    }
    catch (IllegalAccessException e) {
      throw (InvalidObjectException)new InvalidObjectException("failed to resolve object").initCause(e);
    }
    catch (IllegalArgumentException e) {
      throw (InvalidObjectException)new InvalidObjectException("failed to resolve object").initCause(e);
    }
    return resolved;
  }
  
  /**
   * Registers the provided constant with its enumerated type.
   * 
   * @param type of the constant.
   * @param constant to be registered.
   * 
   * @throws IllegalArgumentException if the provided type is not a derived type of
   *         TypeSafeBitFlags or if the provided constant is not an instance of the
   *         provided type.
   * @throws IllegalStateException if a constant with the same name and the same type
   *         is already registered.
   * @throws NullPointerException if either the provided type or constant is null.
   */
  protected static final void register(Class type, TypeSafeBitFlags constant)
      throws NullPointerException, IllegalArgumentException, IllegalStateException {

    // preconditions
    if (type == null)
      throw new NullPointerException("invalid type: null is not allowed");
    if (constant == null)
      throw new NullPointerException("invalid constant: null is not allowed");

    if (typeSafeBitFlagsClass == null) {
      typeSafeBitFlagsClass = loadClass("com.evtatec.internal.engine.TypeSafeBitFlags");
    }
    
    if (!typeSafeBitFlagsClass.isAssignableFrom(type))
      throw new IllegalArgumentException("invalid type: not a derived type of TypeSafeBitFlags");
    
    if (!type.isAssignableFrom(constant.getClass()))
      throw new IllegalArgumentException("invalid constant: not an instance of type "
          + type.getName());
    
    // force registries to be instantiated if not so
    Map registry = getByName(type);
    // getByName has already run the field scan; putting first would leave the map non-empty and
    // skip it. A constant held in a public static final field is already present after that scan,
    // so registering it throws.
    if (registry.get(constant.getName()) != null)
      throw new IllegalStateException("already existing constant \"" + constant.getName() + "\"");
    
    // anyway register using name as key
    registry.put(constant.getName(), constant);
    
    // force registries to be instantiated if not so
    registry = getByOrdinal(type);
    // A value already held by another constant is overwritten here without a check.
    registry.put(constant.value, constant);
  }
  
  /**
   * Returns any instance of the specified type for the provided value.
   * 
   * @param type of the flags to be created.
   * @param value of the flags to be created.
   * 
   * @return the instance for the provided type and value.
   * 
   * @throws NullPointerException if the provided type is null.
   * @throws IllegalArgumentException if the provided type is not a derived type of
   *         TypeSafeBitFlags or if the provided value is not deducible from registry.
   */
  public static final TypeSafeBitFlags valueOf(Class type, int value)
      throws NullPointerException, IllegalArgumentException {

    // preconditions
    if (type == null)
      throw new NullPointerException("invalid type: null is not allowed");
    
    if (typeSafeBitFlagsClass == null) {
      typeSafeBitFlagsClass = loadClass("com.evtatec.internal.engine.TypeSafeBitFlags");
    }
    
    if (!typeSafeBitFlagsClass.isAssignableFrom(type))
      throw new IllegalArgumentException("invalid type: not a derived type of TypeSafeBitFlags");
    
    Map registry = getByOrdinal(type);
    // Exact value first; otherwise the value is rebuilt from registered constants whose bits it
    // contains.
    TypeSafeBitFlags bitflags = (TypeSafeBitFlags)registry.get(new Integer(value));
    if (bitflags == null) {
      int remaining = value;
      // HashMap iteration order is unspecified, so with overlapping masks the chosen constants
      // depend on it. Example: with 1, 2 and 4 registered, value 6 yields 2 combined with 4.
      Iterator i = registry.values().iterator();
      while (i.hasNext()) {
        TypeSafeBitFlags candidate = (TypeSafeBitFlags)i.next();
        int mask = candidate.getValue();
        // Zero-valued constants are skipped; a mask counts only while all its bits are still
        // unclaimed.
        if ((mask != 0) && ((remaining & mask) == mask)) {
          remaining &= ~mask;
          if (bitflags != null) {
            TypeSafeBitFlags base = bitflags;
            // combine() needs the receiver's class to accept the argument's class, so base must
            // end up holding the instance of the wider class.
            if (!base.getClass().isAssignableFrom(candidate.getClass())) {
              if (candidate.getClass().isAssignableFrom(base.getClass())) {
                // combine from the more derived type
                base = candidate;
                candidate = bitflags;
              }
              else {
                // there should be a common super type
                throw new AssertionError();
              }
            }
            bitflags = base.combine(candidate);
          }
          else {
            bitflags = candidate;
          }
        }
      }
      // Bits no constant covers, e.g. 8 when only 1, 2 and 4 exist, make the value unconvertible.
      if (remaining != 0)
        throw new IllegalArgumentException("invalid value: unable to convert " + value
            + " into flags of type " + type);
    }
    return bitflags;
  }

  /**
   * Returns any instance of the specified type for the provided name.
   * 
   * @param type of the flags to be created.
   * @param name of the flags to be created.
   * 
   * @return the instance for the provided type and name.
   * 
   * @throws NullPointerException if the provided type is null.
   * @throws NullPointerException if the provided name is null.
   * @throws IllegalArgumentException if the provided type is not a derived type of
   *         TypeSafeBitFlags.
   * @throws IllegalArgumentException if the provided name is not deducible from registry.
   */
  public static final TypeSafeBitFlags valueOf(Class type, String name)
      throws NullPointerException, IllegalArgumentException {

    // preconditions
    if (type == null)
      throw new NullPointerException("invalid type: null is not allowed");
    
    if (typeSafeBitFlagsClass == null) {
      typeSafeBitFlagsClass = loadClass("com.evtatec.internal.engine.TypeSafeBitFlags");
    }
    
    if (!typeSafeBitFlagsClass.isAssignableFrom(type))
      throw new IllegalArgumentException("invalid type: not a derived type of TypeSafeBitFlags");
    
    // determine the TypeSafeBitFlags instance
    if (name == null)
      throw new NullPointerException("invalid name: null is not allowed");
    if (name.length() == 0)
      throw new IllegalArgumentException("invalid name: empty string is not allowed");
    
    Map registry = getByName(type);
    TypeSafeBitFlags flags = null;
    // Splits on '|' or on ',' plus at most one whitespace character: "A|B" and "A, B" work, "A |
    // B" does not.
    String[] names = name.split("\\||(?:,\\s?)");
    if (names.length == 1) {
      // With one part the whole input is looked up, so a trailing separator such as "A," fails
      // rather than being dropped.
      flags = (TypeSafeBitFlags)registry.get(name);
      if (flags == null) {
        throw new IllegalArgumentException("invalid value: unable to convert " + name
            + " into flags of type " + type);
      }
    }
    else {
      for (int i = 0; i < names.length; i++) {
        TypeSafeBitFlags temp;
        
        temp = (TypeSafeBitFlags)registry.get(names[i]);
        if (temp == null) {
          throw new IllegalArgumentException("invalid value: unable to convert " + name
              + " into flags of type " + type);
        }
        if (flags == null) {
          flags = temp;
        }
        else { 
          flags = flags.combine(temp);
        }
      }
    }
    return flags;
  }

  //----------------------------------------------------------------------------------------
  
  /**
   * Immutable name shared by all instances having the same type.
   */
  private transient String name;

  /**
   * (immutable) Bit flag index value.
   */
  private final transient Integer value;
  
  /**
   * Protected default constructor.
   * <p>
   * Takes the next value from the registry of this class.
   * </p>
   */
  protected TypeSafeBitFlags() {
    // Takes the counter's next value and advances it by one.
    RegistryEntry entry = getRegistryEntry(getClass());
    this.value = entry.getValue();
  }
  
  /**
   * Protected unary constructor.
   * <p>
   * Uses the provided value and makes the registry of this class continue after it.
   * </p>
   */
  protected TypeSafeBitFlags(int base) {
    // Uses base as given and continues the counter from base + 1.
    RegistryEntry entry = getRegistryEntry(getClass());
    this.value = entry.getValue(base);
  }
  
  /**
   * Protected copy constructor.
   * 
   * @param other TypeSafeBitFlags object to copy.
   */
  protected TypeSafeBitFlags(TypeSafeBitFlags other) {
    // Copies the value only; the registry counter is untouched and the name is resolved lazily.
    this.value = other.value;
  }
  
  /**
   * Canonical way to prevent cloning.
   * <p>
   * Objects of this class and its derived classes cannot be cloned since the value in this class
   * implementation is immutable.
   * </p>
   * 
   * @throws CloneNotSupportedException always thrown as this method is final and cannot be
   *    overriden by derived classes.
   *    
   * @see java.lang.Object#clone()
   */
  protected final Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException("TypeSafeBitFlags objects are not cloneable");
  }
  
  /**
   * Combines this instance with another one.
   * <p>
   * The returned instance will be extracted from the registry after combining the two
   * provided instances, or created if not registered.
   * </p>
   * <p>
   * Use this method to perform boolean OR operations between two bit flags.
   * </p>
   * 
   * @param flag to be combined with this instance.
   * 
   * @throws NullPointerException if the provided flag is null.
   * @throws IllegalArgumentException if the provided flag is not an instance of getClass().
   * 
   * @return this instance combined with the provided one.
   */
  public final TypeSafeBitFlags combine(TypeSafeBitFlags flag) {
    Class type = getClass();
    // preconditions
    if (flag == null)
      throw new NullPointerException("invalid constant: null is not allowed");
    if (!type.isAssignableFrom(flag.getClass()))
      throw new IllegalArgumentException("invalid constant: not an instance of type " + type.getName());
    
    // OR of both values, e.g. 2 | 4 = 6.
    int candidate = value.intValue() | flag.getValue();
    // A value no registered constant holds gets a fresh, unregistered instance on every call.
    TypeSafeBitFlags bitflags = (TypeSafeBitFlags)getByOrdinal(type).get(new Integer(candidate));
    if (bitflags == null) {
      try {
        // Each subclass must declare its own (int) constructor, since getDeclaredConstructor
        // ignores superclasses; without one this ends in AssertionError.
        Constructor ctor = type.getDeclaredConstructor(new Class[]{int.class});
        ctor.setAccessible(true);
        bitflags = (TypeSafeBitFlags)ctor.newInstance(new Object[]{new Integer(candidate)});
      }
      catch (NoSuchMethodException e) {
        throw new AssertionError("unreachable code");
      }
      catch (IllegalAccessException e) {
        throw new AssertionError("unreachable code");
      }
      catch (InstantiationException e) {
        throw new AssertionError("unreachable code");
      }
      catch (InvocationTargetException e) {
        throw new AssertionError("unreachable code");
      }
    }
    return bitflags;
  }

  /**
   * Compare this instance to another one.
   * 
   * @param other object to which to compare this one.
   * 
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   * 
   * @throws NullPointerException if the provided other object is null since it must of the
   *         same type as this instance.
   * @throws ClassCastException if the provided other object is not an instance of the same
   *         type as this instance.
   */
  public final int compareTo(Object other)
      throws NullPointerException, ClassCastException {
    
    Class type = getClass();
    Class otherType = other.getClass();
    if (type != otherType)
      throw new ClassCastException("unable to compare instance of " + type.getName()
          + " to instances of " + otherType.getName());
    int otherValue = ((TypeSafeBitFlags)other).getValue();
    return getValue() < otherValue ? -1 : (getValue() == otherValue ? 0 : 1);
  }
  
  /**
   * Equality operator for another object.
   * 
   * @param other to compare to this object
   * @return true if equal, false otherwise.
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public final boolean equals(Object other) {
    if (this == other)
      return true;
    if (other == null || getClass() != other.getClass())
      return false;

    TypeSafeBitFlags that = (TypeSafeBitFlags)other;
    return this.value.equals(that.value) && (name == null ? that.name == null : name.equals(that.name));
  }
  
  /**
   * Returns the name of this instance.
   * 
   * @return the instance name if it exists or an empty string.
   */
  public final String getName() {
    // The first call scans the class and names every public static final constant as a side
    // effect.
    if (this.name == null) {
      Class type        = getClass();
      Field fields[]    = type.getDeclaredFields();
      for (int i = 0; i < fields.length; i++) {
        int modifiers = fields[i].getModifiers();
        if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers)) {
          try {
            fields[i].setAccessible(true);
            Object instance = fields[i].get(type);
            if (instance instanceof TypeSafeBitFlags) {
              TypeSafeBitFlags enummerator = (TypeSafeBitFlags)instance;
              if (enummerator.name == null) {
                enummerator.name = fields[i].getName();
              }
            }
          }
          catch (IllegalAccessException e) {
            // ignored
          }
        }
      }
      // An instance held in no field, such as a result of combine(), caches "" as its name.
      if (this.name == null) {
        this.name = "";
      }
    }
    return this.name;
  }
  
  /**
   * Returns the associated value.
   * 
   * @return the associated value.
   */
  public final int getValue() {
    return this.value.intValue();
  }
  
  /**
   * Returns true if this flags instance includes the provided one, false otherwise.
   * 
   * @param flag TypeSafeBitFlags instance for which to check the value this instance may
   *        have.
   *        
   * @return true if this flags instance includes the provided one, false otherwise.
   */
  public final boolean has(TypeSafeBitFlags flag) {
    // True when every bit of flag is set here: 6 has 2 but not 3; a flag of value 0 always
    // matches.
    return (value.intValue() & flag.getValue()) == flag.getValue();
  }

  /**
   * Override to return a hash code based on the value.
   * 
   * @return the hash code for this instance.
   * 
   * @see java.lang.Object#hashCode()
   */
  public final int hashCode() {
    return this.value.hashCode();
  }

  /**
   * Canonical way to serialize an instance.
   * 
   * @param out the stream to write this object to.
   * @throws IOException on error.
   */
  private final void writeObject(ObjectOutputStream out) throws IOException {
    // Writes only the name; readResolve maps it back to the constant held in that field. A
    // combination held in no field has no name and writes its constants' names instead.
    out.writeObject(getName().length() == 0 ? toString() : getName());
  }
  
  /**
   * Returns the string representation of this object.
   * <p>
   * A zero value gives its name, or the class name followed by the value if it has none.
   * Otherwise the name of the matching constant is returned, or the names of the constants
   * making up the value, separated by commas.
   * </p>
   * 
   * @return the string representation of this object.
   * 
   * @see java.lang.Object#toString()
   */
  public String toString() {
    int value         = getValue();
    StringBuffer buf = new StringBuffer();
    if (value == 0) {
      String name = getName();
      if (name == null || name.length() == 0) {
        buf.append(friendlyName(getClass()));
        buf.append('(');
        buf.append(value);
        buf.append(')');
      }
      else {
        buf.append(name);
      }
    }
    else {
      List enummerators = new LinkedList();
      Class type        = getClass();
      Field fields[]    = type.getDeclaredFields();
      for (int i = 0; i < fields.length; i++) {
        int modifiers = fields[i].getModifiers();
        if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers)) {
          try {
            fields[i].setAccessible(true);
            Object instance = fields[i].get(type);
            if (!(instance instanceof TypeSafeBitFlags)) {
              continue;
            }
            TypeSafeBitFlags enummerator = (TypeSafeBitFlags)instance;
            // An exact match wins outright; otherwise every constant scanned is kept as a
            // candidate.
            if (value == enummerator.getValue()) {
              buf.append(enummerator.getName());
              return buf.toString();
            }
            enummerators.add(enummerator);
          }
          catch (IllegalAccessException e) {
            // ignored
          }
        }
      }
      // Names are emitted in scan order, each clearing its bits, e.g. A=1, B=2 and value 3 give
      // "A, B".
      while (value != 0) {
        int before = value;
        for (Iterator i = enummerators.iterator(); i.hasNext(); ) {
          TypeSafeBitFlags enummerator = (TypeSafeBitFlags)i.next();
          int ordinal = enummerator.getValue();
          if (ordinal != 0 && (value & ordinal) == ordinal) {
            buf.append(enummerator.getName());
            buf.append(", ");
            value &= ~ordinal;
            i.remove();
          }
        }
        if (value == before) {
          buf.append(friendlyName(type));
          buf.append('(');
          buf.append(value);
          buf.append(')');
          buf.append(", ");
          break;
        }
      }
      // Drops the trailing ", "; valueOf(String) splits on this separator, so output made only of
      // constant names can be parsed back.
      return buf.substring(0, buf.length()-2);
    }
    return buf.toString();
  }
}
