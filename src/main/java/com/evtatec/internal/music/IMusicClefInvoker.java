/*
 * Reads clef properties from an engine object through the native clef interface: the symbol, the
 * line and the octave. Each public method rejects a null target, takes the native engine and
 * target references, and looks up the interface pointer for IFACE. It then stores both references
 * in a fresh GetParameters and invokes the native function whose index is one of the GET_
 * constants. Line and octave come back as plain ints, while the symbol code is turned into a
 * MusicClefSymbol through a class loaded on first use.
 */
package com.evtatec.internal.music;

public final class IMusicClefInvoker {

  /**
   * Interface identifier passed to Library.getInterface; all three methods resolve this same
   * interface on the target.
   */
  private static final int IFACE = VO_MUSIC_I.VO_IMusicClef.getValue();

  /**
   * Function indices inside the clef interface that pick which native function
   * invokeIntInterfaceFunction runs.
   */
  private static final int GET_SYMBOL = 0;
  private static final int GET_LINE = 1;
  private static final int GET_OCTAVE = 2;

  /**
   * Holds the MusicClefSymbol class once getSymbol has loaded it, so later calls skip the
   * Class.forName lookup.
   */
  static Class musicClefSymbolClass;

  /**
   * Both Library calls need the engine reference, so it is read from the target's engine before
   * the interface lookup.
   */
  public final int getLine(com.evtatec.engine.EngineObject target)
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
    int result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(enginePtr, ifacePtr, GET_LINE, parameters);
    // Line and octave treat Integer.MAX_VALUE as the failure marker, not -1, so a result of -1
    // does not lead to Library.getError here.
    if(result == Integer.MAX_VALUE)
    {
      com.evtatec.internal.engine.Library.getError(enginePtr);
    }
    return result;
  }

  public final int getOctave(com.evtatec.engine.EngineObject target)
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
    int result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(enginePtr, ifacePtr, GET_OCTAVE, parameters);
    if(result == Integer.MAX_VALUE)
    {
      com.evtatec.internal.engine.Library.getError(enginePtr);
    }
    return result;
  }

  public final com.evtatec.music.MusicClefSymbol getSymbol(com.evtatec.engine.EngineObject target)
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
    // Unlike line and octave, the symbol code uses -1 as its failure marker.
    if(result == -1)
    {
      com.evtatec.internal.engine.Library.getError(enginePtr);
    }
    if (musicClefSymbolClass == null) musicClefSymbolClass = loadClass("com.evtatec.music.MusicClefSymbol");
    // TypeSafeEnum.valueOf returns an array, and its first element is cast to the clef symbol type
    // matching the native code.
    return (com.evtatec.music.MusicClefSymbol) com.evtatec.internal.engine.TypeSafeEnum.valueOf(musicClefSymbolClass, result)[0];
  }

  /**
   * Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the original exception
   * as its cause, so callers need no checked exception.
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
   * Argument block shared by all three clef functions, carrying the engine and target native
   * references as opaque pointers.
   */
  private final static class GetParameters
    extends com.evtatec.internal.engine.ParameterList
  {
    final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
    final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
  }
}
