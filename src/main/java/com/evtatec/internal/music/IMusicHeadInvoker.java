/*
 * Returns the head type of a music element by calling the native head interface. The method checks
 * the target for null, resolves the interface for IFACE and invokes GET_TYPE with the engine and
 * target references. It then maps the int code to a MusicHeadType.
 */
package com.evtatec.internal.music;

public final class IMusicHeadInvoker {

  private static final int IFACE = VO_MUSIC_I.VO_IMusicHead.getValue();

  private static final int GET_TYPE = 0;

  /**
   * Holds the MusicHeadType class once the first getType call has loaded it; later calls reuse it.
   */
  static Class musicHeadTypeClass;

  public final com.evtatec.music.MusicHeadType getType(com.evtatec.engine.EngineObject target)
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
    int result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(enginePtr, ifacePtr, GET_TYPE, parameters);
    if(result == -1)
    {
      com.evtatec.internal.engine.Library.getError(enginePtr);
    }
    // The class is loaded by name on first use, then the first element of the TypeSafeEnum.valueOf
    // result is cast to MusicHeadType.
    if (musicHeadTypeClass == null) musicHeadTypeClass = loadClass("com.evtatec.music.MusicHeadType");
    return (com.evtatec.music.MusicHeadType) com.evtatec.internal.engine.TypeSafeEnum.valueOf(musicHeadTypeClass, result)[0];
  }

  /**
   * Converts a missing class into a NoClassDefFoundError that keeps the original exception as its
   * cause.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      NoClassDefFoundError err = new NoClassDefFoundError();
      err.initCause(e);
      throw err;
    }
  }

  private final static class GetParameters
    extends com.evtatec.internal.engine.ParameterList
  {
    final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
    final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
  }
}
