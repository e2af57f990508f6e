package com.evtatec.engine;

/**
 * An engine object whose changes are recorded in a history, and that can be locked while it is
 * changed.
 */
public interface IVersionable extends IEngineObject
{
  /**
   * Returns the history manager recording the changes of this object.
   */
  HistoryManager getHistoryManager();

  /**
   * Locks this object against changes from other threads.
   */
  void lock();

  /**
   * Releases a lock taken by {@link #lock()}.
   */
  void unlock();
}
