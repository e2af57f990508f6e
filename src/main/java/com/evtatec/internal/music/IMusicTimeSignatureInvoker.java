/*
 * Reads a time signature's type and its top and bottom annotations through a native interface.
 * getType follows the integer path: the code is checked against -1, then mapped to
 * MusicTimeSignatureType. getTop and getBottom follow the pointer path but treat 0 as an absent
 * annotation rather than as a failure: Library.getError is called with false after every call, and
 * a zero result becomes null. All three share one parameter layout holding the engine and target
 * references.
 */
package com.evtatec.internal.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.music.MusicAnnotation;
import com.evtatec.music.MusicTimeSignatureType;

public final class IMusicTimeSignatureInvoker
{
  private static final int IFACE = VO_MUSIC_I.VO_IMusicTimeSignature.getValue();
  /**
   * Slot numbers within the interface table: 0 for the type, 1 and 2 for the top and bottom
   * annotations.
   */
  private static final int GET_TYPE = 0;
  private static final int GET_TOP = 1;
  private static final int GET_BOTTOM = 2;

  private static final class GetParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  };

  public final MusicTimeSignatureType getType(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");

    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    int result = Library.invokeIntInterfaceFunction(engine, vtbl, GET_TYPE, parameters);
    // If Library.getError returns normally after -1, the -1 is still passed to
    // TypeSafeEnum.valueOf.
    if (result == -1)
      Library.getError(engine);

    return (MusicTimeSignatureType) TypeSafeEnum.valueOf(MusicTimeSignatureType.class, result)[0];
  }

  public final MusicAnnotation getTop(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");

    Engine e = target.getEngine();
    long engine = e.getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    long result = Library.invokePointerInterfaceFunction(engine, vtbl, GET_TOP, parameters);
    // Called after every invocation, not only when the result is 0, with false as its second
    // argument; a 0 result then yields null instead of an object.
    Library.getError(engine, false);
    // Nonzero results are wrapped by EngineObjectFactory according to their native type, bound to
    // the target's engine e, and cast to MusicAnnotation.
    return result == 0 ? null : (MusicAnnotation) EngineObjectFactory.create(e, Library.getType(engine, result), result);
  }

  public final MusicAnnotation getBottom(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");

    Engine e = target.getEngine();
    long engine = e.getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    long result = Library.invokePointerInterfaceFunction(engine, vtbl, GET_BOTTOM, parameters);
    // Same handling as getTop: the error check runs unconditionally and a 0 pointer maps to null.
    Library.getError(engine, false);
    return result == 0 ? null : (MusicAnnotation) EngineObjectFactory.create(e, Library.getType(engine, result), result);
  }
}
