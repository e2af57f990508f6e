/*
 * Returns how many dots a music element has by calling the native dots interface. The target is
 * checked for null, and the interface for IFACE is resolved from the engine and target references.
 * The count comes back as an int from function GET_COUNT.
 */
package com.evtatec.internal.music;

public final class IMusicDotsInvoker {

  private static final int IFACE = VO_MUSIC_I.VO_IMusicDots.getValue();

  /**
   * Index of the count function within the dots interface.
   */
  private static final int GET_COUNT = 0;

  public final int getCount(com.evtatec.engine.EngineObject target)
      throws NullPointerException, IllegalStateException, com.evtatec.engine.InvalidOperationException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long enginePtr = target.getEngine().getNativeReference();
    long targetPtr = target.getNativeReference();
    long ifacePtr = com.evtatec.internal.engine.Library.getInterface(enginePtr, targetPtr, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    int result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(enginePtr, ifacePtr, GET_COUNT, parameters);
    // -1 is the failure marker, so it leads to Library.getError instead of being read as a count.
    if(result == -1)
    {
      com.evtatec.internal.engine.Library.getError(enginePtr);
    }
    return result;
  }

  private final static class GetParameters
    extends com.evtatec.internal.engine.ParameterList
  {
    final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
    final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
  }
}
