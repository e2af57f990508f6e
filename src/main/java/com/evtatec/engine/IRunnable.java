package com.evtatec.engine;

/**
 * An engine object that does its work when it is run.
 */
public interface IRunnable extends IEngineObject
{
  /**
   * Runs to completion.
   */
  void run();

  /**
   * Runs to completion, reporting its progress to progress.
   *
   * @throws CanceledException if progress cancels the run.
   */
  void run(IProgress progress) throws CanceledException;
}
