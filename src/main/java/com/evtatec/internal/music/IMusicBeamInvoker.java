/*
 * Reads three integer-valued properties of an engine object through the native library: a left
 * count, a right count and a placement. Each public method resolves the interface identified by
 * IFACE on the target and packs the engine and target native references into a fresh GetParameters
 * list. It then invokes the function chosen by an index constant and checks the result for the -1
 * error value. The class holds no mutable state, so calls need no particular order.
 */
package com.evtatec.internal.music;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.music.MusicPlacement;

public final class IMusicBeamInvoker {
  /**
   * Function indexes within the native interface; the declaration order here differs from the
   * numeric order 0, 1, 2.
   */
  private static final int GET_LEFT_COUNT = 1;
  private static final int GET_PLACEMENT = 0;
  private static final int GET_RIGHT_COUNT = 2;

  /**
   * Interface identifier, read once when the class loads, that selects which native interface
   * Library.getInterface resolves.
   */
  private static final int IFACE = VO_MUSIC_I.VO_IMusicBeam.getValue();

  public final int getLeftCount(EngineObject object)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    // The interface handle is looked up again on every call rather than cached.
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_LEFT_COUNT, parameters);
    // -1 signals a native error
    if (result == -1) {
      // If getError returns normally, the -1 is still handed back to the caller unchanged.
      Library.getError(engineRef);
    }
    return result;
  }

  public final MusicPlacement getPlacement(EngineObject object)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_PLACEMENT, parameters);
    // -1 signals a native error
    if (result == -1) {
      Library.getError(engineRef);
    }
    Class placementClass = MusicPlacement.class;
    // valueOf yields an array of matching constants, and only the first entry is returned.
    return (MusicPlacement) TypeSafeEnum.valueOf(placementClass, result)[0];
  }

  public final int getRightCount(EngineObject object)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_RIGHT_COUNT, parameters);
    // -1 signals a native error
    if (result == -1) {
      Library.getError(engineRef);
    }
    return result;
  }

  /**
   * Carries the two opaque native pointers, engine and then target, that every getter sends to the
   * native function.
   */
  private static final class GetParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
  }
}
