/*
 * Runs an analyzer over an analyzer document through the native IAnalyzer interface. Both
 * arguments are null-checked and handed to Library.checkEngine before any native reference is
 * read. When an IProgress is given, it is wrapped in a native progress function that exists only
 * for the length of the PROCESS call, and the error is reported only after that function has been
 * destroyed.
 */
package com.evtatec.internal.analyzer;

import com.evtatec.engine.CanceledException;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IProgress;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voNotifyProgressFunc;

/**
 * Invoker class for {@link VO_ANALYZER_I#VO_IAnalyzer}.
 */
public final class IAnalyzerInvoker
{
  private static final int IFACE = VO_ANALYZER_I.VO_IAnalyzer.getValue();

  private static final int PROCESS = 0;

  /**
   * Analyzes document with target. With a progress, a native progress function is passed for
   * the length of the call.
   */
  public final void process(EngineObject target, EngineObject document, IProgress progress) throws NullPointerException, IllegalStateException, CanceledException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (document == null)
      throw new NullPointerException("invalid document: null is not allowed");
    Library.checkEngine(target, document);
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final ProcessParameters parameters = new ProcessParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    parameters.document.set(document.getNativeReference());
    // Without a progress object no callback is built, and the progress slot stays unset.
    final voNotifyProgressFunc progressFunction = (progress == null) ? null : new voNotifyProgressFunc(progress);
    if (progressFunction != null)
    {
      // initialize runs before getAddress so that the address stored in the parameters belongs to
      // a set-up callback.
      progressFunction.initialize();
      parameters.progress.set(progressFunction.getAddress());
    }
    final boolean result;
    try
    {
      result = Library.invokeBooleanInterfaceFunction(enginePtr, iface, PROCESS, parameters);
    }
    finally
    {
      // The finally block destroys the callback whether the call returns or throws, for example on
      // cancellation, so it never outlives the call.
      if (progressFunction != null)
        progressFunction.destroy();
    }
    if (!result)
      Library.getError(enginePtr);
  }

  private static final class ProcessParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer document = new OpaquePointer();
    final OpaquePointer progress = new OpaquePointer();
    /**
     * param is never set by this invoker.
     */
    final OpaquePointer param = new OpaquePointer();
  }
}
