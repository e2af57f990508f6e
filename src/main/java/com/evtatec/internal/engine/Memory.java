package com.evtatec.internal.engine;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The memory that values are laid out in before they are handed to the engine. Each block is a
 * byte buffer in native byte order with an address of its own, so that a pointer is a plain
 * number, as it is on the native side. A block stays registered as long as a value laid out in it
 * is reachable; after that its addresses no longer resolve.
 */
final class Memory {

  /**
   * A run of bytes with its address.
   */
  static final class Block {
    final long address;
    final ByteBuffer buffer;

    private Block(long address, int size) {
      this.address = address;
      this.buffer = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }
  }

  /**
   * Blocks start at 16-byte boundaries, leaving address 0 to the null pointer.
   */
  private static final int ALIGNMENT = 16;

  private static final TreeMap<Long, WeakReference<Block>> blocks = new TreeMap<Long, WeakReference<Block>>();

  private static long next = 0x10000;

  private Memory() {
    // hidden
  }

  /**
   * Allocates a zero-filled block of size bytes (at least one, so that every block has an
   * address of its own).
   */
  static synchronized Block allocate(int size) {
    if (size < 0) {
      throw new IllegalArgumentException("invalid size: must be >= 0");
    }
    purge();
    Block block = new Block(next, Math.max(size, 1));
    blocks.put(Long.valueOf(block.address), new WeakReference<Block>(block));
    next += (block.buffer.capacity() + ALIGNMENT - 1) / ALIGNMENT * ALIGNMENT;
    return block;
  }

  /**
   * Returns the live block that holds the bytes from address to address + size - 1.
   *
   * @throws IllegalArgumentException if no live block holds all of them.
   */
  static synchronized Block find(long address, int size) {
    Map.Entry<Long, WeakReference<Block>> entry = blocks.floorEntry(Long.valueOf(address));
    Block block = (entry == null) ? null : entry.getValue().get();
    if (block == null || address + size > block.address + block.buffer.capacity()) {
      throw new IllegalArgumentException("invalid address: 0x" + Long.toHexString(address));
    }
    return block;
  }

  /**
   * Drops the entries of blocks that nothing holds any more.
   */
  private static void purge() {
    for (Iterator<WeakReference<Block>> i = blocks.values().iterator(); i.hasNext();) {
      if (i.next().get() == null) {
        i.remove();
      }
    }
  }
}
