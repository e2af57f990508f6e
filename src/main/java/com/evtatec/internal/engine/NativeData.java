package com.evtatec.internal.engine;

/**
 * A value laid out in memory the way the engine reads it: a scalar, a pointer or a structure.
 * A value gets its memory when it is first used: memory of its own, a slot in the structure or
 * parameter list it belongs to, or a place in an array made by <code>newArray</code>.
 */
public abstract class NativeData {

  private Memory.Block block;

  private int offset;

  NativeData() {
    // only the classes of this package extend it directly
  }

  /**
   * Number of bytes this value takes.
   */
  abstract int size();

  /**
   * The boundary this value is placed on inside a structure or an array.
   */
  abstract int alignment();

  /**
   * Places this value at offset in block.
   */
  void bind(Memory.Block block, int offset) {
    this.block = block;
    this.offset = offset;
  }

  final boolean isBound() {
    return block != null;
  }

  /**
   * Gives this value memory of its own unless it already has some.
   */
  void ensureBound() {
    if (block == null) {
      bind(Memory.allocate(size()), 0);
    }
  }

  /**
   * The address of the first byte of this value.
   */
  final long address() {
    ensureBound();
    return block.address + offset;
  }

  /**
   * Lays out the elements of array one after another in one block, so that the address of the
   * first element lets the engine reach them all.
   */
  static final void bindArray(NativeData[] array) {
    if (array.length > 0) {
      int size = array[0].size();
      Memory.Block block = Memory.allocate(size * array.length);
      for (int i = 0; i < array.length; i++) {
        array[i].bind(block, i * size);
      }
    }
  }

  static final void checkCount(int count) throws IllegalArgumentException {
    if (count < 0) {
      throw new IllegalArgumentException("invalid count: must be >= 0");
    }
  }

  final byte readByte() {
    ensureBound();
    return block.buffer.get(offset);
  }

  final void writeByte(int value) {
    ensureBound();
    block.buffer.put(offset, (byte) value);
  }

  final short readShort() {
    ensureBound();
    return block.buffer.getShort(offset);
  }

  final void writeShort(int value) {
    ensureBound();
    block.buffer.putShort(offset, (short) value);
  }

  final int readInt() {
    ensureBound();
    return block.buffer.getInt(offset);
  }

  final void writeInt(int value) {
    ensureBound();
    block.buffer.putInt(offset, value);
  }

  final long readLong() {
    ensureBound();
    return block.buffer.getLong(offset);
  }

  final void writeLong(long value) {
    ensureBound();
    block.buffer.putLong(offset, value);
  }

  final float readFloat() {
    ensureBound();
    return block.buffer.getFloat(offset);
  }

  final void writeFloat(float value) {
    ensureBound();
    block.buffer.putFloat(offset, value);
  }

  final double readDouble() {
    ensureBound();
    return block.buffer.getDouble(offset);
  }

  final void writeDouble(double value) {
    ensureBound();
    block.buffer.putDouble(offset, value);
  }
}
