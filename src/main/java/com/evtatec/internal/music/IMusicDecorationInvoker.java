/*
 * Reads a decoration's symbol and placement from an engine object through the native decoration
 * interface. Both methods check the target for null, resolve the interface pointer for IFACE and
 * fill a GetParameters with the engine and target references. They then call the native function
 * selected by a GET_ index and receive an int code. A code of -1 leads to Library.getError, and
 * the code is then mapped to an enum-like object through a class loaded on first use.
 */
package com.evtatec.internal.music;

public final class IMusicDecorationInvoker {

  /**
   * Interface identifier handed to Library.getInterface by both getters.
   */
  private static final int IFACE = VO_MUSIC_I.VO_IMusicDecoration.getValue();

  /**
   * Function indices within the decoration interface, selecting the native function to invoke.
   */
  private static final int GET_SYMBOL = 0;
  private static final int GET_PLACEMENT = 1;

  /**
   * Classes loaded on first use by getSymbol and getPlacement respectively, then reused on later
   * calls.
   */
  static Class musicDecorationSymbolClass;
  static Class musicPlacementClass;

  public final com.evtatec.music.MusicPlacement getPlacement(com.evtatec.engine.EngineObject target)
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
    int result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(enginePtr, ifacePtr, GET_PLACEMENT, parameters);
    // -1 is the failure marker for the placement code.
    if(result == -1)
    {
      com.evtatec.internal.engine.Library.getError(enginePtr);
    }
    if (musicPlacementClass == null) musicPlacementClass = loadClass("com.evtatec.music.MusicPlacement");
    // The first element of the array returned by TypeSafeEnum.valueOf is cast to MusicPlacement.
    return (com.evtatec.music.MusicPlacement) com.evtatec.internal.engine.TypeSafeEnum.valueOf(musicPlacementClass, result)[0];
  }

  public final com.evtatec.music.MusicDecorationSymbol getSymbol(com.evtatec.engine.EngineObject target)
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
    int result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(enginePtr, ifacePtr, GET_SYMBOL, parameters);
    if(result == -1)
    {
      com.evtatec.internal.engine.Library.getError(enginePtr);
    }
    if (musicDecorationSymbolClass == null) musicDecorationSymbolClass = loadClass("com.evtatec.music.MusicDecorationSymbol");
    return (com.evtatec.music.MusicDecorationSymbol) com.evtatec.internal.engine.TypeSafeEnum.valueOf(musicDecorationSymbolClass, result)[0];
  }

  /**
   * Converts ClassNotFoundException into NoClassDefFoundError, keeping the original exception as
   * its cause.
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

  /**
   * Argument block holding the engine and target native references for both decoration functions.
   */
  private final static class GetParameters
    extends com.evtatec.internal.engine.ParameterList
  {
    final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
    final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
  }
}
