/*
 * Reads a native collection of gesture results: getCount returns its size, and getAt fetches one
 * element by index and wraps it as a GestureResult. Both methods reject a null target, resolve the
 * native engine and target references, look up the VO_IGestureResults interface, and invoke a
 * function by slot index. When the result equals the failure sentinel, they call Library.getError.
 */
package com.evtatec.internal.gesture;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.gesture.GestureResult;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

public final class IGestureResultsInvoker
{
  private static final int IFACE = VO_GESTURE_I.VO_IGestureResults.getValue();

  /**
   * Function slot indices within the results interface: 0 for the count and 1 for the element
   * lookup.
   */
  private static final int GET_COUNT = 0;
  private static final int GET_AT = 1;

  /**
   * The index is passed to the native function without a Java-side bounds check; a returned 0
   * pointer is treated as failure.
   */
  public final GestureResult getAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    GetAtParameters parameters = new GetAtParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.index.set(index);
    long result = Library.invokePointerInterfaceFunction(engineRef, iface, GET_AT, parameters);
    if (result == 0L)
      Library.getError(engineRef);
    // The cast throws ClassCastException if the factory builds some class other than GestureResult
    // for the returned type code.
    return ((GestureResult)EngineObjectFactory.create(engine, Library.getType(engineRef, result), result));
  }

  /**
   * Returns the count from slot 0; only -1 counts as failure, so an empty collection returns 0.
   */
  public final int getCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    GetCountParameters parameters = new GetCountParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    int count = Library.invokeIntInterfaceFunction(engineRef, iface, GET_COUNT, parameters);
    if (count == -1)
      Library.getError(engineRef);
    return count;
  }


  private static final class GetCountParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
  }

  /**
   * Same layout as GetCountParameters, plus a 32-bit index field after the target.
   */
  private static final class GetAtParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 index = new ParameterList.Int32();
  }

}
