package com.evtatec.engine;

/**
 * The memory use of the engine at one time, as {@link Engine#getMemoryStatistics()} reports it.
 */
public final class MemoryStatistics
{
  private final long currentMemoryUsage;

  private final long maximumMemoryUsage;

  private final long currentAllocationCount;

  private final long totalAllocationCount;

  MemoryStatistics(final long currentMemoryUsage, final long maximumMemoryUsage, final long currentAllocationCount, final long totalAllocationCount)
  {
    this.currentMemoryUsage = currentMemoryUsage;
    this.maximumMemoryUsage = maximumMemoryUsage;
    this.currentAllocationCount = currentAllocationCount;
    this.totalAllocationCount = totalAllocationCount;
  }

  /**
   * Returns the number of allocations not yet freed.
   */
  public final long getCurrentAllocationCount()
  {
    return currentAllocationCount;
  }

  /**
   * Returns the number of allocations made so far.
   */
  public final long getTotalAllocationCount()
  {
    return totalAllocationCount;
  }
}
