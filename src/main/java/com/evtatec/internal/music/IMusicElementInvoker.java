/*
 * Reads the input ranges of a music element through the native element interface.
 * getInputRangeCount returns how many ranges exist, and getInputRangeAt fetches one by index into
 * a new voMusicInputRange. Each call resolves the interface for IFACE from the engine and target
 * references and passes its arguments in its own parameter class. Callers can use the count to
 * bound the index passed to getInputRangeAt.
 */
package com.evtatec.internal.music;

public final class IMusicElementInvoker {

  private static final int IFACE = VO_MUSIC_I.VO_IMusicElement.getValue();

  /**
   * Function indices within the element interface; the count function returns an int and the range
   * function returns a boolean.
   */
  private static final int GET_INPUT_RANGE_COUNT = 0;
  private static final int GET_INPUT_RANGE_AT = 1;

  /**
   * Returns the number of input ranges, with -1 as the failure marker that leads to
   * Library.getError.
   */
  public final int getInputRangeCount(com.evtatec.engine.EngineObject target)
      throws NullPointerException, IllegalStateException, com.evtatec.engine.InvalidOperationException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long enginePtr = target.getEngine().getNativeReference();
    long targetPtr = target.getNativeReference();
    long ifacePtr = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);
    GetInputRangeCountParameters parameters = new GetInputRangeCountParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    int result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(enginePtr, ifacePtr, GET_INPUT_RANGE_COUNT, parameters);
    if(result == -1)
    {
      com.evtatec.internal.engine.Library.getError(enginePtr);
    }
    return result;
  }

  /**
   * Fills and returns a range record for the given index. The native function writes into the
   * record through a pointer, and a false result leads to Library.getError.
   */
  public final voMusicInputRange getInputRangeAt(com.evtatec.engine.EngineObject target, int index)
      throws NullPointerException, IndexOutOfBoundsException, IllegalStateException, com.evtatec.engine.LimitExceededException, com.evtatec.engine.InvalidOperationException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    // The index is marshalled as UInt32, so negative values are rejected here before any native
    // call.
    if (index < 0) {
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    }
    long enginePtr = target.getEngine().getNativeReference();
    long targetPtr = target.getNativeReference();
    long ifacePtr = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);
    GetInputRangeAtParameters parameters = new GetInputRangeAtParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    parameters.index.set(index);
    // A new record is allocated for each call and its address is placed in the parameter block, so
    // the native side writes the range straight into the object that is returned.
    voMusicInputRange result_range = new voMusicInputRange(); parameters.range.set(result_range);
    if(!com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(enginePtr, ifacePtr, GET_INPUT_RANGE_AT, parameters))
    {
      com.evtatec.internal.engine.Library.getError(enginePtr);
    }
    return result_range;
  }

  /**
   * Argument block for the count call: the engine and target references only.
   */
  private final static class GetInputRangeCountParameters
    extends com.evtatec.internal.engine.ParameterList
  {
    final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
    final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
  }

  /**
   * Argument block for the range call: the engine and target references, the unsigned index, and a
   * pointer to the output record.
   */
  private final static class GetInputRangeAtParameters
    extends com.evtatec.internal.engine.ParameterList
  {
    final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
    final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
    final com.evtatec.internal.engine.ParameterList.UInt32 index = new com.evtatec.internal.engine.ParameterList.UInt32();
    final com.evtatec.internal.engine.ParameterList.Pointer range = new com.evtatec.internal.engine.ParameterList.Pointer();
  }
}
