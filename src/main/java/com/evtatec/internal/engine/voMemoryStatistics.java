/*
 * Holds four native size_t counters as pointer-sized fields. Members register as the fields are
 * initialized, so their order must match the native struct.
 */
package com.evtatec.internal.engine;

/**
 * voMemoryStatistics structure
 *
 * @see com.evtatec.engine.MemoryStatistics
 */
public final class voMemoryStatistics extends Structure {
  public final OpaquePointer /* size_t */currentMemoryUsage = new OpaquePointer();
  public final OpaquePointer /* size_t */maximumMemoryUsage = new OpaquePointer();
  public final OpaquePointer /* size_t */currentAllocationCount = new OpaquePointer();
  public final OpaquePointer /* size_t */totalAllocationCount = new OpaquePointer();
}
