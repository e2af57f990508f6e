/*
 * Drives a structured input recognizer through two functions of its native interface. setSource
 * passes the native reference of another engine object as input, and the native call reports
 * success as a boolean. getResult returns a native reference that is wrapped as a
 * RecognitionResult. Each method builds its own parameter list, whose fields run engine, target,
 * then the one extra argument.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.text.RecognitionResult;

/**
 * Invoker class for {@link VO_TEXT_I#VO_IStructuredInputRecognizer}.
 */
public final class IStructuredInputRecognizerInvoker
{
  private static final int IFACE = VO_TEXT_I.VO_IStructuredInputRecognizer.getValue();

  private static final int SET_SOURCE = 0;

  private static final int GET_RESULT = 1;

  /**
   * Makes source the input of target; both must belong to one engine.
   */
  public final void setSource(EngineObject target, EngineObject source) throws NullPointerException, IllegalStateException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (source == null)
      throw new NullPointerException("invalid source: null is not allowed");
    // Checked before any native call, so a source is never handed to a recognizer of another
    // engine.
    Library.checkEngine(target, source);
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final SetSourceParameters parameters = new SetSourceParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    // Only the source's native reference is passed to the native call.
    parameters.source.set(source.getNativeReference());
    // false marks failure and goes to Library.getError.
    if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, SET_SOURCE, parameters))
      Library.getError(enginePtr);
  }

  /**
   * Returns a new wrapper of the result of the last run of target.
   */
  public final RecognitionResult getResult(EngineObject target, boolean detach) throws NullPointerException, IllegalStateException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    final Engine engine = target.getEngine();
    final long enginePtr = engine.getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final GetResultParameters parameters = new GetResultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    // The flag travels as an unsigned byte, 1 for true and 0 for false.
    parameters.detach.set(detach ? 1 : 0);
    final long result = Library.invokePointerInterfaceFunction(enginePtr, iface, GET_RESULT, parameters);
    // A 0 reference marks failure.
    if (result == 0)
      Library.getError(enginePtr);
    // The type is fixed to VO_RecognitionResult, so the Java class comes from the factory's
    // registration for that code.
    return (RecognitionResult) EngineObjectFactory.create(engine, VO_TEXT_T.VO_RecognitionResult.getValue(), result);
  }

  private static final class SetSourceParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer source = new OpaquePointer();
  }

  /**
   * detach comes after the engine and target, as the native function takes it.
   */
  private static final class GetResultParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final UInt8 detach = new UInt8();
  }
}
