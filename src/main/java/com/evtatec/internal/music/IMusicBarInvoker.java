/*
 * Reads a bar line's style, repeat direction and decorations through four functions of the native
 * IMusicBar interface. The two enum getters and the count share getInt, which calls a function by
 * its slot with only the engine and target and treats -1 as failure. getDecorationAt also passes
 * an index and gets back a native reference, which it wraps as an object of the type the engine
 * reports for that reference. Only the lower bound of an index is checked in Java; an index past
 * the end is left to the native call.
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
import com.evtatec.music.MusicBarRepeatDirection;
import com.evtatec.music.MusicBarStyle;
import com.evtatec.music.MusicDecoration;

/**
 * Reads a bar line through the native IMusicBar interface.
 */
public final class IMusicBarInvoker
{
  private static final int IFACE = VO_MUSIC_I.VO_IMusicBar.getValue();
  /**
   * These slots are positions in the interface table, and each must match the native order; a
   * wrong number calls a different function.
   */
  private static final int GET_STYLE = 0;
  private static final int GET_REPEAT_DIRECTION = 1;
  private static final int GET_DECORATION_COUNT = 2;
  private static final int GET_DECORATION_AT = 3;

  private static final class GetParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  /**
   * The index follows the engine and target, as GET_DECORATION_AT takes it.
   */
  private static final class GetAtParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final UInt32 index = new UInt32();
  }

  /**
   * Shared by getStyle, getRepeatDirection and getDecorationCount: it checks the target, calls the
   * function at the given slot and returns the raw int.
   */
  private int getInt(EngineObject target, int function)
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");

    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    // -1 is reserved for failure.
    int result = Library.invokeIntInterfaceFunction(engine, vtbl, function, parameters);
    if (result == -1)
      Library.getError(engine);
    return result;
  }

  public final MusicBarStyle getStyle(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    // The style code is mapped to its enum, and only the first entry of the array is used.
    return (MusicBarStyle) TypeSafeEnum.valueOf(MusicBarStyle.class, getInt(target, GET_STYLE))[0];
  }

  public final MusicBarRepeatDirection getRepeatDirection(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    return (MusicBarRepeatDirection) TypeSafeEnum.valueOf(MusicBarRepeatDirection.class, getInt(target, GET_REPEAT_DIRECTION))[0];
  }

  public final int getDecorationCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    // Returned as a raw int, with no enum mapping.
    return getInt(target, GET_DECORATION_COUNT);
  }

  /**
   * Returns a new wrapper of the decoration at index.
   */
  public final MusicDecoration getDecorationAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    // The index travels as a UInt32, so negative values are stopped here.
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    // The Engine object is kept, not only its reference, because the wrapper built at the end
    // needs it.
    Engine e = target.getEngine();
    long engine = e.getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    GetAtParameters parameters = new GetAtParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    parameters.index.set(index);
    // A 0 reference marks failure.
    long result = Library.invokePointerInterfaceFunction(engine, vtbl, GET_DECORATION_AT, parameters);
    if (result == 0)
      Library.getError(engine);
    // Library.getType asks the engine for the concrete type of the returned reference, so the
    // factory builds the matching subclass of MusicDecoration.
    return (MusicDecoration) EngineObjectFactory.create(e, Library.getType(engine, result), result);
  }
}
