package com.evtatec.engine;

/**
 * Receives the progress of a long operation, such as a recognition run, and may stop it.
 */
public interface IProgress
{
  /**
   * Called as the operation advances.
   *
   * @param amountDone the amount of work done so far.
   * @param amountTodo the amount of work in all.
   * @return <code>false</code> to cancel the operation, which then ends with a
   *         {@link CanceledException}; <code>true</code> to go on.
   */
  boolean notifyProgress(int amountDone, int amountTodo);
}
