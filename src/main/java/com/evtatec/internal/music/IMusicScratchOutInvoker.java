/*
 * Reads two indexed lists of input ranges from an engine object through a native interface: the
 * ranges it covers and the ranges it erased. Count and item calls follow one path: a null check,
 * native references from the target and its engine, an interface table lookup, a fresh parameter
 * list, then one numbered slot call. Item calls allocate a voMusicInputRange in Java, pass it by
 * pointer and return that same object. Counts use -1 and item calls use false as the failure value
 * that sends control to Library.getError.
 */
package com.evtatec.internal.music;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

public final class IMusicScratchOutInvoker
{
  private static final int IFACE = VO_MUSIC_I.VO_IMusicScratchOut.getValue();
  /**
   * Slots 0 and 1 serve the input ranges and slots 2 and 3 the erased ranges; each pair shares the
   * same parameter layouts.
   */
  private static final int GET_INPUT_RANGE_COUNT = 0;
  private static final int GET_INPUT_RANGE_AT = 1;
  private static final int GET_ERASED_INPUT_RANGE_COUNT = 2;
  private static final int GET_ERASED_INPUT_RANGE_AT = 3;

  private static final class GetInputRangeCountParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  };

  public final int getInputRangeCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");

    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    GetInputRangeCountParameters parameters = new GetInputRangeCountParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    int result = Library.invokeIntInterfaceFunction(engine, vtbl, GET_INPUT_RANGE_COUNT, parameters);
    // If Library.getError returns normally after -1, that -1 is what the caller receives.
    if (result == -1)
      Library.getError(engine);

    return result;
  }

  private static final class GetInputRangeAtParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final UInt32 index = new UInt32();
    /**
     * Carries the Java range object supplied to the native function.
     */
    final Pointer range = new Pointer();
  };

  public final voMusicInputRange getInputRangeAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    // Negative indices are rejected before any native call; an index at or past the count is not
    // checked here and goes to the native call.
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    GetInputRangeAtParameters parameters = new GetInputRangeAtParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    parameters.index.set(index);
    // The range object is created here and handed over through the Pointer slot; this same
    // instance is returned, so whatever the call stored in it is what the caller gets, even after
    // a false result if Library.getError returns normally.
    voMusicInputRange range = new voMusicInputRange();
    parameters.range.set(range);
    boolean result = Library.invokeBooleanInterfaceFunction(engine, vtbl, GET_INPUT_RANGE_AT, parameters);
    if (!result)
      Library.getError(engine);

    return range;
  }

  public final int getErasedInputRangeCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");

    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    // Reuses the input-range count layout, since this call takes the same two references.
    GetInputRangeCountParameters parameters = new GetInputRangeCountParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    int result = Library.invokeIntInterfaceFunction(engine, vtbl, GET_ERASED_INPUT_RANGE_COUNT, parameters);
    if (result == -1)
      Library.getError(engine);

    return result;
  }

  public final voMusicInputRange getErasedInputRangeAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    // Same lower-bound check as getInputRangeAt; the upper bound is not checked here.
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    GetInputRangeAtParameters parameters = new GetInputRangeAtParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    parameters.index.set(index);
    // As in getInputRangeAt, the caller receives the very object passed to the native call.
    voMusicInputRange range = new voMusicInputRange();
    parameters.range.set(range);
    boolean result = Library.invokeBooleanInterfaceFunction(engine, vtbl, GET_ERASED_INPUT_RANGE_AT, parameters);
    if (!result)
      Library.getError(engine);

    return range;
  }
}
