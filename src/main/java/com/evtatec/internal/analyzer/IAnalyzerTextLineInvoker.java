/*
 * Fetches the recognition result of an analyzer text line. It resolves the engine and target
 * references, calls GET_RESULT with only those two, and wraps the returned native pointer through
 * EngineObjectFactory.
 */
package com.evtatec.internal.analyzer;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.text.RecognitionResult;

/**
 * Invoker class for {@link VO_ANALYZER_I#VO_IAnalyzerTextLine}.
 */
public final class IAnalyzerTextLineInvoker
{
  private static final int IFACE = VO_ANALYZER_I.VO_IAnalyzerTextLine.getValue();

  private static final int GET_RESULT = 0;

  /**
   * Returns a new wrapper of the recognition result of target.
   */
  public final RecognitionResult getResult(EngineObject target) throws NullPointerException, IllegalStateException
  {
    final Engine engine = target.getEngine();
    final long enginePtr = engine.getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final GetParameters parameters = new GetParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    final long result = Library.invokePointerInterfaceFunction(enginePtr, iface, GET_RESULT, parameters);
    // A zero pointer marks failure.
    if (result == 0)
      Library.getError(enginePtr);
    // Unlike getTextLineAt, no type id is passed here, only the pointer. The result is cast to
    // RecognitionResult, so a wrapper of any other class throws ClassCastException.
    return (RecognitionResult) EngineObjectFactory.create(engine, result);
  }

  private static final class GetParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }
}
