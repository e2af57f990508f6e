/*
 * Reads the placement of an engine object through the native IFACE interface and turns the native
 * integer code into a MusicPlacement.
 */
package com.evtatec.internal.music;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.music.MusicPlacement;

public final class IMusicTieInvoker
{
  private static final int IFACE = VO_MUSIC_I.VO_IMusicTie.getValue();
  private static final int GET_PLACEMENT = 0;

  private static final class GetParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  };

  public final MusicPlacement getPlacement(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");

    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    // The slot returns an int code; -1 is the failure value routed to Library.getError.
    int result = Library.invokeIntInterfaceFunction(engine, vtbl, GET_PLACEMENT, parameters);
    if (result == -1)
      Library.getError(engine);

    // TypeSafeEnum.valueOf yields an array of constants for the code, and only its first entry is
    // used as the placement.
    return (MusicPlacement) TypeSafeEnum.valueOf(MusicPlacement.class, result)[0];
  }
}
