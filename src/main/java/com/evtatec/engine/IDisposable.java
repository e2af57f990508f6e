package com.evtatec.engine;

/**
 * An object holding a native resource that is released by {@link #dispose()}.
 */
public interface IDisposable
{
  /**
   * Releases the native resource; later calls do nothing.
   */
  void dispose();
}
