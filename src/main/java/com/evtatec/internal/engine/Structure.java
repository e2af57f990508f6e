package com.evtatec.internal.engine;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * A C structure seen from Java. A subclass declares its members as final fields, in the order of
 * the C declaration: scalars and pointers with the member classes below, nested structures with
 * {@link #inner(Structure)}. Each member is placed at the next multiple of its alignment, and the
 * size is rounded up to the largest alignment, as a C compiler does. The memory is assigned on
 * first use, when every field has been declared.
 */
public abstract class Structure extends NativeData {

  private final ArrayList<NativeData> members = new ArrayList<NativeData>();

  private int[] offsets;

  private int size;

  private int alignment;

  /**
   * The structure this one is nested in, or null.
   */
  private Structure outer;

  protected Structure() {
    // members register themselves as the fields of the subclass are initialized
  }

  /**
   * Adds structure as the next member and returns it.
   */
  protected final <T extends Structure> T inner(T structure) {
    Structure member = structure;
    if (member.outer != null || member.isBound()) {
      throw new IllegalArgumentException("invalid structure: already laid out elsewhere");
    }
    add(member);
    member.outer = this;
    return structure;
  }

  final void add(NativeData member) {
    if (offsets != null) {
      throw new IllegalStateException("invalid member: the structure is already laid out");
    }
    members.add(member);
  }

  /**
   * Offset of a member that follows end bytes of members; a union overrides it to overlay them.
   */
  int place(int end, int memberAlignment) {
    return align(end, memberAlignment);
  }

  /**
   * The alignment a member gets here; a parameter list overrides it to give each one a slot.
   */
  int alignmentOf(NativeData member) {
    return member.alignment();
  }

  static final int align(int offset, int alignment) {
    return (offset + alignment - 1) / alignment * alignment;
  }

  private void layout() {
    if (offsets == null) {
      int[] at = new int[members.size()];
      int end = 0;
      int max = 1;
      for (int i = 0; i < at.length; i++) {
        NativeData member = members.get(i);
        int memberAlignment = alignmentOf(member);
        at[i] = place(end, memberAlignment);
        end = Math.max(end, at[i] + member.size());
        max = Math.max(max, memberAlignment);
      }
      size = align(end, max);
      alignment = max;
      offsets = at;
    }
  }

  @Override
  final int size() {
    layout();
    return size;
  }

  @Override
  final int alignment() {
    layout();
    return alignment;
  }

  @Override
  final void bind(Memory.Block block, int offset) {
    layout();
    super.bind(block, offset);
    for (int i = 0; i < offsets.length; i++) {
      members.get(i).bind(block, offset + offsets[i]);
    }
  }

  @Override
  final void ensureBound() {
    if (!isBound()) {
      if (outer != null) {
        outer.ensureBound();
      } else {
        super.ensureBound();
      }
    }
  }

  /**
   * Returns the size of this structure in bytes.
   */
  public final int getSize() {
    return size();
  }

  /**
   * Lays this structure over the memory at address, which an engine call handed back, so that
   * its members read what is there.
   *
   * @throws IllegalArgumentException if address does not hold a whole structure of this type.
   */
  public final void mapAddress(long address) throws IllegalArgumentException {
    Memory.Block block = Memory.find(address, size());
    bind(block, (int) (address - block.address));
  }

  /**
   * Creates count structures of type laid out one after another, as a C array.
   *
   * @throws IllegalArgumentException if count is negative or type cannot be created.
   */
  public static final Structure[] newArray(Class type, int count) throws IllegalArgumentException {
    checkCount(count);
    Structure[] array = (Structure[]) Array.newInstance(type, count);
    try {
      Constructor constructor = type.getDeclaredConstructor(new Class[0]);
      constructor.setAccessible(true);
      for (int i = 0; i < count; i++) {
        array[i] = (Structure) constructor.newInstance(new Object[0]);
      }
    } catch (Exception e) {
      throw (IllegalArgumentException) new IllegalArgumentException("invalid type: " + type.getName()).initCause(e);
    }
    bindArray(array);
    return array;
  }

  /**
   * Base of the members below: it joins the structure being initialized and takes its memory
   * from it.
   */
  private abstract class Member extends NativeData {
    Member() {
      add(this);
    }

    @Override
    final void ensureBound() {
      if (!isBound()) {
        Structure.this.ensureBound();
      }
    }
  }

  public final class UInt8 extends Member {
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

  public final class Int32 extends Member {
    @Override
    int size() {
      return 4;
    }

    @Override
    int alignment() {
      return 4;
    }

    public final int get() {
      return readInt();
    }

    public final void set(int value) {
      writeInt(value);
    }
  }

  public final class UInt32 extends Member {
    @Override
    int size() {
      return 4;
    }

    @Override
    int alignment() {
      return 4;
    }

    public final long get() {
      return readInt() & 0xFFFFFFFFL;
    }

    public final void set(long value) {
      writeInt((int) value);
    }
  }

  public final class Int64 extends Member {
    @Override
    int size() {
      return 8;
    }

    @Override
    int alignment() {
      return 8;
    }

    public final long get() {
      return readLong();
    }

    public final void set(long value) {
      writeLong(value);
    }
  }

  public final class Float32 extends Member {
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

  public final class Float64 extends Member {
    @Override
    int size() {
      return 8;
    }

    @Override
    int alignment() {
      return 8;
    }

    public final double get() {
      return readDouble();
    }

    public final void set(double value) {
      writeDouble(value);
    }
  }

  /**
   * A pointer-sized integer: a handle, a size, or an address kept as a number. Set to a value, it
   * holds the address of that value and keeps it reachable.
   */
  public final class OpaquePointer extends Member {
    private NativeData target;

    @Override
    int size() {
      return 8;
    }

    @Override
    int alignment() {
      return 8;
    }

    public final long get() {
      return readLong();
    }

    public final void set(long value) {
      writeLong(value);
      this.target = null;
    }

    public final void set(NativeData target) {
      writeLong(target == null ? 0L : target.address());
      this.target = target;
    }
  }

  /**
   * The address of another value, which it keeps reachable while it points at it.
   */
  public final class Pointer extends Member {
    private NativeData target;

    @Override
    int size() {
      return 8;
    }

    @Override
    int alignment() {
      return 8;
    }

    public final long get() {
      return readLong();
    }

    public final void set(NativeData target) {
      writeLong(target == null ? 0L : target.address());
      this.target = target;
    }
  }
}
