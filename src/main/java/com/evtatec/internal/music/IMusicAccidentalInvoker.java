/*
 * Reads an accidental's type by finding the target's native IMusicAccidental interface and calling
 * its first function with the engine and target references. The int code that comes back is mapped
 * to a MusicAccidentalType. Each call fetches the interface table again and builds a new parameter
 * list, so no state is kept between calls.
 */
package com.evtatec.internal.music;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.music.MusicAccidentalType;

/**
 * Reads the type of a accidental through the native IMusicAccidental interface.
 */
public final class IMusicAccidentalInvoker
{
  private static final int IFACE = VO_MUSIC_I.VO_IMusicAccidental.getValue();
  /**
   * Slot of the function in the interface table; it is the only function this class calls.
   */
  private static final int GET_TYPE = 0;

  /**
   * Fields are set in the order engine, then target, which is the order the native function takes
   * them.
   */
  private static final class GetParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  public final MusicAccidentalType getType(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");

    // Both references come from the target, so the call always runs on the engine that owns it.
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    // The type comes back as an int code, with -1 reserved for failure.
    int result = Library.invokeIntInterfaceFunction(engine, vtbl, GET_TYPE, parameters);
    // On -1 the engine's last error is passed to Library.getError before the code is mapped.
    if (result == -1)
      Library.getError(engine);

    // valueOf returns an array, and only its first entry is used.
    return (MusicAccidentalType) TypeSafeEnum.valueOf(MusicAccidentalType.class, result)[0];
  }
}
