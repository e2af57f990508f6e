/*
 * Exposes two calls of a native score interface to Java: counting the parts of an engine object
 * and fetching one part by position. Each public method takes the target's engine reference and
 * its own, looks up the interface table for IFACE, packs those references (and an index) into a
 * fresh parameter list, then invokes one numbered slot. The failure values, -1 for the count and 0
 * for the pointer, send control to Library.getError before anything is returned. A returned
 * pointer is wrapped by EngineObjectFactory according to its native type.
 */
package com.evtatec.internal.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.music.MusicPart;

public final class IMusicScoreInvoker
{
  /**
   * Interface id used for every table lookup here; the slot constants below select functions
   * within the table that Library.getInterface returns for it.
   */
  private static final int IFACE = VO_MUSIC_I.VO_IMusicScore.getValue();
  private static final int GET_PART_COUNT = 0;
  private static final int GET_PART_AT = 1;

  private final static class GetPartCountParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  };

  public final int getPartCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");

    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    GetPartCountParameters parameters = new GetPartCountParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    int result = Library.invokeIntInterfaceFunction(engine, vtbl, GET_PART_COUNT, parameters);
    // -1 is the failure value; if Library.getError returns normally, the -1 itself reaches the
    // caller.
    if (result == -1)
      Library.getError(engine);

    return result;
  }

  private final static class GetPartAtParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final UInt32 index = new UInt32();
  };

  public final MusicPart getPartAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");

    Engine e = target.getEngine();
    long engine = e.getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    GetPartAtParameters parameters = new GetPartAtParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    parameters.index.set(index);
    long result = Library.invokePointerInterfaceFunction(engine, vtbl, GET_PART_AT, parameters);
    if (result == 0)
      Library.getError(engine);

    // The native type reported for the pointer picks the Java class the factory builds, and the
    // cast expects a MusicPart; e is passed so the new object belongs to the same engine as the
    // target.
    return (MusicPart) EngineObjectFactory.create(e, Library.getType(engine, result), result);
  }
}
