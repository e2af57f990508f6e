/*
 * Runs an engine object through the runnable interface, optionally reporting progress to a Java
 * IProgress. The target's function table is looked up and a parameter list with the engine, the
 * target and an optional native progress callback is filled before the single run slot is invoked.
 * The callback is torn down in a finally block before a false result goes to Library.getError.
 */
package com.evtatec.internal.engine;

import com.evtatec.engine.CanceledException;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IProgress;

/**
 * Invoker class for {@link VO_ENGINE_I#VO_IRunnable}.
 */
public final class IRunnableInvoker
{
  private static final int IFACE = VO_ENGINE_I.VO_IRunnable.getValue();

  private static final int RUN = 0;

  /**
   * Runs target. With a progress, a native progress function is passed, which lives for the
   * length of the call; without one, the function and its parameter stay 0.
   */
  public final void run(EngineObject target, IProgress progress) throws NullPointerException, IllegalStateException, CanceledException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final RunParameters parameters = new RunParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    // Without an IProgress no callback object exists, so the finally block has nothing to destroy.
    final voNotifyProgressFunc progressFunction = (progress == null) ? null : new voNotifyProgressFunc(progress);
    if (progressFunction != null)
    {
      progressFunction.initialize();
      parameters.progress.set(progressFunction.getAddress());
    }
    final boolean result;
    try
    {
      result = Library.invokeBooleanInterfaceFunction(enginePtr, iface, RUN, parameters);
    }
    finally
    {
      if (progressFunction != null)
        progressFunction.destroy();
    }
    // Checked only after destroy, so error reporting never runs while the callback is still alive.
    if (!result)
      Library.getError(enginePtr);
  }

  private static final class RunParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer progress = new OpaquePointer();
    /**
     * Left unset by run; with a progress, only the function address is filled.
     */
    final OpaquePointer param = new OpaquePointer();
  }
}
