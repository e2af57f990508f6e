package com.evtatec.internal.ink;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

/**
 * Invoker class for {@link VO_INK_I#VO_IInkStrokeSet}.
 * <p>
 * Each method {@code xxx} of this class invokes the method {@link IInkStrokeSet#xxx} for a given
 * engine and target.<br/>
 * The methods of this class assume that :
 * <ul>
 * <li>all strong references given as parameters remains valid for the whole duration of the
 * invoked method,</li>
 * <li>the parameters are valid (especially non-null pointers and strings, valid indexes),
 * but might not perform some user-oriented checks (such as non-nullity or indexes control)
 * depending on the method.</li>
 * </ul>
 *
 */
public final class IInkStrokeSetInvoker
{
  private final static int IFACE = VO_INK_I.VO_IInkStrokeSet.getValue();

  private final static int GET_STROKE_COUNT = 0;
  public final int getStrokeCount(EngineObject engineObject)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    GetStrokeCountParameters parameters = new GetStrokeCountParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    // Any negative count is treated as failure, unlike the -1 checks in the other invokers.
    final int strokeCount = Library.invokeIntInterfaceFunction(enginePtr, interfacePtr, GET_STROKE_COUNT, parameters);
    if(strokeCount < 0)
    {
      Library.getError(enginePtr);
    }
    return strokeCount;
  }

  private final static int GET_STROKE_AT = 1;
  /**
   * index is not range-checked here. It is expected in [0, getStrokeCount()). A 0 result means
   * failure.
   */
  public final long getStrokeAt(EngineObject engineObject, int index)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    GetStrokeAtParameters parameters = new GetStrokeAtParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    parameters.index.set(index);
    final long voIInkStroke = Library.invokePointerInterfaceFunction(enginePtr, interfacePtr, GET_STROKE_AT, parameters);
    if(voIInkStroke == 0)
    {
      Library.getError(enginePtr);
    }
    return voIInkStroke;
  }

  private static final class GetStrokeCountParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  private static final class GetStrokeAtParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 index = new Int32();
  }
}
