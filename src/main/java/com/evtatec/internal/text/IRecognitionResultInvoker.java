/*
 * Gets the candidate iterator of a recognition result. It finds the target's IRecognitionResult
 * interface, calls its first function with the engine and target references, and wraps the native
 * reference that comes back. The wrapper type is fixed to CandidateIterator here; the engine is
 * not asked for it.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.text.CandidateIterator;

/**
 * Invoker class for {@link VO_TEXT_I#VO_IRecognitionResult}.
 */
public final class IRecognitionResultInvoker
{
  private static final int IFACE = VO_TEXT_I.VO_IRecognitionResult.getValue();

  /**
   * Slot of the only function this class calls.
   */
  private static final int GET_CANDIDATES = 0;

  /**
   * Returns a new iterator over the text candidates of target, best first.
   */
  public final CandidateIterator getCandidates(EngineObject target) throws NullPointerException, IllegalStateException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    // The Engine object is kept because the factory needs it to build the wrapper.
    final Engine engine = target.getEngine();
    final long enginePtr = engine.getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final GetParameters parameters = new GetParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    final long result = Library.invokePointerInterfaceFunction(enginePtr, iface, GET_CANDIDATES, parameters);
    // A 0 reference marks failure and goes to Library.getError.
    if (result == 0)
      Library.getError(enginePtr);
    // The code registered for VO_CandidateIterator chooses the Java class, so the cast holds as
    // long as that registration stays.
    return (CandidateIterator) EngineObjectFactory.create(engine, VO_TEXT_T.VO_CandidateIterator.getValue(), result);
  }

  private static final class GetParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }
}
